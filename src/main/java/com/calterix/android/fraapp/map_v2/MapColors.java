/*
 * Opaque ARGB colour constants, one per POI category name, built with Color.argb. All of them use
 * alpha 255, so none is translucent.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Color;

public class MapColors
{
	public static final int SBBPraxen = Color.argb(255, 146, 141, 143);
	public static final int SBBService = Color.argb(255, 0, 165, 122);
	public static final int Restaurant = Color.argb(255, 245, 157, 81);
	public static final int Service = Color.argb(255, 156, 92, 160);
	public static final int Shop = Color.argb(255, 233, 71, 147);
	public static final int Default = Color.argb(255, 181, 187, 195);
}
