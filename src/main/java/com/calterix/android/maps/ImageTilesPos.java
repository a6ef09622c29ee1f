package com.calterix.android.maps;

/**
 * Current position of tiles to draw
 */
class ImageTilesPos {
	// position of upper left and lower right tile that must be drawn
	// must be public to allow direct access
	public int tileX, tileY;
	public int levelOfDetails; 
		
	public ImageTilesPos(int tileX, int tileY, int levelOfDetails) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.levelOfDetails = levelOfDetails;	
	}
	
	public ImageTilesPos(ImageTilesPos p) {
		this.tileX = p.tileX;
		this.tileY = p.tileY;
		this.levelOfDetails = p.levelOfDetails;
	}
	
	/**
	 * Compares tileX, tileY and levelOfDetails. setPosition uses this to detect an unchanged
	 * position.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ImageTilesPos) {
			ImageTilesPos pos = (ImageTilesPos)o;
			if(tileX != pos.tileX) {
				return false;
			}
			if(tileY != pos.tileY) {
				return false;
			}
			if(levelOfDetails != pos.levelOfDetails) {
				return false;
			}
			return true;
		}
		return false;
	}
}
