/*
 * Holds, in final fields, a positioned item with its bitmap and size; the drawer uses width as
 * half the side of the drawn square.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Bitmap;

import com.calterix.android.geoitems.GeoPosItem;

public class MapPOICacheImage
{
	public final GeoPosItem item;
	public final Bitmap image;
	public final float width;

	public MapPOICacheImage(GeoPosItem item, Bitmap image, float width)
	{
		this.item = item;
		this.image = image;
		this.width = width;
	}
}
