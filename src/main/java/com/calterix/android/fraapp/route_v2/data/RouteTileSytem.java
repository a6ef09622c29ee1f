package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.Pos2D;

/**
 * Flat local projection: the reference point maps to (5000, 5000) and y grows southward.
 */
public class RouteTileSytem {

	// Projects latLong into a local metric plane around refPoint, which maps to (5000, 5000)
	public static Pos2D latLongToLocationPos(GeoPoint latLong, GeoPoint refPoint) {

		// perimeter of the latitude circle through the reference point in meters
		double param1 = Math.cos(refPoint.getLatitude() * Math.PI / 180) * (2 * Math.PI) * 6378137;
		double param2 = refPoint.getLongitude() * param1 / 360;
		// 3.994065274070464E07 is the meridian perimeter in meters
		double param3 = refPoint.getLatitude() * 3.994065274070464E07 / 360;

		// A point equal to refPoint gives x = 5000 and y = 5000; at the equator one degree of
		// longitude adds about 111319 to x.
		double x = latLong.getLongitude() * param1 / 360 + 5000 - param2;
		double y = -(latLong.getLatitude() / 360 * 3.994065274070464E07 - 5000 - param3);
		
        float fx = (float)x;
        float fy = (float)y;

        return new Pos2D(fx, fy);
	}
	
	/**
	 * Same formula as the GeoPoint overload; change both together.
	 */
	public static RoutePos2D latLongToLocationPos(RoutePosition latLong, RoutePosition refPoint) {

		double param1 = Math.cos(refPoint.latitude * Math.PI / 180) * (2 * Math.PI) * 6378137;
		double param2 = refPoint.longitude * param1 / 360;
		double param3 = refPoint.latitude * 3.994065274070464E07 / 360;

		double x = latLong.longitude * param1 / 360 + 5000 - param2;
		double y = -(latLong.latitude / 360 * 3.994065274070464E07 - 5000 - param3);
		
        float fx = (float)x;
        float fy = (float)y;

        RoutePos2D result = new RoutePos2D();
        result.x = fx;
        result.y = fy;
        return result;
	}

}
