/*
 * Mutable public fields with defaults: no route filtering, a blue route, a red highlight, and both
 * the destination flag and floor changes drawn.
 */
package com.calterix.android.maps;

import android.graphics.Color;

/**
 * How the map view draws routes.
 */
public class MapDrawOptions {
	public boolean filterRoute = false;
	public int routeColor = Color.BLUE;
	public int routeHightlightedColor = Color.RED;
	public boolean routeDrawDestFlag = true;
	public boolean routeDrawFloorChanges = true;
}
