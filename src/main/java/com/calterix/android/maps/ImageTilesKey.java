/*
 * Identifies a tile by level of detail, x, y and building level, all folded into a name string
 * built once in the constructor. Equality, hashing and natural ordering all use only that string,
 * so the mutable sort field never affects them.
 */
package com.calterix.android.maps;

/**
 * Identifies a map tile
 * 
 *
 */
class ImageTilesKey implements Comparable<ImageTilesKey> {
	private final int levelOfDetails;
	private final int x;
	private final int y;
	private final int level;
	protected float sort;

	private final String asString;
	
	public ImageTilesKey(int levelOfDetails, int x, int y, int level) {
		this.levelOfDetails = levelOfDetails;
		this.x = x;
		this.y = y;
		this.level = level;
		this.asString = genTileName(levelOfDetails, x, y, level);
	}
	
	public int getLevelOfDetails() {
		return levelOfDetails;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getLevel() {
		return level;
	}
	
	private static String genTileName(int levelOfDetails, int x, int y, int level) {
		return "Tile"+ levelOfDetails +"_Meter_"+x+"_"+y + "_" + level;
	}
	
	@Override
	public int hashCode() {
		return asString.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageTilesKey) {
			ImageTilesKey key = (ImageTilesKey)o;
			return (this.asString.equals(key.asString));
		} else {
			// Any object that is not a key falls back to an identity check, which is always false
			// here.
			return super.equals(o);
		}
	}
	
	@Override
	public String toString() {
		return asString;
	}

	@Override
	public int compareTo(ImageTilesKey key) {
		// Ordering compares the names as text, not as numbers, so "Tile10_..." sorts before
		// "Tile2_..." because '1' comes before '2'.
		return asString.compareTo(key.asString);
	}
}
