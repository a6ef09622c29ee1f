/*
 * Converts density-independent pixels to screen pixels with the display density, which
 * applyResolution reads once; until that call every conversion returns 0.
 */
package com.calterix.android.maps;

import android.content.Context;

public class MapResolutionTools {

	private static float scaleFactor = 0;

	public static void applyResolution(Context context) {
		if (scaleFactor == 0) {
			scaleFactor = context.getResources().getDisplayMetrics().density;
		}
	}

	public static float transformDPToPixel(float dp) {
		return dp * scaleFactor;
	}

}
