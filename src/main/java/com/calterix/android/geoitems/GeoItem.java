package com.calterix.android.geoitems;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.UUID;

import com.calterix.android.maps.Deserializer;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.Serializer;

/**
 * The base class for all other geographic objects of the GeoItems data. Property keys are
 * always stored and searched in uppercase.
 */
public class GeoItem implements Serializable {
	private static final int SER_ID = HashTools.GetHash("GeoItem");

	private String kind = "";
	private UUID uid;
	private int locationID;
	private TreeMap<String, String> properties = new TreeMap<String, String>();

	public GeoItem() {
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public UUID getUid() {
		return uid;
	}

	public void setUid(UUID uid) {
		this.uid = uid;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	/**
	 * The uppercase property keys.
	 */
	public Iterable<String> getProperties() {
		return properties.keySet();
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key.toUpperCase());
	}

	/**
	 * Gets the searched property or the empty string.
	 */
	public String getProperty(String key) {
		String value = properties.get(key.toUpperCase());
		return value != null ? value : "";
	}

	/**
	 * Puts the property and overrides any existing value of the uppercase key.
	 */
	public void addProperty(String key, String value) {
		properties.put(key.toUpperCase(), value);
	}

	/**
	 * Layout: hash ID, version 1, UUID, count, then key/value unicode string pairs.
	 */
	protected boolean deserialize(Deserializer deserializer) {
		properties.clear();
		try {
			if (!deserializer.readAndTestObjectHashID(SER_ID))
				return false;

			deserializer.readAndTestVersion((short) 1);
			uid = deserializer.readUUID();

			int count = deserializer.readCount();
			for (int i = 0; i < count; ++i) {
				String key = deserializer.readUnicodeString();
				properties.put(key.toUpperCase(), deserializer.readUnicodeString());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected boolean serialize(Serializer serializer) {
		try {
			serializer.writeObjectHashID(SER_ID);
			serializer.writeVersion((short) 1);
			serializer.writeUUID(uid);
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
		sb.append("<item uid=\"" + uid + "\" locationid=\"" + locationID + "\" >");
		for (String key : getProperties()) {
			sb.append("<property key=\"" + key + "\" val=\"" + XmlTools.toSafeString(getProperty(key)) + "\" />");
		}
		sb.append("</item>");
		return sb.toString();
	}
}
