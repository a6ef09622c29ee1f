/*
 * Opens the route screen and formats distances for display. Each show method sets the tracking
 * module to the localized route title with keepModule on. It then starts RouteActivityV2 from the
 * TabsActivity instance, with the destination under the "DEST" extra and, in the two-point
 * overload, the start under "START". showRoute and showRouteModal forward to their V2
 * counterparts, whose bodies are the same.
 */
package com.calterix.android.fraapp.route_v2.data;

import android.content.Intent;

import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.route_v2.start.RouteActivityV2;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class RouteTools {
	private static boolean showV2 = true;
	
	public static void showRouteModal(NamedGeoPoint target) {
			showRouteModalV2(target);
	}
	public static void showRouteModalV2(NamedGeoPoint target) {
		// Created only so getClass() can name the activity to start; the instance itself is not
		// launched.
		RouteActivityV2 activity = new RouteActivityV2();
		// Set before startActivity so it is already in place when the route screen opens.
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().module = FRAStrings.getLCIDString("ROUTE.TITLE");
        Intent intent = new Intent(TabsActivity.getInstance(), activity.getClass());
        intent.putExtra("DEST", target);
        TabsActivity.getInstance().startActivity(intent);	
	}
	public static void showRoute(NamedGeoPoint target) {
		showRouteV2(target);
	}
	public static void showRouteV2(NamedGeoPoint target) {
		RouteActivityV2 activity = new RouteActivityV2();
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().module = FRAStrings.getLCIDString("ROUTE.TITLE");
        Intent intent = new Intent(TabsActivity.getInstance(), activity.getClass());
        intent.putExtra("DEST", target);
        TabsActivity.getInstance().startActivity(intent);		
	}
	/**
	 * Two-point variant that adds the start under "START" next to "DEST".
	 */
	public static void showRouteModalV2(
			NamedGeoPoint startPos,
			NamedGeoPoint target) {
		RouteActivityV2 activity = new RouteActivityV2();
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().module = FRAStrings.getLCIDString("ROUTE.TITLE");
        Intent intent = new Intent(TabsActivity.getInstance(), activity.getClass());
        intent.putExtra("DEST", target);
        intent.putExtra("START", startPos);
        TabsActivity.getInstance().startActivity(intent);		
	}
	
	/**
	 * Rounds up to the next display bucket: steps of 25 m below 100 m, 50 m up to 200 m, 100 m up
	 * to 2 km, then whole kilometres up to 10 km. Bounds are exclusive, so 25 gives "50m", 130
	 * gives "150m" and 1999 gives "2km"; negatives give "---" and 10000 or more gives "> 10km".
	 */
	public static String toDisplayDistance(int distanceInM) {
		if (distanceInM < 0) return "---"; 
		if (distanceInM < 10) return "< 10m";
		if (distanceInM < 25) return "25m";
		if (distanceInM < 50) return "50m";
		if (distanceInM < 75) return "75m";
		if (distanceInM < 100) return "100m";
		if (distanceInM < 150) return "150m";
		if (distanceInM < 200) return "200m";
		if (distanceInM < 300) return "300m";
		if (distanceInM < 400) return "400m";
		if (distanceInM < 500) return "500m";
		if (distanceInM < 600) return "600m";
		if (distanceInM < 700) return "700m";
		if (distanceInM < 800) return "800m";
		if (distanceInM < 900) return "900m";
		if (distanceInM < 1000) return "1000m";
		if (distanceInM < 1100) return "1100m";
		if (distanceInM < 1200) return "1200m";
		if (distanceInM < 1300) return "1300m";
		if (distanceInM < 1400) return "1400m";
		if (distanceInM < 1500) return "1500m";
		if (distanceInM < 1600) return "1600m";
		if (distanceInM < 1700) return "1700m";
		if (distanceInM < 1800) return "1800m";
		if (distanceInM < 1900) return "1900m";
		if (distanceInM < 2000) return "2km";
		if (distanceInM < 3000) return "3km";
		if (distanceInM < 4000) return "4km";
		if (distanceInM < 5000) return "5km";
		if (distanceInM < 6000) return "6km";
		if (distanceInM < 7000) return "7km";
		if (distanceInM < 8000) return "8km";
		if (distanceInM < 9000) return "9km";
		if (distanceInM < 10000) return "10km";
		return "> 10km";
	}
}
