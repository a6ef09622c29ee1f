/*
 * Holds a route's northeast and southwest corners and derives a map centre and a zoom level from
 * them.
 */
package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.maps.GeoPoint;

import java.io.Serializable;

public class RouteBounds  implements Serializable {

	public RoutePosition northeast;
	public RoutePosition southwest;
	
	public RouteBounds(){
		northeast = new RoutePosition();
		southwest = new RoutePosition();
	}
	
	public GeoPoint getCentre(){
		// Midpoint of the two corners, carrying the southwest level.
		double latitude = southwest.latitude + (northeast.latitude-southwest.latitude)/2;
		double longitude = southwest.longitude + (northeast.longitude-southwest.longitude)/2;
		return new GeoPoint(latitude, longitude, southwest.level);
	}
	
	public int getZoomLevel(){
		
		float scale = 1;
		if(TabsActivity.getInstance()!=null){
			scale = TabsActivity.getInstance().getResources().getDisplayMetrics().density;
		}
		
		double lat1 = Math.abs(southwest.latitude - northeast.latitude);
		double lon1 = Math.abs(southwest.longitude - northeast.longitude);
		
		// The larger span times 130000, divided by screen density (1 without a TabsActivity
		// instance); e.g. a 0.001 span at density 2 gives 65, so zoom 19.
		double val = 130000*Math.max(lat1, lon1);
		val = val/scale;
		int level = (int)val;
		
		// Each doubling of the value lowers zoom by one, from 21 below 20 down to 14 at 1280 and
		// above.
		if(level<20) return 21;
		else if(level<40) return 20;
		else if(level<80) return 19;
		else if(level<160) return 18;
		else if(level<320) return 17;
		else if(level<640) return 16;
		else if(level<1280) return 15;
		else return 14;
		
	}
	
	private Double fmax(Double v1, Double v2){
		if(v1<v2) return v2;
		return v1;
	}
}
