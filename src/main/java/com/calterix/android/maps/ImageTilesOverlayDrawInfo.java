package com.calterix.android.maps;

import android.graphics.PointF;

/**
 * One tile to draw: its screen corners, its bitmap and its level of details.
 */
class ImageTilesOverlayDrawInfo {
	public PointF upperLeft, upperRight, lowerLeft, lowerRight, centre;
	public ImageTilesBitmapInfo bitmapInfo;
	public int levelOfDetails;
	public boolean mustDraw;
}
