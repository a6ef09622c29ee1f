/*
 * Plain holder pairing a text with an image identifier.
 */
package com.calterix.android.fraapp.route_v2.data;

public class SkylineInfo {
	public String text;
	public String imageID;
}
