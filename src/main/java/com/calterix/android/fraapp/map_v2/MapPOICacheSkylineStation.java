/*
 * Pairs a GeoPoint with a text string, both final and set by the constructor.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.maps.GeoPoint;

public class MapPOICacheSkylineStation {
	public final GeoPoint geoPoint;
	public final String text;
	
	public MapPOICacheSkylineStation(GeoPoint geoPoint, String text) {
		this.geoPoint = geoPoint;
		this.text = text;
	}
}
