package com.calterix.android.maps;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The base class for all other geographics object in the GeoXML.
 */
public class GeoItem implements Serializable
{
	/**
	 * The object hash ID for (de)serialization.
	 */
	protected static final int SER_ID = HashTools.GetHash("GeoItem");
	
	/**
	 * The kind of the geo item or empty.
	 */
	protected String kind = "";
	
	/**
	 * Sets the kind of the item or empty.
	 */
	public void setKind(String kind) 
	{
		this.kind = kind;
	}

	/**
	 * The uid or null.
	 */
	private UUID uid;
	
	/**
	 * Sets the unique UID.
	 */
	public void setUid(UUID uid) 
	{
		this.uid = uid;
	}

	/**
	 * The properties containing additional information. The property
	 * keys are always UPPERCASE to simply search.
	 */
	protected TreeMap<String, String> properties = new TreeMap<String, String>();
	
	/**
	 * Sets all the properties of the map item.
	 */
	public void setProperties(TreeMap<String, String> properties)
	{
		// The map is stored as given and its keys are not uppercased. Lookups uppercase the key,
		// so entries with lowercase keys would not be found.
		this.properties = properties;
	}
	
	/**
	 * Checks if the given property key is known. Caution: The key
	 * is always searched in uppercase.
	 */
	public boolean hasProperty(String key)
	{
		// convert key
		key = key.toUpperCase();
		
		// check if known
		return this.properties.containsKey(key);
	}

	/**
	 * When bound, this value represents the ID of an upper geo item.
	 */
	protected int locationID;

	/**
	 * Gets the ID of an upper geo item.
	 */
	public int getLocationID() 
	{
		return locationID;
	}
	
	/**
	 * Sets the ID of an upper geo item.
	 */
	public void setLocationID(int locationID) 
	{
		this.locationID = locationID;
	}
	
	/**
	 * Gets the searched property or empty string. Caution: The key
	 * is always searched in uppercase.
	 */
	public String getProperty(String key)
	{
		// A missing key yields the empty string, not null.
		return getProperty(key, "");
	}
	
	/**
	 * Gets the searched property or the given default. Caution: The key
	 * is always searched in uppercase.
	 */
	public String getProperty(String key, String def)
	{
		// convert key
		key = key.toUpperCase();
		
		// search key
		if (this.properties.containsKey(key))
			return this.properties.get(key);
		else
			return def;
	}
	
	/**
	 * Puts the property into this class and overrides any existing
	 * key for uppercase key.
	 */
	public void addProperty(String key, String value)
	{
		// convert key
		key = key.toUpperCase();
		
		// put property
		this.properties.put(key, value);
	}
	
	/**
	 * Gets the UID or null.
	 */
	public UUID getUid()
	{
		return uid;
	}

	/**
	 * Called to de-serialize the data.
	 */
	protected boolean deserialize(Deserializer deserializer)
	{
		// Properties are cleared first, so a failed read leaves the item with no or only some
		// properties.
		properties.clear();
		
		// The read order is hash ID, version, UUID, count, then key/value string pairs. It must
		// match the stream exactly.
		try
		{
			// read object ID
			if (!deserializer.readAndTestObjectHashID(SER_ID))
				return false;
			
			// read version
			deserializer.readAndTestVersion((short)1);
			
			// read the uid
			uid = deserializer.readUUID();
			
			// read properties
			int count = deserializer.readCount();
			for (int i = 0; i < count; ++i)
			{
				String key = deserializer.readUnicodeString();
				String value = deserializer.readUnicodeString();
				// Keys are uppercased to match getProperty and hasProperty. Keys that differ only
				// in case keep the last value read.
				properties.put(key.toUpperCase(), value);
			}
			
			// de-serialization successfull
			return true;
		}
		catch (Exception e)
		{
			// Any read exception yields false instead of propagating.
			return false;
		}
	}
}
