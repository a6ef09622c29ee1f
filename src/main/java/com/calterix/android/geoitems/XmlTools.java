package com.calterix.android.geoitems;

import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads and writes the XML form of geo items: &lt;item lat lon level uid locationid&gt; with
 * &lt;property key val /&gt; children.
 */
class XmlTools {

	/**
	 * Escapes the characters that may not stand in XML text or attribute values.
	 */
	public static String toSafeString(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Sets position, uid and location id from the attributes of an item tag; missing attributes
	 * leave their field unchanged.
	 */
	public static void parsePosItemAttributes(GeoPosItem item, XmlPullParser xpp) {
		String lat = xpp.getAttributeValue(null, "lat");
		String lon = xpp.getAttributeValue(null, "lon");
		String level = xpp.getAttributeValue(null, "level");
		if (lat != null && lon != null)
			item.setPos(new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon),
					level != null ? Integer.parseInt(level) : 0));

		String uid = xpp.getAttributeValue(null, "uid");
		if (uid != null)
			item.setUid(UUID.fromString(uid));

		String locationID = xpp.getAttributeValue(null, "locationid");
		if (locationID != null)
			item.setLocationID(Integer.parseInt(locationID));
	}

	public static void parseGeoItemProperty(GeoPosItem item, XmlPullParser xpp) {
		item.addProperty(xpp.getAttributeValue(null, "key"), xpp.getAttributeValue(null, "val"));
	}
}
