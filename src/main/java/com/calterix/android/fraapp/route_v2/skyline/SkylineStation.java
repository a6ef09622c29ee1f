/*
 * Wraps a skyline GeoItem, using its NAME as the id and its COORDS parsed into an
 * OnlinePosCollection for hit tests.
 */
package com.calterix.android.fraapp.route_v2.skyline;

import com.calterix.android.fraapp.data.OnlinePosCollection;
import com.calterix.android.geoitems.GeoItem;

public class SkylineStation {
	
	public SkylineStation(GeoItem item) {
		super();		
		this.item = item;
		stationID = item.getProperty("NAME");
		initCoords();
	}

	public String stationID;
	public GeoItem item;	
	OnlinePosCollection coords;
	
	private void initCoords() {
		String value = this.item.getProperty("COORDS");
		// Missing or empty COORDS leave coords null, so isInside always answers false for this
		// station.
		if(value == null || value.length() == 0)
			return;
		
		coords = new OnlinePosCollection();
		coords.parse(value);
	}

	public boolean isInside(double lat, double lon, int level) {
		
		if(this.coords == null)
			return false;
		
		return coords.isInside(lat, lon, level);
	}
	
}
