package com.calterix.android.maps;

/**
 * A normalised Web Mercator position, 0..1 on each axis.
 */
public class RelPoint {
	public double x;
	public double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return x + "|" + y;
	}
}
