/*
 * Converts latitude and longitude to Web Mercator coordinates scaled to 0..1 ("relative points")
 * and back, and converts between degrees and metre offsets around a position. latLongToRelPoint
 * and relPointToLatLong are inverses within the clipped range. The metre conversions use the polar
 * radius for north-south distance, and the equatorial radius times the cosine of latitude for
 * east-west distance.
 */
package com.calterix.android.maps;

public class MapTileSystem {

	// come from EPSG 900913
	private static final double EarthRadius = 6378137;
	/**
	 * Clipping to ±85.05112878 keeps y within 0..1 and avoids the infinite logarithm at the poles.
	 */
	private static final double MinLatitude = -85.05112878;
	private static final double MaxLatitude = 85.05112878;
	private static final double MinLongitude = -180;
	private static final double MaxLongitude = 180;

	private static final double radiusEquator = 6378137; // 6378,137km		// Aequator
	private static final double radiusPol = 6356752.314; // 6356,752314km	// Pol

	private static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	public static RelPoint latLongToRelPoint(final double lat, final double lon) {
		double latitude = clip(lat, MinLatitude, MaxLatitude);
		double longitude = clip(lon, MinLongitude, MaxLongitude);

		// Example: lon 0 gives x 0.5 and lon 90 gives 0.75; lat 0 gives y 0.5, and y falls toward
		// 0 going north.
		double x = (longitude + 180) / 360;
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		return new RelPoint(x, y);
	}

	public static GeoPoint relPointToLatLong(final RelPoint p) {
		return relPointToLatLong(p.x, p.y);
	}

	public static GeoPoint relPointToLatLong(final double x, final double y) {
		double latitude = 90 - 360 * Math.atan(Math.exp(-(0.5 - y) * 2 * Math.PI)) / Math.PI;
		// This equals (x - 0.5) * 360, so x 0.5 and y 0.5 give lat 0 and lon 0.
		double longitude = (0.5 - (1 - x)) * 360;
		return new GeoPoint(latitude, longitude);
	}

	/**
	 * Moves a position by x meters to the east and y meters to the south.
	 */
	public static GeoPoint pixelPosToLatLong(final double latitude, final double longitude, double x, double y)
	{
		// calculate circumference of the latitude circle in meter:
		double circumMeters = 2 * Math.PI * Math.cos(latitude * Math.PI / 180);
		circumMeters *= EarthRadius;

		// circumference through the poles in meter:
		double circumPolMeters = (radiusPol * 2 * Math.PI);

		// Converts degrees to metres, shifts, and converts back; at the equator, x = 1000 m moves
		// the longitude by about 0.00898 degrees.
		double newLatitude = (-y + latitude * circumPolMeters / 360) * 360 / circumPolMeters;
		double newLongitude = (x + longitude * circumMeters / 360) * 360 / circumMeters;

		return new GeoPoint(newLatitude, newLongitude);
	}

	public static Pos2D latLongToLocationPos(GeoPoint p, GeoPoint loc) {
		// transform loc to a position in meters:
		double circ = Math.cos(loc.getLatitude() * Math.PI / 180) * (2 * Math.PI) * MapTileSystem.radiusEquator;
		double locX = loc.getLongitude() * circ / 360;
		double locY = loc.getLatitude() * (MapTileSystem.radiusPol * 2 * Math.PI) / 360;

		// A fixed 5000 m offset on both axes, so p equal to loc yields (5000, 5000).
		double res = 5000;

		double x = p.getLongitude() * circ / 360;
		x += res;
		x -= locX;
		double y = p.getLatitude() / 360 * (MapTileSystem.radiusPol * 2 * Math.PI);
		y -= res;
		y -= locY;
		// After negation y is 5000 minus the northward distance in metres, so points north of loc
		// get smaller y.
		y = -y;

		return new Pos2D((float) x, (float) y);
	}
}
