/*
 * Bundles three final int values, stroke, side and top, each set once at construction.
 */
package com.calterix.android.maps;

class Map3DColor {
	public final int stroke;
	public final int side;
	public final int top;

	public Map3DColor(int stroke, int side, int top) {
		this.stroke = stroke;
		this.side = side;
		this.top = top;
	}
}
