/*
 * Bundles a geo item with a text string, its font size, its width and an orientation value, all in
 * final fields set once by the constructor.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.geoitems.GeoPosItem;

public class MapPOICacheText {
	public final GeoPosItem item;
	public final String text;
	public final float fontSize;
	public final float width;
	public final MapPOICacheTextOrientation orientation;
	
	/**
	 * The parameter order is orientation, width, then fontSize, which differs from the field
	 * order, so callers must pass them in this order.
	 */
	public MapPOICacheText(GeoPosItem item,
                           String text,
                           MapPOICacheTextOrientation orientation,
                           float width,
                           float fontSize) {
		this.item = item;
		this.text = text;
		this.width = width;
		this.fontSize = fontSize;
		this.orientation = orientation;
	}
}
