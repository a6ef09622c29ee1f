/*
 * Works out a hint about the route's last skyline station while the user is at a different
 * station. The constructor wraps every skyline item from FRAData as a SkylineStation. The route's
 * last station is found lazily by scanning its whole polyline and cached on the Route itself
 * through lastStationID and lastStationIDInit. getInfoTextAt returns only the localized text;
 * getInfoAt also picks an image id.
 */
package com.calterix.android.fraapp.route_v2.skyline;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.data.SkylineInfo;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class SkylineHelper {

	private ArrayList<SkylineStation> stations = new ArrayList<SkylineStation>();
	
	public SkylineHelper()
	{
		for(GeoItem item : FRAData.getInstance().skylines) {
			stations.add(new SkylineStation(item));
		}
	}
	
	public String getInfoTextAt(Route route, double lat, double lon, int level)
	{
		if(route == null)
			return null;
		
		String curStationID = getSkylineIDAt(lat, lon, level);
		
		if(curStationID == null)
			return null;
		
		// Cached on the route after the first lookup, so later calls skip the full polyline scan
		// even when that scan found nothing.
		if(route.lastStationIDInit == false)
		{
			route.lastStationID = getIDOfLastStation(route);
			route.lastStationIDInit = true;
		}
			
		if(route.lastStationID == null)
			return null;
			
		// Example: a route passing stations A then B yields the SKYLINE_B text while at A, and
		// null once at B.
		if(route.lastStationID.equalsIgnoreCase(curStationID))
			return null;
		
		String result = FRAStrings.getLCIDString("SKYLINE_" + route.lastStationID);
		return result;
	}
	
	/**
	 * Walks every point of every step in order; the last point lying in a station decides, so the
	 * final station on the route wins.
	 */
	private String getIDOfLastStation(Route route) 
	{		
		String lastStationID = null;
		for(RouteStep step : route.steps)
		{
			for(RoutePosition pos : step.polyline)
			{
				String stationID = getSkylineIDAt(pos.latitude, pos.longitude, pos.level);
				
				if(stationID != null)
					lastStationID = stationID;
			}			
		}
		
		return lastStationID;
	}

	private String getSkylineIDAt(double lat, double lon, int level) 
	{
		// skyline stations only exist on levels 2 and -3
		if(level != 2 && level != -3)
			return null;
		
		// When areas overlap, the first station in list order wins.
		for(SkylineStation station : stations)
		{
			if(station.isInside(lat, lon, level))
				return station.stationID;
		}
		return null;
	}

	public SkylineInfo getInfoAt(Route route, double lat, double lon, int level) 
	{
		if(route == null)
			return null;
		
		String curStationID = getSkylineIDAt(lat, lon, level);
		
		if(curStationID == null)
			return null;
		
		if(route.lastStationIDInit == false)
		{
			route.lastStationID = getIDOfLastStation(route);
			route.lastStationIDInit = true;
		}
			
		if(route.lastStationID == null)
			return null;
			
		if(route.lastStationID.equalsIgnoreCase(curStationID))
			return null;
		
		String localizeID = "SKYLINE_" + route.lastStationID;
		SkylineInfo info = new SkylineInfo();
		info.text = FRAStrings.getLCIDString(localizeID);
		info.imageID = getImageID(route.lastStationID);
		
		return info;
	}

	private String getImageID(String lastStationID) 
	{
		SkylineStation station = getSkylineStationById(lastStationID);
		
		// An unknown id yields "skyline.icon", which RouteSkylineController still shows as the
		// skyline drawable.
		if(station == null)
			return "skyline.icon";
		
		String imageKind = station.item.getProperty("IMAGEKIND");
		
		if(imageKind.equalsIgnoreCase("TUNNEL"))
			return "tunnel_icon";
		
		return "skyline_icon";
	}
	
	private SkylineStation getSkylineStationById(String id)
	{
		for(SkylineStation station : stations)
		{
			if(station.stationID.equalsIgnoreCase(id))
				return station;
		}
		return null;
	}
	
}
