package com.calterix.android.maps;

import android.graphics.Point;

/**
 * Converts between geographic positions and screen pixels of the map view.
 */
public interface Projection {
	Point toPixels(GeoPoint p);

	Point toPixels(GeoPoint p, Point reuse);

	Point toPixels(double latitude, double longitude);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
