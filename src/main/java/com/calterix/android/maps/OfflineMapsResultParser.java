package com.calterix.android.maps;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class OfflineMapsResultParser {

	/**
	 * Returns null on any exception, including a missing GetOfflineMapsBundleResult element or a
	 * non-numeric Revision.
	 */
	protected OfflineMapsResult parse(String xml) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			OfflineMapsResult result = null;

			int event = parser.getEventType();
			String tagName = "";
			String value = "";
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// tagName keeps the most recent start tag and is cleared at an end tag, so
						// text after a closing tag is not matched against any tag name.
						tagName = parser.getName();
						if (tagName.equalsIgnoreCase("GetOfflineMapsBundleResult")) {
							result = new OfflineMapsResult();
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = "";
						break;
					case XmlPullParser.TEXT:
						value = parser.getText();

						if (tagName.equalsIgnoreCase("Revision")) {
							result.revision = Integer.parseInt(value);
						}
						else if (tagName.equalsIgnoreCase("string")) {
							result.tiles.add(value);
						}
						break;
				}
				event = parser.next();
			}
			return result;
		}
		catch (Exception e) {
			return null;
		}
	}
}
