/*
 * Gives the four orientation values a MapPOICacheText can carry.
 */
package com.calterix.android.fraapp.map_v2;

public enum MapPOICacheTextOrientation {
	Bottom, Right, Left, Top
}
