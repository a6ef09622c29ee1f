package com.calterix.android.maps;

/**
 * Determines if the map should load tiles from local files or 
 * from a web-service.
 */
enum MapLoadType {	
	/** Loads tiles from local files */
	Offline,

	/** The map loads tiles from a webservice */
	Online
}
