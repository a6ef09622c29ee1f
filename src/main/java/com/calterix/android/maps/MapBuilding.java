package com.calterix.android.maps;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A single building of a MapView-Object.
 * Holds the buildings associated map-levels.
 */

public class MapBuilding {
	protected UUID uid;
	protected int locationID;
	
	/**
	 * The list is returned as is, so callers modify the building's levels directly.
	 */
	protected final ArrayList<MapLevel> levels = new ArrayList<MapLevel>();	
	protected final TreeMap<String, String> properties;
	
	// #####################################

	protected MapBuilding(UUID uid) {
		this.uid = uid;
		
		properties = new TreeMap<String, String>();
	}
	
	// #####################################
	
	/**
	 * @return Returns an integer representing the id of the building.
	 */
	public int getLocationID() {
		return locationID;
	}
	
	// #####################################	
	
	/**
	 * @return An ArrayList of MapLevel-objects
	 */
	public ArrayList<MapLevel> getLevels() {
		return levels;
	}
	
	// #####################################	
		
	/**
	 * Checks if a property exists (keys are compared in upper case).
	 */
	public boolean hasProperty(String key) {
		// Keys are stored upper case, making lookups case-insensitive. A null key throws.
		key = key.toUpperCase(); 
		return properties.containsKey(key);
	}
	
	// #####################################
	
	/**
	 * Gets a property-value by property-key, or an empty string if the key is unknown.
	 */
	public String getProperty(String key) {
		key = key.toUpperCase();
		
		if (properties.containsKey(key)) {
			return properties.get(key);
		} else {
			// Missing keys read as "", not null.
			return "";
		}
	}
	
	// #####################################
	
	/**
	 * Adds or replaces a property by its key.
	 */
	public void addProperty(String key, String value) {
		key = key.toUpperCase();
		properties.put(key, value);
	}


}
