/*
 * Holds a cached item's kind, geo item, optional image and clickability, all fixed at
 * construction, plus the mutable posColor, showPosition and showText fields, which start at 0 and
 * false.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;

/**
 * An item the POI overlay laid out once and redraws from the cache.
 */
class POIOverlayCachedItem {
	public final POIOverlayCachedItemKind kind;
	public final GeoItem geoItem;
	public final Bitmap image;
	public final boolean clickable;
	public int posColor;
	public boolean showPosition;
	public boolean showText;

	/**
	 * Shorthand for an item with no image that cannot be clicked.
	 */
	public POIOverlayCachedItem(POIOverlayCachedItemKind kind, GeoItem geoItem) {
		this(kind, geoItem, null, false);
	}

	public POIOverlayCachedItem(POIOverlayCachedItemKind kind, GeoItem geoItem, Bitmap image, boolean clickable) {
		this.kind = kind;
		this.geoItem = geoItem;
		this.image = image;
		this.clickable = clickable;
	}
}
