/*
 * Converts density-independent pixels to screen pixels using the display density, which is cached
 * once in a static field.
 */
package com.calterix.android.fraapp.map;

import android.content.Context;
import android.util.DisplayMetrics;

public class MapResolutionTools {
	
	/**
	 * Zero means the density has not been read yet; until applyResolution runs, every conversion
	 * returns 0.
	 */
	private static float scaleFactor = 0;

	public static void applyResolution(Context context)
	{		
		// Only the first call reads the density; later calls keep the cached value.
		if(scaleFactor == 0)
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			MapResolutionTools.scaleFactor = metrics.density;
		}
	}
	
	public static float transformDPToPixel(float value)
	{
		// Example: density 2 turns 57 dp into 114 px.
		return MapResolutionTools.scaleFactor*value;
	}
}
