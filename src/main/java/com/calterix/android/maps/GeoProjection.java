/*
 * Converts latitude and longitude to screen pixels and back by passing through relative map
 * coordinates. MapTileSystem maps between geographic and relative points, and the held
 * RelProjection maps between relative points and the screen. Every toPixels overload ends in the
 * one that fills a Point supplied by the caller.
 */
package com.calterix.android.maps;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Transcode Relativ Coords to GeoCoords
 * 
 *
 */
class GeoProjection implements Projection {
	private final RelProjection relProjection;
	
	public GeoProjection(MapView mapView, RelProjection relProjection) {
		this.relProjection = relProjection;
	}

	@Override
	public Point toPixels(GeoPoint p, Point reuse) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(p.getLatitude(), p.getLongitude());
		PointF pointF =  relProjection.relPointToScreen(relPoint.x, relPoint.y);
		// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, so
		// 12.6 becomes 13 and 12.4 becomes 12.
		reuse.x = (int)(pointF.x + 0.5f);
		reuse.y = (int)(pointF.y + 0.5f);
		return reuse;
	}

	@Override
	public Point toPixels(GeoPoint p) {
		return toPixels(p, new Point());
	}
	
	@Override
	public Point toPixels(double latitude, double longitude) {
		GeoPoint geoPoint = new GeoPoint(latitude, longitude);
		return toPixels(geoPoint);
	}

	@Override
	public GeoPoint fromPixels(final int x, final int y) {
		RelPoint relative = relProjection.screenToRelPoint(x, y);
		return MapTileSystem.relPointToLatLong(relative.x, relative.y);
	}

	@Override
	public float metersToEquatorPixels(float meters) {
		return 0.0f;
	}
}
