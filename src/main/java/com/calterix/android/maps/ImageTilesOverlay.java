/*
 * Draws map tiles from three levels of detail onto a canvas, warping each tile bitmap onto its
 * projected screen quadrilateral. One shared instance owns an ImageTilesCache. draw starts the
 * cache threads and asks createTiles for candidate tiles at the current zoom level and the two
 * coarser ones. It then paints every loaded current-level tile, and paints coarser loaded tiles
 * only where they cover the centre of a current-level tile that has not loaded yet. onDetach stops
 * the cache threads and drops the shared instance, so the next getInstance builds a new one.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

class ImageTilesOverlay implements IImageTilesOverlay {

	
	/**
	 * Shared by every getInstance call until onDetach resets it to null.
	 */
	private static ImageTilesOverlay instance = null;
	private final ImageTilesCache tilesCache;

	private ImageTilesOverlay(MapView mapView) {
		this.tilesCache = new ImageTilesCache(mapView);
	}

	/**
	 * RectF.intersect returns true only when the rectangles overlap with non-zero width and
	 * height; it also shrinks the local screenRect to the overlap, which is then discarded.
	 */
	protected boolean isVisible(Canvas canvas, RectF surroundingRect) {
		RectF screenRect = new RectF(0, 0, canvas.getWidth(),
				canvas.getHeight());
		return screenRect.intersect(surroundingRect);
	}

	/**
	 * The mapView argument is used only when no instance exists; later calls return the existing
	 * overlay and its cache, whatever view they pass.
	 */
	public static ImageTilesOverlay getInstance(MapView mapView) {
		
		if(instance == null) {
			instance = new ImageTilesOverlay(mapView);
		}
		return instance;
	}

	
	/**
	 * Axis-aligned bounding box of the points; points must hold at least one element, since
	 * points[0] seeds all four edges.
	 */
	public RectF getSurroundingRect(PointF[] points) {
		float left, right, top, bottom;
		left = right = points[0].x;
		top = bottom = points[0].y;
		for (int i = 1; i < points.length; i++) {
			left = Math.min(left, points[i].x);
			right = Math.max(right, points[i].x);
			top = Math.min(top, points[i].y);
			bottom = Math.max(bottom, points[i].y);
		}
		return new RectF(left, top, right, bottom);
	}


	
	public ArrayList<ImageTilesOverlayDrawInfo> createTiles(Canvas canvas, MapView mapView,
			double angle, int levelOfDetails, RelProjection proj, boolean visible) {
		
		ArrayList<ImageTilesOverlayDrawInfo> imageTilesOverlays = new ArrayList<ImageTilesOverlayDrawInfo>();

		// Tiles per axis at this level, e.g. 4 at level 3; tile x covers relative x/tiles up to
		// (x+1)/tiles, so pos.x 0.6 gives column (int)2.4 = 2.
		double tiles = Math.pow(2.0, levelOfDetails - 1);
		RelPoint pos = proj.screenToRelPoint(mapView.getWidth() / 2, mapView
				.getHeight() / 2);
		// tile at screen centre
		int tileX = (int) (pos.x * tiles);
		int tileY = (int) (pos.y * tiles);


		
		// Candidates form an 11 by 11 block, five tiles on each side of the centre tile, before
		// the range and visibility checks.
		final int SIZE = 5;
		ArrayList<PointF> tilePointFs = new ArrayList<PointF>();
		
		for (int x = tileX - SIZE; x <= tileX + SIZE; x++) {
			for (int y = tileY - SIZE; y <= tileY + SIZE; y++) {
				tilePointFs.add(new PointF(x, y));
			}
		}
		
		//Sort the PointF on the distance from the centre point
		Collections.sort(tilePointFs, new PointFDistComparator(new PointF((float)tileX,(float)tileY)));

		for (PointF tilePoint : tilePointFs) {
			int x = (int) tilePoint.x;
			int y = (int) tilePoint.y;
			
			// Drops columns and rows outside 0..tiles-1, which the block reaches near the map
			// edges.
			if(x < 0 || y < 0) continue;
			if(x >= tiles || y >= tiles) continue;

			double left = (double) x / tiles;
			double top = (double) y / tiles;
			// Right and bottom edges reach 1/256 of a tile past the next tile's start, so
			// neighbouring quads overlap slightly; e.g. x 2 with 4 tiles gives left 0.5 and right
			// 0.7509765625.
			double right = (x + 1.0 + 1.0 / 256.0) / tiles;
			double bottom = (y + 1.0 + 1.0 / 256.0) / tiles;

			double cx = (x + 0.5) / tiles;
			double cy = (y + 0.5) / tiles;

			PointF upperLeft = proj.relPointToScreen(left,
					top);
			PointF upperRight = proj.relPointToScreen(right,
					top);
			PointF lowerRight = proj
					.relPointToScreen(right, bottom);
			PointF lowerLeft = proj
					.relPointToScreen(left, bottom);
			PointF centre = proj.relPointToScreen(cx,
					cy);

			PointF[] points = new PointF[4];
			points[0] = upperLeft;
			points[1] = upperRight;
			points[2] = lowerLeft;
			points[3] = lowerRight;

			RectF rect = getSurroundingRect(points);

			// skip tiles that aren't in screen
			if (!isVisible(canvas, rect))
				continue;

			// skip convex tiles
			if (GeoMath.isConvex(points)) {
				continue;
			}

			// Skip very small bitmap (no useful in detail)
			if (rect.width() < 20.0f || rect.height() < 20.0f) {
				continue;
			}

			// Passes the view's level and a distance of 0; a null result, or one without a bitmap,
			// stays in the list and is handled in draw.
			ImageTilesBitmapInfo bitmapInfo = tilesCache.getTile(
					levelOfDetails, x, y, mapView.getLevel(), 0);

			ImageTilesOverlayDrawInfo ov = new ImageTilesOverlayDrawInfo();
			ov.upperLeft = upperLeft;
			ov.upperRight = upperRight;
			ov.lowerLeft = lowerLeft;
			ov.lowerRight = lowerRight;
			ov.centre = centre;
			ov.bitmapInfo = bitmapInfo;
			ov.levelOfDetails = levelOfDetails;

			imageTilesOverlays.add(ov);
		}

		return imageTilesOverlays;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView,
			double angle, RelProjection proj) {
	
		tilesCache.startThreads();
		
		final int level = mapView.getZoomLevel();
		
		
		canvas.save();
		
		// Tells the cache which three levels of detail are still wanted, matching the levels
		// requested below.
		tilesCache.setValidLevelOfdetails(new int[]{level, level-1, level-2});

		ArrayList<ImageTilesOverlayDrawInfo> imageTilesOverlays = new ArrayList<ImageTilesOverlayDrawInfo>();
		
		// i runs 2, 1, 0, so the list holds the coarsest tiles first and the current level last;
		// drawing in list order lets finer tiles paint over coarser ones.
		for (int i = 2; i >= 0; i--) {
			boolean visible = i != 0;
			imageTilesOverlays.addAll(createTiles(canvas, mapView, angle, level-i, proj, visible));
		}
		
		//Only draw lower overlays if there does not exist a filled higher overlay
		ArrayList<PointF> pointsForLevel = new ArrayList<PointF>();
		for(ImageTilesOverlayDrawInfo ov : imageTilesOverlays) {
			if (ov.levelOfDetails == level) {
				// A current-level tile is drawn whenever its bitmap is loaded; the centre of each
				// missing one is recorded as a hole for coarser levels to fill.
				ov.mustDraw = ov.bitmapInfo != null && ov.bitmapInfo.bitmap != null;
				if(!ov.mustDraw) {
					pointsForLevel.add(ov.centre);
				}
			}
			
		}
		
		
	    // Checks level-1 before level-2, so a hole covered by a loaded level-1 tile is removed
	    // before level-2 is checked; the level-2 tile over that spot is drawn only if another hole
	    // remains inside it.
	    for (int i = 1; i < 3; i++) {

	    	for (ImageTilesOverlayDrawInfo ov : imageTilesOverlays) {
				if (ov.bitmapInfo != null && ov.bitmapInfo.bitmap != null) {
					if (ov.levelOfDetails == level - i) {
						ov.mustDraw = false;
						// Corners listed around the outline: upper left, upper right, lower right,
						// lower left.
						PointF[] points = new PointF[]{ov.upperLeft, ov.upperRight, ov.lowerRight, ov.lowerLeft};
						ArrayList<PointF> remove = new ArrayList<PointF>();
						for (PointF point : pointsForLevel) {
							if (GeoMath.isInsidePolygon(point, points) > 0)	{
								ov.mustDraw = true;
								remove.add(point);
							}
						}
						
						// Holes are removed after the scan, because removing inside the for-each
						// over pointsForLevel would throw ConcurrentModificationException.
						for(PointF p : remove) {
							pointsForLevel.remove(p);
						}
						
						
					}
					
				}
	
			}
	    }
		
		//Draw
		Paint appearance = new Paint();
		appearance.setAntiAlias(true);
		appearance.setFilterBitmap(true);
		
		for (ImageTilesOverlayDrawInfo ov : imageTilesOverlays) {
			boolean drawBitmap = ov.mustDraw;
			
		
			
			// Any exception while drawing one tile is swallowed, so the remaining tiles are still
			// drawn.
			try {
				if (drawBitmap) {
					float w = (float) ov.bitmapInfo.bitmap.getWidth();
					float h = (float) ov.bitmapInfo.bitmap.getHeight();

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
					dest[0] = ov.upperLeft.x;
					dest[1] = ov.upperLeft.y;
					dest[2] = ov.upperRight.x;
					dest[3] = ov.upperRight.y;
					dest[4] = ov.lowerRight.x;
					dest[5] = ov.lowerRight.y;
					dest[6] = ov.lowerLeft.x;
					dest[7] = ov.lowerLeft.y;

					Matrix m = new Matrix();
					// Maps the bitmap's four corners onto the tile's projected corners, so the
					// projection's rotation and perspective carry over to the image.
					m.setPolyToPoly(src, 0, dest, 0, 4);
					
					// A recycled bitmap throws if drawn, so it is skipped here; the tile threads
					// recycle under lockMaps, which the check and the drawing hold too.
					synchronized (tilesCache.lockMaps) {
					if(ov.bitmapInfo.bitmap.isRecycled()) {
						Log.w("ImageTilesOverlay", "Bitmap already recycled, not drawing!");
						continue;
					}
					canvas.drawBitmap(ov.bitmapInfo.bitmap, m, appearance);
					}

				}
			}
			catch(Exception e) {
			}
		}

		// Balances the canvas.save() made before the tiles were built.
		canvas.restore();

		// Redraw while some tiles have no bitmap info yet.
		if (!mapView.isAnimating()) {
			// A tile whose cache lookup returned null triggers another redraw, which repeats on
			// each draw until every listed tile has info.
			boolean redraw = false;
			for (ImageTilesOverlayDrawInfo ov : imageTilesOverlays) {
				ImageTilesBitmapInfo bitmapInfo = ov.bitmapInfo;
				if (bitmapInfo == null) {
					redraw = true;
				}
			}
			
			if(redraw) {
				mapView.redraw();
			}		
		}
		
		
		
	}


	@Override
	public void onDetach(MapView mapView) {
		tilesCache.shutdownThreads();
		// Clearing the instance makes the next getInstance create a fresh overlay and cache.
		instance = null;
	}


	@Override
	public void setOfflineMaps(OfflineMaps offlineTiles) {
		tilesCache.setOfflineMaps(offlineTiles);		
	}

}
