package com.calterix.android.maps;

import android.graphics.Canvas;

/**
 * An overlay drawn in the three passes of the 3D view: ground, walls, top.
 */
public interface IOverlay3D {
	boolean isTopMost();

	void onDrawGround(Canvas c, MapView mapView, boolean shadow);

	void onDrawWalls(Canvas c, MapView mapView, boolean shadow);

	void onDrawTop(Canvas c, MapView mapView, boolean shadow);

	void setScale3D(float scale);
}
