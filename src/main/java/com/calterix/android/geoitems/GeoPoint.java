package com.calterix.android.geoitems;

import java.io.Serializable;

/**
 * model Class for geo points.
 */
public class GeoPoint implements Serializable {
	/**
	 * creates a point from latitude,longitude and level.
	 * @param latitude
	 * @param longitude
	 * @param level
	 */
	public GeoPoint(double latitude, double longitude, int level) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}
	
	/**
	 * creates a point from latitude,longitude.
	 * level will be written with "0".
	 * @param latitude
	 * @param longitude
	 */
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = 0;
	}
	
	/**
	 * @return latitude in degrees.
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * @return longitude in degrees.
	 */
	public double getLongitude() {
		return longitude;
	}
	
	/**
	 * @return level of the point. 
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * restores a GeoPoint from a string.
	 * @param value
	 */
	public GeoPoint(String value) {
		// Accepts text like "GeoPoint{[lat|lon|level]}". The wrapper is stripped and '|' is
		// treated like '#', so either separator works. Fewer than three fields, or non-numeric
		// text, throws.
		String s = value.replace("GeoPoint{[", "").replace("]}", "").replace("(", "").replace(")", "");
		s = s.replace("|", "#");
		String[] parts = s.split("#");
		this.latitude = Double.parseDouble(parts[0]);
		this.longitude = Double.parseDouble(parts[1]);
		this.level = Integer.parseInt(parts[2]);
	}
	
	/**
	 * @return latitude, longitude and level as string.
	 */
	@Override
	public String toString() {
		return "(" + latitude + "|"+longitude + "|"+level+")";
	}

	/**
	 * @param target GeoPoint to calculate distance to.
	 * @return the distance to a target GeoPoint in Meters.
	 */
	public double getDistanceInMeters(GeoPoint target) {
		// both points are projected relative to this point
		MapTileSystem.LocationPos start = MapTileSystem.latLongToLocationPos(target, this);
		// Projecting this point against itself gives the origin of the frame, so the result is the
		// target's distance from here.
		MapTileSystem.LocationPos stop  = MapTileSystem.latLongToLocationPos(this, this);
		double dist = start.distance(stop);
		return dist;
	}

	public final double latitude;
	public final double longitude;
	public final int level;
}
