/*
 * Three tracking choices: none, position only, or position together with compass heading.
 */
package com.calterix.android.maps;

public enum MapTrackingMode {
	None, Position, PositionAndCompass
}
