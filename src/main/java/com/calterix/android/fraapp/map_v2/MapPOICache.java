/*
 * Holds the per-frame lists read by MapPOICacheDrawer: position squares, bitmaps and text labels.
 * All three start as empty lists.
 */
package com.calterix.android.fraapp.map_v2;

import java.util.ArrayList;

public class MapPOICache 
{
	public ArrayList<MapPOICacheImage> images;
	public ArrayList<MapPOICacheText> textCollection;
	public ArrayList<MapPOICachePos> posCollection;

	public MapPOICache()
	{
		this.images = new ArrayList<MapPOICacheImage>();
		this.textCollection = new ArrayList<MapPOICacheText>();
		this.posCollection = new ArrayList<MapPOICachePos>();
	}
}
