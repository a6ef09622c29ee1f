package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.os.SystemClock;

/**
 * A loaded tile bitmap (or null when the tile has none), its size in bytes and the time it was
 * last asked for.
 */
class ImageTilesBitmapInfo {
	public final Bitmap bitmap;
	public final int size;
	public long timestamp = SystemClock.elapsedRealtime();

	public ImageTilesBitmapInfo(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.size = bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
	}
}
