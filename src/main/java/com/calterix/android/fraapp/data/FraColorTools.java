/*
 * Rebuilds an opaque color from the red, green and blue bytes of an int, dropping its alpha byte.
 */
package com.calterix.android.fraapp.data;

import android.graphics.Color;

public class FraColorTools
{
	public static int UIColorFromRGB(int color)
	{
		float red = (color & 0x00FF0000) >> 16;
		float green = (color & 0x0000FF00) >> 8;
		float blue = color & 0x000000FF;

		red = (float) (red / 255.0);
		green = (float) (green / 255.0);
		blue = (float) (blue / 255.0);

		return android.graphics.Color.rgb(((int) (255.0 * red)), ((int) (255.0 * green)), ((int) (255.0 * blue)));
	}
}
