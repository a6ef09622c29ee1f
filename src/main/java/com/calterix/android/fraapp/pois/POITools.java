package com.calterix.android.fraapp.pois;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

/**
 * utility class for things around POI's
 */
public class POITools
{
	/**
	 * get a the nearest POI to the given point (only POI's on the same level are considered)
	 */
	public static GeoItem getNearestPOI(NamedGeoPoint point)
	{
		// Returns null when no POI shares the point's level or the location list is empty. Every
		// entry in locations must be a GeoPosItem, or the cast below throws.
		FRAData data = FRAData.getInstance();
		Double minDist = 1000000000d;
		GeoPosItem minItem = null;
		for(GeoItem item : data.locations)
		{
			GeoPosItem posItem = (GeoPosItem)item;
			if(posItem.getPos().getLevel() != point.level)
				continue;
			// The distance is plain Euclidean in degrees with no scaling by latitude, so it only
			// ranks candidates and is not a length in metres.
			double diffX = posItem.getPos().getLatitude() - point.latitude;
			double diffY = posItem.getPos().getLongitude() -point.longitude;
			double dist = Math.sqrt((diffX * diffX) + (diffY * diffY));
			// Strict comparison: on equal distance the later item replaces the earlier one, so the
			// last tied POI wins.
			if(dist > minDist)
				continue;
			minDist = dist;
			minItem = posItem;
		}
		return minItem;
	}
	
	/**
	 * get nearest POIs for the given list of points
	 */
	public static ArrayList<GeoItem> getNearestPOIs(ArrayList<NamedGeoPoint> points)
	{
		// The result has one entry per input point in the same order; entries can be null where no
		// POI exists on that point's level.
		ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
		for(NamedGeoPoint point : points)
			pois.add(getNearestPOI(point));
		return pois;
	}
	
	/**
	 * get all POI's that fullfill the given category
	 * @param category the category
	 * @param mapOnly true, if POI's with "showonlyonmap" should be ignored
	 */
	public static ArrayList<GeoItem> getItemsOfCategory(String category, boolean mapOnly)
	{
		// Matching is case-insensitive and by substring, so a category of "bar" also matches any
		// category list containing e.g. "bars".
		category = category.toLowerCase();
		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
		FRAData data = FRAData.getInstance();
		for(GeoItem item : data.locations)
		{
			String cats = item.getProperty("CATEGORIES");
			if(cats == null)
				continue;
			if(mapOnly)
			{
				String showonlyonmap = item.getProperty("SHOWONLYONMAP");
				if(showonlyonmap.equals("True"))
					continue;
			}
			if(!cats.toLowerCase().contains(category))
				continue;
			items.add(item);
		}
		return items;
	}
}
