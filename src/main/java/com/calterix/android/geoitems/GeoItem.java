package com.calterix.android.geoitems;

import com.calterix.android.maps.Serializer;

/**
 * The base class of the items of the GeoItems data: the geo item of the maps library, with its
 * kind, its property keys and the writing side of its binary and XML forms.
 */
public class GeoItem extends com.calterix.android.maps.GeoItem {

	public GeoItem() {
	}

	public String getKind() {
		return kind;
	}

	/**
	 * The uppercase property keys.
	 */
	public Iterable<String> getProperties() {
		return properties.keySet();
	}

	/**
	 * Layout: hash ID, version 1, UUID, count, then key/value unicode string pairs, as
	 * deserialize reads them.
	 */
	protected boolean serialize(Serializer serializer) {
		try {
			serializer.writeObjectHashID(SER_ID);
			serializer.writeVersion((short) 1);
			serializer.writeUUID(getUid());
			serializer.writeCount(properties.size());
			for (String key : properties.keySet()) {
				serializer.writeUnicodeString(key);
				serializer.writeUnicodeString(properties.get(key));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<item uid=\"" + getUid() + "\" locationid=\"" + getLocationID() + "\" >");
		for (String key : getProperties()) {
			sb.append("<property key=\"" + key + "\" val=\"" + XmlTools.toSafeString(getProperty(key)) + "\" />");
		}
		sb.append("</item>");
		return sb.toString();
	}
}
