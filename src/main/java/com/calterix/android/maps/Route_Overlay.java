package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The Route_Overlay class is in charge of drawing route overlays.
 * It implements the 3D drawing functionality.
 */
class Route_Overlay extends Overlay implements IOverlay3D, IOccupiedAreas {
	/**
	 * Held by reference, not copied. While null, drawWay draws nothing and returns early.
	 */
	private ArrayList<Route_Point> wayPoints;
	private ArrayList<Route_Point> highlightedWayPoints;
	private final MapDrawOptions mapDrawOptions;

	/**
	 * Creates an empty Route overlay.
	 * 
	 * @param mapView
	 *            The {@link MapView} to which this view is added.
	 */
	public Route_Overlay(MapView mapView) {
		this.mapDrawOptions = mapView.drawOptions;
	}

	/**
	 * Sets the waypoints for the route that will be drawn.
	 * 
	 * @param wayPoints
	 *            The waypoints of the route to draw.
	 */
	public void setWayPoints(ArrayList<Route_Point> wayPoints) {
		this.wayPoints = wayPoints;
	}

	/**
	 * Sets the waypoints that are drawn highlighted.
	 * 
	 * @param highlightedWayPoints
	 *            The waypoints of the route that will be highlighted
	 */
	public void setHighlightedWayPoints(
			ArrayList<Route_Point> highlightedWayPoints) {
		this.highlightedWayPoints = highlightedWayPoints;
	}

	/**
	 * Gets the waypoints for the route that is drawn in this overlay.
	 * 
	 * @return The route waypoints.
	 */
	public ArrayList<Route_Point> getWayPoints() {
		return wayPoints;
	}

	/**
	 * Yields two thirds of the dp-to-pixel value of the given size. This is the same "/ 1.5f"
	 * scaling used for the line widths below.
	 */
	protected float toPixel(float pixel) {
		return MapResolutionTools.transformDPToPixel(pixel) / 1.5f;
	}

	/**
	 * Draws a floor change.
	 * 
	 * @param mapView
	 *            The {@link MapView} the drawing takes place.
	 * @param canvas
	 *            The canvas to draw on.
	 * @param pointsVector
	 *            The points of the line whose last point marks the floor
	 *            change.
	 * @param dist
	 *            The width of the route line in pixels.
	 */
	protected void drawFloorChange(MapView mapView, Canvas canvas,
			ArrayList<PointF> pointsVector, double dist) {
		// Only the last point is used, so the list must not be empty.
		PointF p = pointsVector.get(pointsVector.size() - 1);
		canvas.save();
		Bitmap bitmap = ResourceBitmaps.getInstance(mapView)
				.getBitmapRouteStairs();
		Rect sourceImageRect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		float zoomfactor = 4;
		// The icon is a square of side dist * 4 centred on p. For example, dist 10 gives a 40 px
		// square.
		float r = (float) (dist * zoomfactor) / 2;
		RectF rectDst = new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, sourceImageRect, rectDst, paint);
		// occupiedAreas must be set through setOccupiedAreas before any icon is drawn, because it
		// is dereferenced here.
		occupiedAreas.exclude(rectDst);
		canvas.restore();
	}

	/**
	 * Draws the destination flag marker of the route.
	 * 
	 * @param mapView
	 *            The {@link MapView} the drawing takes place.
	 * @param canvas
	 *            The canvas to draw on.
	 * @param p
	 *            The point where the flag should be positioned.
	 * @param dist
	 *            The width of the route line in pixels.
	 */
	protected void drawFlag(MapView mapView, Canvas canvas, PointF p,
			double dist) {
		// The point is projected by hand because the canvas restore below removes the perspective
		// matrix that drawWay concatenated.
		p = GeoMath.transform(mapView.getPerspectiveMatrix(), p);
		Bitmap bitmap = ResourceBitmaps.getInstance(mapView)
				.getBitmapRouteFlag();
		float zoomfactor = 10;
		// The flag is r wide and r tall, with its bottom centre at p. For example, dist 15 gives a
		// 150 px flag, shifted 10 px right by the r / 15 offsets.
		float r = (float) (dist * zoomfactor);
		Rect sourceImageRect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		RectF rectDst = new RectF(p.x - r / 2, p.y - r,
				p.x + r / 2, p.y);
		// Pops drawWay's perspective save so the flag is drawn upright in screen space. The save
		// that follows keeps drawWay's final restore balanced.
		canvas.restore();
		canvas.save();
		rectDst.left += (r / 15);
		rectDst.right += r / 15;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, sourceImageRect, rectDst, paint);
		occupiedAreas.exclude(rectDst);
		// Reapplies the perspective for anything drawWay draws after the flag.
		canvas.concat(mapView.getPerspectiveMatrix());
	}

	/**
	 * Draws a floor change at the currently drawn route.
	 * 
	 * @param mapView
	 *            The {@link MapView} the drawing takes place.
	 * @param canvas
	 *            The canvas to draw on.
	 * @param p
	 *            The point where the floor change should begin.
	 */
	protected void drawFloorChange(MapView mapView, Canvas canvas, PointF p) {
		// Same width formula as drawWayPart, so the stairs icon matches the line width: at least
		// 5, scaled by dp / 1.5, capped at 15 px.
		float dist = (float) getDistanceInPixels(mapView, 2, 5);
		dist = MapResolutionTools.transformDPToPixel(dist / 1.5f);
		float maxDist = 15;
		if (dist > maxDist)
			dist = maxDist;
		ArrayList<PointF> pointsVector = new ArrayList<PointF>();
		pointsVector.add(p);
		drawFloorChange(mapView, canvas, pointsVector, dist);
	}

	/**
	 * Draws a part of the route.
	 * 
	 * @param mapView
	 *            The {@link MapView} the drawing takes place.
	 * @param canvas
	 *            The canvas to draw on.
	 * @param orgPoints
	 *            The original points to be draw.
	 * @param customColor
	 *            The color of the route border.
	 * @param routeColor
	 *            The route color itself.
	 * @param showFlag
	 *            Shows a flag at the end of the route.
	 */
	protected void drawWayPart(MapView mapView, Canvas canvas,
			ArrayList<PointF> orgPoints, int customColor, int routeColor,
			boolean showFlag) {
		ArrayList<PointF> points = orgPoints;
		if (mapView.drawOptions.filterRoute)
			points = GeoMath.filter(orgPoints);

		float dist = (float) getDistanceInPixels(mapView, 2, 5);
		dist = MapResolutionTools.transformDPToPixel(dist / 1.5f);

		float maxDist = 15;
		if (dist > maxDist)
			dist = maxDist;

		// Checked after filtering. A run of fewer than two points draws nothing, not even a flag
		// or a floor change icon.
		if (points.size() < 2)
			return;
		PointF pOld = points.get(0);
		PointF pNew = points.get(points.size() - 1);
		// End dots have a half-size of 1.1 * dist. For example, dist 10 gives a 22 px dot on a 10
		// px line.
		float dist2 = 1.1f * dist;
		RectF rectStart = new RectF(pOld.x - dist2, pOld.y - dist2, pOld.x
				+ dist2, pOld.y + dist2);
		RectF rectDest = new RectF(pNew.x - dist2, pNew.y - dist2, pNew.x
				+ dist2, pNew.y + dist2);
		// prepare drawing
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		paint.setStyle(Paint.Style.STROKE);
		// The border pass is wider than the route pass and must come first. The route colour is
		// then drawn over it at width dist, leaving only an edge of customColor.
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(dist + 2) / 1.5f);
		paint.setColor(customColor);
		for (int i = 0; i < points.size() - 1; i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y,
					points.get(i + 1).x, points.get(i + 1).y, paint);
		}

		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		paint.setColor(customColor);
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		// With STROKE style this is only a thin ring around the start. The FILL pass below covers
		// its interior.
		canvas.drawArc(rectStart, 0, 360, true, paint);

		paint.setStrokeWidth(dist);
		paint.setColor(routeColor);
		for (int i = 0; i < points.size() - 1; i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y,
					points.get(i + 1).x, points.get(i + 1).y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(routeColor);
		canvas.drawArc(rectStart, 0, 360, true, paint);
		// showFlag is true only for the last run on the current level. Earlier runs end where the
		// route leaves the level, so they get a floor change icon at their last point instead.
		if (showFlag) {
			canvas.drawArc(rectDest, 0, 360, true, paint);

			if (mapDrawOptions.routeDrawDestFlag)
				drawFlag(mapView, canvas, points.get(points.size() - 1), dist);
		} else if (mapDrawOptions.routeDrawFloorChanges)
			drawFloorChange(mapView, canvas, points, dist);
	}

	/**
	 * The route colour's own alpha is replaced by the alpha passed in. Below zoom 16 nothing is
	 * drawn.
	 */
	protected void drawWay(Canvas canvas, MapView mapView, int alpha) {
		int zoomLevel = mapView.getZoomLevel();
		if (zoomLevel < 16)
			return; // Nothing

		if (!ResourceBitmaps.getInstance(mapView).isLoaded())
			return; // Route bitmaps are still being loaded

		if (wayPoints == null)
			return; // no route found!

		// only route parts on the current level are drawn
		int level = mapView.getLevel();

		canvas.save();
		canvas.concat(mapView.getPerspectiveMatrix());
		RelProjection projection = mapView.getRelProjection();
		ArrayList<PointF> groundPartPoints = null;
		Route_Point oldPoint = null;
		// Consecutive points on the current level form one run, and every point on another level
		// ends the run. For example, at level 0 the levels 0,0,1,1,0 give runs of two points and
		// one point, so no line crosses the other floor.
		for (Route_Point point : wayPoints) {
			if (level != point.getLevel()) {
				// point is NOT on correct level!
				if (groundPartPoints != null) {
					drawWayPart(mapView, canvas, groundPartPoints,
							Color.argb(alpha, 255, 255, 255), Color.argb(alpha,
									Color.red(mapDrawOptions.routeColor),
									Color.green(mapDrawOptions.routeColor),
									Color.blue(mapDrawOptions.routeColor)),
							false);
					groundPartPoints = null;
				}
				continue;
			}
			// point is on correct level!
			PointF curPoint = projection
					.relPointToScreenWithoutPerspective(point);
			if (groundPartPoints == null)
				groundPartPoints = new ArrayList<PointF>();

			groundPartPoints.add(curPoint);
		}
		if (groundPartPoints != null) {
			drawWayPart(mapView, canvas, groundPartPoints,
					Color.argb(alpha, 255, 255, 255), Color.argb(alpha,
							Color.red(mapDrawOptions.routeColor),
							Color.green(mapDrawOptions.routeColor),
							Color.blue(mapDrawOptions.routeColor)), true);
		}

		// Marks level changes that pass through the current level without stopping on it. For
		// example, going from level 0 to 3 while viewing level 1 or 2 draws stairs at the last
		// point before the change. Levels equal to either end are excluded, since their runs are
		// already drawn.
		if (mapDrawOptions.routeDrawFloorChanges) {
			for (Route_Point point : wayPoints) {
				if (oldPoint != null && oldPoint.getLevel() != point.getLevel()) {
					// this point is a level change point

					int minLevel = Math.min(oldPoint.getLevel(),
							point.getLevel());
					int maxLevel = Math.max(oldPoint.getLevel(),
							point.getLevel());
					if (level > minLevel && level < maxLevel) {
						PointF p = projection
								.relPointToScreenWithoutPerspective(oldPoint);
						drawFloorChange(mapView, canvas, p);
					}
				}
				oldPoint = point;
			}
		}
		// Must come before the highlighted part is drawn, because Route_PartDrawer does its own
		// save and concat.
		canvas.restore();

		// Highlighted points are drawn after the whole route, so they appear on top of it.
		if (this.highlightedWayPoints != null
				&& this.highlightedWayPoints.size() != 0) {
			new Route_PartDrawer(mapDrawOptions, this.highlightedWayPoints)
					.draw(canvas, mapView, alpha);
		}
	}

	public void onDraw(final Canvas canvas, final MapView mapView,
			boolean shadow) {
		drawWay(canvas, mapView, 255);
	}

	protected PointF toPixels(MapView mapView, GeoPoint pt) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(
				pt.getLatitude(), pt.getLongitude());
		return mapView.getRelProjection()
				.relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}

	/**
	 * Offsets the map centre by distance on both axes, projects the result to the screen and
	 * divides the diagonal by √2 to get a per-axis length. For example, 14.14 px gives 10. The
	 * result is never below minResult.
	 */
	protected double getDistanceInPixels(MapView map, float distance,
			double minResult) {
		GeoPoint center = map.getMapCenter();
		double latitude = center.getLatitude();
		double longitude = center.getLongitude();
		double delX = distance, delY = distance;
		GeoPoint p = MapTileSystem.pixelPosToLatLong(latitude, longitude, delX, delY);
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(
				p.getLatitude(), p.getLongitude());
		PointF screenRect2 = map.getRelProjection()
				.relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
		delX = GeoMath.distance(screenRect2, toPixels(map, center));
		delX = delX / Math.sqrt(2.);
		if (delX < minResult)
			delX = minResult;
		return delX;
	}

	public void onDrawGround(Canvas canvas, MapView mapView, boolean shadow) {
		drawWay(canvas, mapView, 255);
	}

	public void onDrawWalls(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public void onDrawTop(Canvas canvas, MapView mapView, boolean shadow) {
		// The top layer is drawn at 30% opacity: (int) 76.5 = 76.
		drawWay(canvas, mapView, (int) (255 * 0.3));
	}

	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public void setScale3D(float zlevel) {
	}

	private POIOccupiedAreas occupiedAreas;

	public void setOccupiedAreas(POIOccupiedAreas occupiedAreas) {
		this.occupiedAreas = occupiedAreas;
	}

	public String getLayerName() {
		return "RouteOverlay";
	}

	public boolean isTopMost() {
		return false;
	}

}
