/*
 * Holds a geo item with a color and the clickable MapPOI it belongs to, all in final fields set
 * once by the constructor.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.geoitems.GeoPosItem;

public class MapPOICachePos {
	public final MapPOI clickablePOI;
	public final GeoPosItem item;
	public final int color;
	
	public MapPOICachePos(GeoPosItem item,
                          int color,
                          MapPOI clickablePOI) {
		this.item = item;
		this.color = color;
		this.clickablePOI = clickablePOI;
	}
}
