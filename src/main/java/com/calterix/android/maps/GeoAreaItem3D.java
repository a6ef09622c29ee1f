package com.calterix.android.maps;

import android.graphics.Path;

/**
 * An area extruded for the 3D view: its screen points, wall and roof paths, colours and the
 * index it is sorted by for drawing.
 */
class GeoAreaItem3D {
	public GeoAreaItem geoAreaItem;
	public Map3DColor color;
	public Path[] pathSides;
	public Path pathTop;
	public float[] sourcePoints;
	public int sortIndex;
}
