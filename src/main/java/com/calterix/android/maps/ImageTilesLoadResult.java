package com.calterix.android.maps;

/** 
 * Result for loading a map tile
 * 
 *
 */
class ImageTilesLoadResult {
	public ImageTilesKey key;
	/**
	 * The loaded Bitmap, or null when nothing could be loaded.
	 */
	public Object obj;
	
	public ImageTilesLoadResult(ImageTilesKey key, Object obj) {
		this.key = key;
		this.obj = obj;
	}
}
