/*
 * An immutable pair of a level number and its display name, both fixed at construction.
 */
package com.calterix.android.maps;

public class MapLevel {
	private final int level;
	private final String name;

	public MapLevel(int level, String name) {
		this.level = level;
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}
}
