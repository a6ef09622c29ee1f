package com.calterix.android.maps;

import java.util.TreeMap;
import java.util.UUID;

/**
 * Represents a OverlayItem for external use. This avoids sharing internal structure (like arrays, etc.).
 */
public class POIInfo
{
  private UUID uid;
	private double latitude;
	private double longitude;
	private int level;
	private TreeMap<String, String> propertiesByKey;
	private int locationID;
	
	public void setUid(UUID uid)
	{
		this.uid = uid;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public void setLocationID(int locationID)
	{
		this.locationID = locationID;
	}
	
	/**
	 * Stores the map as given, without copying it.
	 */
	public void setPropertiesByKey(TreeMap<String, String> propertiesByKey)
	{
		this.propertiesByKey = propertiesByKey;
	}

	/**
	 * The relative position is converted to latitude and longitude once, here. The properties are
	 * copied entry by entry into a new TreeMap, so later changes to the item's properties do not
	 * show here.
	 */
	protected POIInfo(GeoPosItem geoPosItem)
	{
    	GeoPoint pt = MapTileSystem.relPointToLatLong(geoPosItem.getRelPos());
		
		// its only a handfull of data -> no need to implement deep-copy-iterface...
		this.uid = geoPosItem.getUid();
		this.level = geoPosItem.getLevel();
		this.latitude = pt.getLatitude();
		this.locationID = geoPosItem.getLocationID();
		this.longitude = pt.getLongitude();
		this.propertiesByKey = new TreeMap<String, String>();

		// A null key would throw, because TreeMap with natural ordering rejects null keys.
		for ( String k : geoPosItem.properties.keySet() )
		{
			this.propertiesByKey.put(k, geoPosItem.properties.get(k));
		}		
	}

	/**
	 * Returns the locationID for this POI
	 * @return ID of the location
	 */
	public int getLocationID()
	{
		return locationID;
	}
	
	/**
     * Retrieves the uid of the POI as UID (internal reference by the library)
     * @return UUID of this POI
     */
    public UUID getUid()
    {
        return this.uid;
    }

	/**
	 * Retrieves the latitude of this POI
	 * 
	 * @return latitude value of this POI
	 */
	public double getLatitude()
	{
		return this.latitude;
	}

	/**
	 * Retrieves the longitude of this POI
	 * 
	 * @return longitude value of this POI
	 */
	public double getLongitude()
	{
		return this.longitude;
	}

	/**
	 * Level of the OverlayItem
	 * 
	 * @return Level of this POI 
	 */
	public int getLevel()
	{
		return this.level;
	}

	/**
	 * Returns a TreeMap with properties of the POI.
	 * The map is a copy of the properties of the Overlay-Item taken at creation time.
	 * @return Map with properties of the POI
	 */
	public TreeMap<String, String> getPropertiesByKey()
	{
		// Returns this object's own map, so changes made by a caller show up in later calls.
		return this.propertiesByKey;
	}
}
