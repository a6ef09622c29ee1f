/*
 * A GeoPoint with added accuracy, a flag saying whether its level can be relied on, and an
 * optional heading. The short constructor stores NaN as the heading, which hasOrientationInDegrees
 * reports as absent.
 */
package com.calterix.android.maps;

public class MyLocation extends GeoPoint {

	private final boolean levelValid;

	private final double accuracy;

	private final double orientationInDegrees;

	public MyLocation(double latitude, double longitude, int level, double accuracy, boolean levelValid) {
		super(latitude, longitude, level);
		this.levelValid = levelValid;
		this.accuracy = accuracy;
		this.orientationInDegrees = Double.NaN;
	}

	public MyLocation(double latitude, double longitude, int level, double accuracy, boolean levelValid,
			double orientationInDegrees) {
		super(latitude, longitude, level);
		this.levelValid = levelValid;
		this.accuracy = accuracy;
		this.orientationInDegrees = orientationInDegrees;
	}

	public boolean isLevelValid() {
		return levelValid;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public boolean hasOrientationInDegrees() {
		return !Double.isNaN(orientationInDegrees);
	}

	/**
	 * Boxes the value; returns NaN when no heading was given.
	 */
	public Double getOrientationInDegrees() {
		return orientationInDegrees;
	}
}
