package com.calterix.android.geoitems;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.calterix.android.maps.Deserializer;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.Serializer;

/**
 * Serializable collection of geo items. Can XML serialized or binary
 * serialized.
 */
public class GeoItems {
	/**
	 * Starts empty, so getItems is never null on a new object and serialize writes count 0.
	 */
	private GeoItem[] items = new GeoItem[] {};
	/**
	 * Hash of the type name, written first so a reader can reject foreign data.
	 */
	private static final int SER_ID = HashTools.GetHash("GeoItems");

	/**
	 * Creates a new object.
	 */
	public GeoItems() {

	}

	/**
	 * Creates a new object.
	 * 
	 * @param items
	 *            the objects
	 */
	public GeoItems(GeoItem[] items) {
		this.items = items;
	}

	/**
	 * Gets the geo items.
	 * 
	 * @return the geo items
	 */
	public GeoItem[] getItems() {
		return items;
	}

	/**
	 * Sets the geo items.
	 * 
	 * @param items
	 *            the items
	 */
	public void setItems(GeoItem[] items) {
		this.items = items;
	}

	public void setItems(ArrayList<GeoItem> items) {
		this.items = new GeoItem[items.size()];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = items.get(i);
		}
	}

	/**
	 * The layout is hash ID, version, count, then the items. Each item type is chosen by peeking
	 * its leading hash without consuming it. An unknown hash or any exception returns false and
	 * can leave items partly filled.
	 */
	public boolean deserialize(Deserializer d) {
		try {
			if (!d.readAndTestObjectHashID(GeoItems.SER_ID))
				return false;

			d.readAndTestVersion(getSerializeVersion());

			int c = d.readCount();
			this.items = new GeoItem[c];

			for (int i = 0; i < c; i++) {
				int hashID = d.peekInt();

				if (hashID == GeoPosItem.SER_ID) {
					GeoPosItem item = new GeoPosItem();
					item.deserialize(d);
					this.items[i] = item;
				} else if (hashID == GeoAreaItem.SER_ID) {
					GeoAreaItem item = new GeoAreaItem();
					item.deserialize(d);
					this.items[i] = item;
				} else
					return false;

			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public boolean saveToFile(File file) {
		Serializer s = new Serializer(file);
		boolean res = serialize(s);
		s.close();
		return res;
	}

	public boolean loadFromFile(File file) {
		Deserializer s = new Deserializer(file);
		boolean res = deserialize(s);
		s.close();
		return res;
	}

	public boolean serialize(Serializer s) {
		try {
			s.writeObjectHashID(GeoItems.SER_ID);
			// Must match getSerializeVersion().
			s.writeVersion((short) 1);

			s.writeCount(this.items.length);

			for (GeoItem item : this.items) {
				item.serialize(s);
			}

			return true;
		} catch (Exception ex) {
			return false;
		}

	}

	/**
	 * Serialize class as xml. Unicode string values of the objects are
	 * supported, but not encoded for xml. Create your own escape methods if
	 * necessary.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();

		sb.append("<geoitems>");
		for (GeoItem i : this.items) {
			sb.append(i.toXml());
		}
		sb.append("</geoitems>");

		return sb.toString();
	}

	/**
	 * Deserialize class from xml.
	 * 
	 * @param xml
	 *            the xml
	 * @return the object or "null" on error
	 */
	public static GeoItems fromXml(String xml) {
		// Only "item" tags create items, and all are GeoPosItems. A "property" tag attaches to the
		// latest item, or gets null if none came before it. Returns null on any parse error.
		ArrayList<GeoItem> lastAttachedItem = new ArrayList<GeoItem>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xml));

			GeoPosItem lastPosItem = null;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String lxTag = xpp.getName();
					if (lxTag.equalsIgnoreCase("item")) {
						lastPosItem = new GeoPosItem();
						XmlTools.parsePosItemAttributes(lastPosItem, xpp);
						lastAttachedItem.add(lastPosItem);
					} else if (lxTag.equalsIgnoreCase("property"))
						XmlTools.parseGeoItemProperty(lastPosItem, xpp);
					break;
				case XmlPullParser.END_TAG:
					String txTag = xpp.getName();

					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception ex) {
			return null;
		}

		return new GeoItems(lastAttachedItem.toArray(new GeoItem[lastAttachedItem.size()]));
	}

	public short getSerializeVersion() {
		return 1;
	}

}
