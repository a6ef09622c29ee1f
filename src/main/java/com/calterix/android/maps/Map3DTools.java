/*
 * Converts a fixed map distance at the map centre into screen pixels to size the 3D extrusion,
 * clamping it to a density-based range. The thresholds are computed once on first use and kept in
 * static fields.
 */
package com.calterix.android.maps;

import android.graphics.PointF;

class Map3DTools {

	
	/**
	 * The thresholds are computed lazily on the first getHeight3D call.
	 */
	private static boolean firstTime = true;
	private static float pixel20 = 0.0f;
	private static float pixel3 = 0.0f;
	
	private static PointF toPixels(MapView map, GeoPoint point) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(point.getLatitude(), point.getLongitude());
		return map.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}
	
	// #####################################
	
	private static double getDistanceInPixels(MapView map, float distance) {
		GeoPoint center = map.getMapCenter();
		double resolution = distance;
		
		// The point is offset by the distance on both axes; the screen distance divided by sqrt(2)
		// gives the per-axis length, so 14.14 px diagonally yields 10 px.
		GeoPoint point = MapTileSystem.pixelPosToLatLong(center.getLatitude(), center.getLongitude(), resolution, resolution);
		RelPoint pointRel = MapTileSystem.latLongToRelPoint(point.getLatitude(), point.getLongitude());
		
		PointF r1 = map.getRelProjection().relPointToScreenWithoutPerspective(pointRel.x, pointRel.y); 
		PointF centerPixel = toPixels(map, center);
		
		double delta = GeoMath.distance(r1, centerPixel) / Math.sqrt(2);
		
		return delta;
	}

	// #####################################
	
	protected static float toPixel(float valueInDP) {
		// Converts dp to pixels, then divides by 1.5.
		return MapResolutionTools.transformDPToPixel(valueInDP) / 1.5f;		
	}
	
	// #####################################
	
	public static float getHeight3D(MapView map, float scale3D) {
		if (firstTime) {
			pixel20 = toPixel(15);
			pixel3 = toPixel(2);
						
			firstTime = false;
		}
		
		double delta = getDistanceInPixels(map, 8.0f);
		
		// Capped at toPixel(15); anything below toPixel(2) becomes 0, which onDrawGround treats as
		// below one pixel and draws no 3D.
		if (delta > pixel20) delta = pixel20;
		
		if (delta < pixel3) delta = 0;
		
		return (float) delta * scale3D;
	}
	
	// #####################################	
	
}
