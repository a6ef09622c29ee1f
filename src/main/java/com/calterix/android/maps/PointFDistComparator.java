/*
 * Orders PointF values by ascending Euclidean distance from a centre fixed at construction.
 */
package com.calterix.android.maps;

import android.graphics.PointF;

import java.util.Comparator;

/**
 * Sorts points nearest to the centre first.
 */
class PointFDistComparator implements Comparator<PointF> {
	private final PointF centre;

	public PointFDistComparator(PointF centre) {
		this.centre = centre;
	}

	@Override
	public int compare(PointF a, PointF b) {
		// Equal distances compare as equal; with centre (0,0), (3,4) at distance 5 sorts before
		// (6,8) at distance 10.
		return Float.compare(PointF.length(a.x - centre.x, a.y - centre.y), PointF.length(b.x - centre.x, b.y - centre.y));
	}
}
