/*
 * A mutable float x/y pair with a Euclidean distance to another position.
 */
package com.calterix.android.maps;

/**
 * A position in meters.
 */
public class Pos2D {
	public float x;
	public float y;

	public Pos2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Computed in double: from (0,0) to (3,4) the result is 5.
	 */
	public double distance(Pos2D p) {
		double dx = p.x - x;
		double dy = p.y - y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
