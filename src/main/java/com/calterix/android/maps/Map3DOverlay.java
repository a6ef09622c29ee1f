/*
 * Extrudes map areas on the current level into 3D blocks. A GeoItemProvider loads area items for
 * the visible region, and each item becomes one side quad per polygon edge plus a top polygon
 * raised by height3D screen pixels. onDrawGround runs first in each frame: it recomputes the
 * height, rebuilds the cache on a full draw, and on a fast draw reuses cached paths through a
 * fixed-point transform matrix or by remapping cached screen points. onDrawWalls and onDrawTop
 * then paint sides and tops in cache order, which is sorted by each area's lower-right screen
 * corner.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.UUID;

class Map3DOverlay extends Overlay implements IGeoItemProviderCallback,
		IOverlay3D {

	/**
	 * Parsed colours are kept per item UID for the overlay's lifetime, so the colour properties
	 * are parsed only when an item first appears.
	 */
	private final TreeMap<UUID, Map3DColor> colorsByObjectUID = new TreeMap<UUID, Map3DColor>();
	
	private final MapView mapView;
	private final GeoItemProvider geoItemProvider;

	/**
	 * The cache is replaced as a whole when rebuilt or cleared, and both draw methods read
	 * whichever instance is current.
	 */
	private Map3DCache cache = new Map3DCache();
	/**
	 * Zero forces a rebuild on the next full draw, which is why onDrawGround resets it when 3D is
	 * switched off.
	 */
	private int lastViewHash = 0;
	
	private float scale3D = 1.0f;
	/**
	 * Overwritten on every onDrawGround from Map3DTools.getHeight3D and scale3D.
	 */
	private float height3D = 20.0f;
	
	//###########################

	public Map3DOverlay(MapView mapView) {
		// The provider calls OnLoaded on this overlay when items arrive.
		this.geoItemProvider = new GeoItemProvider(mapView, "3DAREAS",
				new int[] { 14 }, this);
		this.mapView = mapView;
	}

	// #########################

	protected int parseColor(String colorString) {
		if (colorString == null)
			return 0;

		String[] arr = colorString.split(";");
		if (arr.length != 4)
			return 0;

		return Color.argb(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]),
				Integer.parseInt(arr[2]), Integer.parseInt(arr[3]));
	}

	// #########################

	@Override
	public void onDetach(MapView mapView) {
		geoItemProvider.stop();
	}

	// #########################

	protected void relodGeoItems(Canvas canvas) {
		// No request is made while the map animates, so the region is fetched only once the view
		// has settled.
		if (mapView.isAnimating())
			return;

		Projection proj = mapView.getProjection();
		// The screen corners converted to coordinates, together with the zoom level, bound the
		// request.
		GeoPoint topLeft = proj.fromPixels(0, 0);
		GeoPoint bottomRight = proj.fromPixels(canvas.getWidth(),
				canvas.getHeight());

		geoItemProvider.start(mapView.getZoomLevel(), topLeft.getLatitude(),
				topLeft.getLongitude(), bottomRight.getLatitude(),
				bottomRight.getLongitude());
	}

	// #########################

	@Override
	public void OnLoaded(ArrayList<GeoItem> items) {
		// Items are not stored here; the redraw makes the next frame read them from the provider,
		// and their count is part of the view hash, which triggers a rebuild.
		mapView.redraw();
	}

	@Override
	public void OnCancel() {

	}

	@Override
	public void OnError() {

	}

	// #########################

	public int getViewHash(RelProjection proj) {
		// Any change in projection, extrusion height, level or loaded item count yields a new hash
		// and so a rebuild in createCachedItems.
		int result = HashTools.GetHash(new Object[] {
				proj.getProjectionHash(), height3D, mapView.getLevel(),
				geoItemProvider.getGeoItems().size(), });

		return result;
	}

	// #########################

	protected RelRect getCurrentClipAsRelRect(RelProjection proj) {
		// Maps the view's corners from screen to relative coordinates to form the visible
		// rectangle.
		RelPoint topLeft = proj.screenToRelPoint(0, 0);
		RelPoint bottomRight = proj
				.screenToRelPoint(mapView.getWidth(), mapView.getHeight());

		RelRect result = new RelRect();
		result.left = topLeft.x;
		result.top = topLeft.y;
		result.right = bottomRight.x;
		result.bottom = bottomRight.y;

		return result;
	}

	// #########################

	protected void udapteCachedItems(RelProjection proj) {

		int currentViewHash = getViewHash(proj);
		// This method never stores the hash; only createCachedItems advances lastViewHash.
		if (lastViewHash == currentViewHash) {
			return;
		}

		Matrix mtx = cache.getTransMatrixForFixedPoints();
		// Without a matrix the existing paths are left as they are.
		if (mtx == null) {
			return;
		}

		for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
			float[] points = item.sourcePoints;
			int length = points.length;

			float[] screenPoints = new float[length];
			// Paths are rebuilt from the mapped points rather than by transforming the canvas, so
			// the height offset subtracted below is applied after the transform and stays vertical
			// on screen.
			mtx.mapPoints(screenPoints, points);
			length = screenPoints.length;

			for (int i = 0; i < length; i += 2) {
				float x1 = screenPoints[i + 0];
				float y1 = screenPoints[i + 1];
				// The modulo wraps the last vertex back to the first: with three vertices (length
				// 6), i = 4 pairs points 4,5 with 0,1.
				float x2 = screenPoints[(i + 2) % length];
				float y2 = screenPoints[(i + 3) % length];

				Path path = item.pathSides[i / 2];
				path.reset();
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
				// Each side is the base edge followed by the same edge moved height3D pixels up
				// (smaller y).
				path.lineTo(x2, y2 - height3D);
				path.lineTo(x1, y1 - height3D);
				path.close();
			}

			item.pathTop.reset();

			float x = screenPoints[0];
			float y = screenPoints[1];
			// The top is the whole footprint shifted up by height3D.
			item.pathTop.moveTo(x, y - height3D);

			for (int i = 2; i < length; i += 2) {
				float _x = screenPoints[i + 0];
				float _y = screenPoints[i + 1];

				item.pathTop.lineTo(_x, _y - height3D);
			}

			item.pathTop.close();
		}

	}

	// #########################

	protected void createCachedItems(MapView map, RelProjection proj) {

		int currentViewHash = getViewHash(proj);
		if (lastViewHash == currentViewHash) {
			return;
		}
		
		// The hash is stored before building, so the same view is not rebuilt again.
		lastViewHash = currentViewHash;
		
		Map3DCache newCache = new Map3DCache();
		// The fixed points record the current projection so that fast draws can derive a matrix
		// from them.
		newCache.createFixedPoints(proj);
		// Scale and rotation are recorded so onDrawGround can detect a zoom or rotation since this
		// build.
		newCache.scaleFactor = map.scale;
		newCache.rotateFactor = map.rotationInDegrees;

		ArrayList<GeoItem> items = geoItemProvider.getGeoItems();

		int level = map.getLevel();
		int mapWidth = mapView.getWidth();
		RectF mapRect = new RectF(0, 0, map.getWidth(), map.getHeight());

		for (GeoItem item : items) {
			// Only area items on the map's current level are extruded.
			if (!(item instanceof GeoAreaItem)) continue;

			GeoAreaItem areaItem = (GeoAreaItem) item;
			if (areaItem.getLevel() != level) continue;


			// The colour is resolved once per UID; parseColor turns a null property into 0.
			Map3DColor color = colorsByObjectUID.get(item.getUid());
			if (color == null) {
				String colorStroke = item.getProperty("STROKE3D");
				String colorTop = item.getProperty("TOP3D");
				String colorSide = item.getProperty("SIDE3D");

				color = new Map3DColor(parseColor(colorStroke),
						parseColor(colorSide), parseColor(colorTop));

				colorsByObjectUID.put(item.getUid(), color);
			}		


			float[] points = proj.relPointsToScreenPoints(areaItem.getRelPoints());
			RectF areaScreenRect = GeoMath.createSurroundingRect(points);
			
			// Areas whose screen bounding box misses the view are skipped.
			if (!RectF.intersects(areaScreenRect, mapRect)) continue;

			
			// Points are interleaved x,y, so there is one vertex, and one side path, per pair.
			int pathCount = points.length / 2;				
			int length = points.length;

			GeoAreaItem3D area3D = new GeoAreaItem3D();
			area3D.geoAreaItem = areaItem;
			area3D.color = color;
			area3D.pathSides = new Path[pathCount];
			// Build-time screen points kept for remapping in udapteCachedItems.
			area3D.sourcePoints = points;

			for (int i = 0; i < length; i += 2) {
				float x1 = points[i + 0];
				float y1 = points[i + 1];				
				float x2 = points[(i + 2) % length];
				float y2 = points[(i + 3) % length];

				Path path = new Path();
				path.moveTo(x1, y1);
				path.lineTo(x2, y2);
				path.lineTo(x2, y2 - height3D);
				path.lineTo(x1, y1 - height3D);
				path.close();

				area3D.pathSides[i / 2] = path;
			}

			// Orders first by bottom edge, then by right edge: with mapWidth 1080, bottom 500 and
			// right 300 the index is 540300.
			area3D.sortIndex = (int)(areaScreenRect.bottom * mapWidth + areaScreenRect.right);
			area3D.pathTop = new Path();

			float x = points[0];
			float y = points[1];
			area3D.pathTop.moveTo(x, y - height3D);

			for (int i = 2; i < length; i += 2) {
				float _x = points[i + 0];
				float _y = points[i + 1];

				area3D.pathTop.lineTo(_x, _y - height3D);
			}

			area3D.pathTop.close();

			newCache.cachedGeoAreaItem3Ds.add(area3D);
		}

		// Sorted ascending and built in a separate cache that is swapped in at the end, so drawing
		// never sees a partial list.
		Collections.sort(newCache.cachedGeoAreaItem3Ds,	new SortIndexComparator());		
		cache = newCache;
	}

	// #########################

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		relodGeoItems(canvas);
	}

	// #########################

	@Override
	public void onDrawGround(Canvas canvas, MapView mapView, boolean fastDraw) {
		height3D = Map3DTools.getHeight3D(mapView, scale3D);
		// Heights under one pixel clear the cache, so nothing 3D is drawn.
		if (height3D < 1.0f) {
			cache = new Map3DCache();
			return;
		}
		
		if (fastDraw == false) {
			relodGeoItems(canvas);
		}

		// Turning 3D off clears the cache and the hash so that turning it on again forces a
		// rebuild.
		if (mapView.isUse3D() == false) {
			cache = new Map3DCache();
			lastViewHash = 0;
			return;
		}


		if (fastDraw == false) {
			createCachedItems(mapView, mapView.getRelProjection());
		} else {
			RelProjection relProjection = mapView.getRelProjection();

			// A fast draw computes the matrix from the stored fixed points to the current
			// projection.
			cache.createTransMatrixForFixedPoints(relProjection);

			// A rotation or perspective gesture, or a scale or rotation differing from the build
			// values, blocks the canvas matrix and the paths are remapped instead; otherwise the
			// draw methods apply the matrix to the canvas.
			final boolean isZoomOrRotateing = mapView.mouseCurrentRotationAngle != 0
					|| mapView.mouseCurrentPerspectiveValue != 0
					|| mapView.scale != cache.scaleFactor
					|| mapView.rotationInDegrees != cache.rotateFactor;

			if (isZoomOrRotateing) {
				cache.setBlockMatrixForFixedPoints(true);
				udapteCachedItems(relProjection);
			}
		}

	}

	// #########################

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {

	}

	// #########################

	@Override
	public void onDrawWalls(Canvas canvas, MapView mapView, boolean fastDraw) {
		canvas.save();

		// When blocked, the paths are already in current screen space, so the matrix must not be
		// applied twice.
		if (cache.isBlockMatrixForFixedPoints() == false
				&& cache.getTransMatrixForFixedPoints() != null) {
			canvas.concat(cache.getTransMatrixForFixedPoints());
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// All sides are drawn here before any tops, which onDrawTop paints afterwards.
		for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
			for (Path path : item.pathSides) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(item.color.side);
				canvas.drawPath(path, paint);
				
				// Side outlines are skipped on fast draws; tops always get one.
				if (fastDraw == false) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1f);
					paint.setColor(item.color.stroke);
					canvas.drawPath(path, paint);
				}
			}
		}

		canvas.restore();
	}

	// #########################

	@Override
	public void onDrawTop(Canvas canvas, MapView mapView, boolean fastDraw) {
		canvas.save();

		if (cache.isBlockMatrixForFixedPoints() == false
				&& cache.getTransMatrixForFixedPoints() != null) {
			canvas.concat(cache.getTransMatrixForFixedPoints());
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		for (GeoAreaItem3D item : cache.cachedGeoAreaItem3Ds) {
			paint.setStrokeWidth(1f);
			paint.setAntiAlias(true);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(item.color.top);
			canvas.drawPath(item.pathTop, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(item.color.stroke);
			canvas.drawPath(item.pathTop, paint);
		}

		canvas.restore();
	}

	// #########################

	@Override
	public boolean isTopMost() {
		return false;
	}

	// #########################

	@Override
	public void setScale3D(float scale) {
		this.scale3D = scale;
	}

	// #########################

	private class SortIndexComparator implements Comparator<GeoAreaItem3D> {

		@Override
		public int compare(GeoAreaItem3D lhs, GeoAreaItem3D rhs) {
			// Ascending by sortIndex.
			return lhs.sortIndex - rhs.sortIndex;
		}

	}
	
	// #########################

	@Override
	public String getLayerName() {		
		return "Map3DOverlay";
	}		
	
}
