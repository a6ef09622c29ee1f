/*
 * Holds one floor row: map level, label, and P1 and P2 overlay levels.
 */
package com.calterix.android.fraapp.map;

public class MapLevelItem {
	public String label;
	public int level;
	public int levelOfP1;
	public int levelOfP2;
}
