/*
 * Keeps a square composite of dimension by dimension tiles, 256 pixels each, taken from one level
 * of detail, and draws it warped onto the screen. Two bitmaps are swapped. bitmap1 is the
 * composite that gets drawn, and bitmap2 is scratch where setPosition copies and rescales the old
 * content when the tile window moves or the view level changes. drawBitmap allocates both bitmaps
 * on first use, fills the cells of bitmap1 whose tiles the cache can now supply, and maps bitmap1
 * onto the projected corners of the window. cleanUp recycles both bitmaps, so the next drawBitmap
 * allocates them again.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stores a bitmap consisting of multiple tiles
 */
class ImageTilesOverlayBitmap {

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	
	/**
	 * Window corners in tile units; lowerRight is exclusive, so the window spans dimension tiles
	 * per axis at upperLeft's level of detail.
	 */
	private ImageTilesPos upperLeft = new ImageTilesPos(0, 0, 0);
	private ImageTilesPos lowerRight = new ImageTilesPos(0, 0, 0);
	private ImageTilesPos centre = new ImageTilesPos(0, 0, 0);
	
	/**
	 * View level the composite was built for; when it changes, setPosition dims the copied
	 * content.
	 */
	private int currentLevel = 0;

	private final int dimension;
	/**
	 * Indexed [row][column] relative to upperLeft; true once updateTilesForBitmap has drawn that
	 * cell's own tile.
	 */
	private final boolean[][] loaded;
	private final MapView mapView;
	private final ImageTilesCache tilesCache;

	/**
	 * Create a new ImageTilesOverlayBitmap
	 * @param dimension number of tiles horizontal and number of tiles vertical
	 * @param tilesCache ImageTilesCache providing the bitmaps that will be drawn in this image
	 */
	public ImageTilesOverlayBitmap(MapView mapView, ImageTilesCache tilesCache, int dimension) {

		//dimension must be even
		while (dimension % 2 != 0) {
			// Odd values grow by one, e.g. 5 becomes 6, so dimension / 2 splits the window evenly
			// around the centre corner.
			dimension++;
		}

		//Get as much space as possible
		System.gc();

		this.mapView = mapView;
		this.dimension = dimension;
		this.tilesCache = tilesCache;
		this.loaded = new boolean[dimension][dimension];

		for (int y = 0; y < dimension; y++) {
			for (int x = 0; x < dimension; x++) {
				loaded[y][x] = false;
			}
		}

	}

	/**
	 * Nulling the fields makes the next drawBitmap allocate new bitmaps and reset loaded.
	 */
	public void cleanUp() {
		if (bitmap1 != null) {
			bitmap1.recycle();
		}
		if (bitmap2 != null) {
			bitmap2.recycle();
		}
		bitmap1 = null;
		bitmap2 = null;
	}

	/**
	 * Rescales a tile position to upperLeft's level, doubling per finer level and halving as
	 * floats per coarser one; e.g. (3, 5) at level 4 becomes (12, 20) at level 6, and (3, 5) at
	 * level 7 becomes (1.5, 2.5) at level 6.
	 */
	public PointF toCoordSystem(ImageTilesPos pos) {
		PointF p = new PointF(pos.tileX, pos.tileY);

		int level = pos.levelOfDetails;

		while (level != upperLeft.levelOfDetails) {
			if (level < upperLeft.levelOfDetails) {
				level++;
				p.x = p.x * 2;
				p.y = p.y * 2;
			} else {
				level--;
				p.x = p.x / 2;
				p.y = p.y / 2;
			}
		}

		return p;
	}

	
	/**
	 * Set the position where this bitmap should be drawn
	 * @param proj
	 * @param levelOfDetails levelOfDetails of MapView
	 * @param level level of the MapView
	 */
	public void setPosition(RelProjection proj, int levelOfDetails, int level) {

		// tiles per axis one level below levelOfDetails - 1
		double tiles = Math.pow(2.0, levelOfDetails - 2);

		RelPoint relPos = proj.screenToRelPoint(mapView.getWidth() / 2, mapView.getHeight() / 2);
		// Rounds to the nearest tile corner at level levelOfDetails-1; e.g. relative x 0.3 at
		// levelOfDetails 5 gives 8 tiles and (int)2.9 = 2, so with dimension 4 the window runs
		// from column 0 to 4.
		int tileX = (int)(relPos.x * tiles + 0.5);
		int tileY = (int)(relPos.y * tiles + 0.5);

		ImageTilesPos newUpperLeft = new ImageTilesPos(tileX - dimension / 2, tileY
				- dimension / 2, levelOfDetails-1);
		ImageTilesPos newLowerRight = new ImageTilesPos(
				tileX + dimension / 2, tileY + dimension / 2, levelOfDetails-1);

		if (upperLeft.equals(newUpperLeft) && lowerRight.equals(newLowerRight) && level == currentLevel) {
			//Set same position again, nothing to do.
			return;
		}
		
		// bitmap2 must already exist, so drawBitmap has to run before the first setPosition.
		bitmap2.eraseColor(Color.TRANSPARENT);

		ImageTilesPos oldUpperLeft = upperLeft;
		ImageTilesPos oldLowerRight = lowerRight;

		// Set new position
		upperLeft = newUpperLeft;
		lowerRight = newLowerRight;

		this.centre = new ImageTilesPos(tileX, tileY, 0);
		
		// Every cell is marked unloaded, so the copied content is only a placeholder until
		// updateTilesForBitmap draws the real tiles over it.
		for (int y = 0; y < dimension; y++) {
			for (int x = 0; x < dimension; x++) {
				loaded[y][x] = false;

			}
		}

		Canvas canvas = new Canvas(bitmap2);

		// The old corners are expressed at the new level, offset from the new upper left and
		// scaled by 256 pixels per tile; e.g. moving the window one tile right at the same level
		// gives x1 = -1, so the old image lands 256 pixels further left.
		PointF point1 = toCoordSystem(oldUpperLeft);
		PointF point2 = toCoordSystem(oldLowerRight);

		Paint appearance = new Paint();
		appearance.setAntiAlias(true);
		appearance.setFilterBitmap(true);

		// Copy from old bitmap to new bitmap
		float x1 = point1.x - newUpperLeft.tileX;
		float x2 = point2.x - newUpperLeft.tileX;
		float y1 = point1.y - newUpperLeft.tileY;
		float y2 = point2.y - newUpperLeft.tileY;
		if (bitmap1 != null) { //No old bitmap if the position is set for the first time.
			canvas.drawBitmap(bitmap1, new Rect(0, 0, bitmap1.getWidth(),
				bitmap1.getHeight()), new Rect((int) (256.0f * x1),
				(int) (256.0f * y1), (int) (256.0f * x2),
				(int) (256.0f * y2)), appearance);
		}
		
		// When the view level changed, a white layer at alpha 180 dims the carried-over image.
		if(currentLevel != level) {
			appearance.setStyle(Paint.Style.FILL_AND_STROKE);
			appearance.setColor(Color.argb(180, 255, 255, 255));
			canvas.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight(), appearance);
		}
		
		currentLevel = level;

		// swap the bitmaps
		Bitmap newBitmap = bitmap2;
		// After the swap the new composite is bitmap1, and the old one becomes scratch for the
		// next move.
		bitmap2 = bitmap1;
		bitmap1 = newBitmap;
	}

	protected float distance(ImageTilesPos pos1, ImageTilesPos pos2) {
		float dx = pos1.tileX - pos2.tileX;
		float dy = pos1.tileY - pos2.tileY;
		// Squared distance; it orders tiles the same way as the true distance without needing a
		// square root.
		return dx * dx + dy * dy;
	}

	protected void updateTilesForBitmap()
	{

		// Limits the cache to this composite's single level of detail.
		tilesCache.setValidLevelOfdetails(new int[]{upperLeft.levelOfDetails});
		
		ArrayList<ImageTilesPos> positions = new ArrayList<ImageTilesPos>();

		for (int x = upperLeft.tileX; x < lowerRight.tileX; x++) {
			for (int y = upperLeft.tileY; y < lowerRight.tileY; y++) {
				positions.add(new ImageTilesPos(x, y, upperLeft.levelOfDetails));
			}
		}

		// The tiles nearest the centre come first, so they are requested and drawn before the
		// outer ones.
		Collections.sort(positions, new Comparator<ImageTilesPos>() {

			@Override
			public int compare(ImageTilesPos pos1, ImageTilesPos pos2) {
				float dist1 = distance(pos1, centre);
				float dist2 = distance(pos2, centre);

				return Float.compare(dist1, dist2);
			}

		});

		for (ImageTilesPos pos : positions) {

			int x = pos.tileX;
			int y = pos.tileY;

			int xPos = x - upperLeft.tileX;
			int yPos = y - upperLeft.tileY;

			if (loaded[yPos][xPos]) {
				continue;
			}
			

			float dist = distance(pos, centre);
			// The squared distance is passed to the cache with the position; a null result or a
			// missing bitmap leaves the cell unloaded for a later call.
			ImageTilesBitmapInfo bitmapInfo = tilesCache.getTile(upperLeft.levelOfDetails, x, y, currentLevel, dist);

			// Check if bitmap is loaded
			if (bitmapInfo != null && bitmapInfo.bitmap != null) {

				Paint paint = new Paint();

				Canvas canvas = new Canvas(bitmap1);
				Bitmap patternBitmap = bitmapInfo.bitmap;
				// Cell (xPos, yPos) starts at 256 pixels times its index, matching the 256-pixel
				// cells the buffers are sized for.
				canvas.drawBitmap(patternBitmap, 256 * xPos, 256 * yPos, paint);

				// The same key and distance used to fetch the tile are passed to cleanTile once it
				// is copied into the composite.
				tilesCache.cleanTile(upperLeft.levelOfDetails, x, y, currentLevel, dist);
				
				loaded[yPos][xPos] = true;
			}
		}
		
		mapView.isAnimating();
	}

	
	/**
	 * Draw this bitmap in the canvas
	 * @param canvas
	 * @param proj
	 */
	public void drawBitmap(Canvas canvas, RelProjection proj) {

		// Allocates both buffers on first use or after cleanUp, dimension*256 pixels square; e.g.
		// 6 tiles per side give 1536 by 1536.
		if (bitmap1 == null) {
			if (useLowerImageQuality()) {
				bitmap1 = Bitmap.createBitmap(dimension *256, dimension * 256,
						Bitmap.Config.ARGB_4444);
			} else {
				bitmap1 = Bitmap.createBitmap(dimension * 256, dimension * 256,
						Bitmap.Config.ARGB_8888);
			}
			bitmap1.eraseColor(Color.TRANSPARENT);
			
			
			if (useLowerImageQuality()) {
				bitmap2 = Bitmap.createBitmap(dimension *256, dimension * 256,
						Bitmap.Config.ARGB_4444);
			} else {
				bitmap2 = Bitmap.createBitmap(dimension * 256, dimension * 256,
						Bitmap.Config.ARGB_8888);
			}
			bitmap2.eraseColor(Color.TRANSPARENT);

			for (int y = 0; y < dimension; y++) {
				for (int x = 0; x < dimension; x++) {
					loaded[y][x] = false;

				}
			}
		}

		updateTilesForBitmap();

		// Uses the same tiles-per-axis rule as the overlay's createTiles, so the window's corners
		// map to the same relative positions as individual tiles.
		double tiles = Math.pow(2.0, upperLeft.levelOfDetails - 1);
		
		double left = (double) upperLeft.tileX / tiles;
		double top = (double) upperLeft.tileY / tiles;
		double right = (double) lowerRight.tileX / tiles;
		double bottom = (double) lowerRight.tileY / tiles;

		PointF upperLeftPoint = proj.relPointToScreen(left, top);
		PointF upperRightPoint = proj.relPointToScreen(right, top);
		PointF lowerLeftPoint = proj.relPointToScreen(left, bottom);
		PointF lowerRightPoint = proj.relPointToScreen(right, bottom);


		float w = (float) bitmap1.getWidth();
		float h = (float) bitmap1.getHeight();

		float src[] = new float[8];
		src[0] = 0.0f;
		src[1] = 0.0f;
		src[2] = w;
		src[3] = 0.0f;
		src[4] = w;
		src[5] = h;
		src[6] = 0.0f;
		src[7] = h;

		float dest[] = new float[8];
		dest[0] = upperLeftPoint.x;
		dest[1] = upperLeftPoint.y;
		dest[2] = upperRightPoint.x;
		dest[3] = upperRightPoint.y;
		dest[4] = lowerRightPoint.x;
		dest[5] = lowerRightPoint.y;
		dest[6] = lowerLeftPoint.x;
		dest[7] = lowerLeftPoint.y;

		Matrix m = new Matrix();
		// Maps the whole composite onto the quadrilateral formed by the projected window corners.
		m.setPolyToPoly(src, 0, dest, 0, 4);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap1, m, paint);

	}

	/**
	 * Returns false, so both buffers are created as ARGB_8888.
	 */
	public boolean useLowerImageQuality() {
		return false;
	}
}
