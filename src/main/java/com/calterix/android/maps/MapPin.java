/*
 * An immutable latitude, longitude and level triple; MapAnnotation extends it with a headline, a
 * text and a tag.
 */
package com.calterix.android.maps;

/**
 * A pin shown at a position of one level.
 */
public class MapPin {
	/**
	 * Stored as given; no range check is made on latitude or longitude.
	 */
	private final double latitude;
	private final double longitude;
	private final int level;

	public MapPin(double latitude, double longitude, int level) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLevel() {
		return level;
	}
}
