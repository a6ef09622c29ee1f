/*
 * Draws a highlighted stretch of a route on the current map level, with an arrow at its end. draw
 * splits the waypoints into runs of consecutive points on the view's level. It projects them to
 * screen without perspective, because the canvas already carries the perspective matrix, and hands
 * each run to drawWayPart. drawWayPart sizes the line with getDistanceInPixels, strokes a light
 * border and then the route color over it, and puts the triangle from createArrow on the run's
 * last long segment.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

class Route_PartDrawer {
	private final ArrayList<Route_Point> wayPoints;
	private final MapDrawOptions mapDrawOptions;

	public Route_PartDrawer(MapDrawOptions mapDrawOptions,
			ArrayList<Route_Point> wayPoints) {
		super();
		this.wayPoints = wayPoints;
		this.mapDrawOptions = mapDrawOptions;
	}

	protected PointF toPixels(MapView mapView, GeoPoint pt) {
		RelPoint relPoint = MapTileSystem.latLongToRelPoint(
				pt.getLatitude(), pt.getLongitude());
		return mapView.getRelProjection()
				.relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}

	/**
	 * Measures how long a small map offset looks on screen at the map center. The center is offset
	 * by distance on both axes and converted back to screen. The diagonal length is divided by √2
	 * to give one axis, so a 14.14 px diagonal yields 10. Results below minResult are raised to
	 * it, so drawWayPart always starts from at least 5.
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

	/**
	 * Returns a triangle whose tip is the later point of the last segment longer than 8 px,
	 * pointing along that segment. Its base lies arrowLen behind the tip and reaches arrowLen to
	 * each side. Returns null when no segment is that long, which includes a run of a single
	 * point.
	 */
	protected Path createArrow(ArrayList<PointF> pointsVector) {
		boolean foundLine = false;
		PointF p1 = null, p2 = null;
		double arrowLen = MapResolutionTools.transformDPToPixel(9);
		int offIdx = 1, minIdx = 8;
		// find the last segment long enough to place the arrow on
		for (int i = pointsVector.size() - offIdx; i > 0; i--) {
			p1 = pointsVector.get(i + 0);
			p2 = pointsVector.get(i - 1);
			if (GeoMath.distance(p1, p2) > minIdx) {
				foundLine = true;
				break;
			}
		}
		if (!foundLine)
			return null;

		double angle = Math.atan2(p1.y - p2.y, p1.x - p2.x);

		PointF p = p1;
		double w = Math.PI / 2;

		Path path = new Path();

		// For a rightward segment (angle 0) ending at (100,50) with arrowLen 9, the vertices are
		// the tip (100,50), then (91,59) and (91,41).
		path.moveTo((float) ((p.x - (float) (arrowLen * Math.cos(angle))) + arrowLen
				* Math.cos(angle)), (float) ((p.y - (float) (arrowLen * Math.sin(angle))) + arrowLen
				* Math.sin(angle)));
		path.lineTo((float) ((p.x - (float) (arrowLen * Math.cos(angle))) + arrowLen
				* Math.cos(angle + w)), (float) ((p.y - (float) (arrowLen * Math.sin(angle))) + arrowLen
				* Math.sin(angle + w)));
		path.lineTo((float) ((p.x - (float) (arrowLen * Math.cos(angle))) + arrowLen
				* Math.cos(angle + w + Math.PI)), (float) ((p.y - (float) (arrowLen * Math.sin(angle))) + arrowLen
				* Math.sin(angle + w + Math.PI)));
		path.close();
		return path;
	}

	private void drawWayPart(MapView mapView, Canvas canvas,
			ArrayList<PointF> orgPoints, int customColor, int routeColor,
			boolean showFlag) {
		ArrayList<PointF> points = orgPoints;
		if (mapView.drawOptions.filterRoute)
			points = GeoMath.filter(orgPoints);

		// The width is at least 5 before the DP conversion and is capped at 15 px after it, so the
		// line stays readable at any zoom.
		float dist = (float) getDistanceInPixels(mapView, 2, 5);
		dist = MapResolutionTools.transformDPToPixel(dist / 1.5f);

		float maxDist = 15;
		if (dist > maxDist)
			dist = maxDist;

		PointF pOld = points.get(0);
		PointF pNew = points.get(points.size() - 1);
		float dist2 = 1.1f * dist;
		RectF rectStart = new RectF(pOld.x - dist2, pOld.y - dist2, pOld.x
				+ dist2, pOld.y + dist2);
		// prepare drawing
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		paint.setStyle(Paint.Style.STROKE);
		// The border pass is drawn first and wider, so the colored pass on top leaves a rim of
		// customColor on both sides.
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(dist + 2) / 1.5f);
		paint.setColor(customColor);
		for (int i = 0; i < points.size() - 1; i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y,
					points.get(i + 1).x, points.get(i + 1).y, paint);
		}

		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		paint.setColor(customColor);
		paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2) / 1.5f);
		// With STROKE style this outlines the start disc, whose radius is 1.1 times the line
		// width.
		canvas.drawArc(rectStart, 0, 360, true, paint);

		paint.setStrokeWidth(dist);
		paint.setColor(routeColor);
		for (int i = 0; i < points.size() - 1; i++) {
			canvas.drawLine(points.get(i).x, points.get(i).y,
					points.get(i + 1).x, points.get(i + 1).y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(routeColor);
		// Fills the start disc over its outline.
		canvas.drawArc(rectStart, 0, 360, true, paint);

		// draw arrow
		Paint paintArrow = new Paint();
		paintArrow.setAntiAlias(true);
		paintArrow.setStyle(Paint.Style.FILL_AND_STROKE);
		paintArrow.setColor(routeColor);
		paintArrow.setStrokeWidth(MapResolutionTools.transformDPToPixel(6));
		// The arrow is filled with the route color at a thick stroke and then outlined thinly with
		// customColor.
		Path arrow = createArrow(points);
		if (arrow != null) {
			canvas.drawPath(arrow, paintArrow);
		}
		paintArrow = new Paint();
		paintArrow.setAntiAlias(true);
		paintArrow.setStyle(Paint.Style.STROKE);
		paintArrow.setColor(customColor);
		paintArrow.setStrokeWidth(MapResolutionTools.transformDPToPixel(1));
		if (arrow != null) {
			canvas.drawPath(arrow, paintArrow);
		}
	}

	public void draw(Canvas canvas, MapView mapView, int alpha) {
		int zoomLevel = mapView.getZoomLevel();
		if (zoomLevel < 16)
			return; // Nothing

		if (!ResourceBitmaps.getInstance(mapView).isLoaded())
			return; // Route bitmaps are still being loaded

		if (wayPoints == null)
			return; // no route found!

		// only route parts on the current level are drawn
		int level = mapView.getLevel();

		// The state saved here is restored at the end, so the perspective added here does not
		// affect later drawing on the canvas.
		canvas.save();
		canvas.concat(mapView.getPerspectiveMatrix());
		RelProjection projection = mapView.getRelProjection();
		ArrayList<PointF> groundPartPoints = null;
		// A point off the view's level closes the current run. Each run is drawn on its own, so
		// segments never join across a stretch that lies on another level.
		for (Route_Point point : wayPoints) {
			if (level != point.getLevel()) {
				// point is NOT on correct level!
				if (groundPartPoints != null) {
					// Both colors take the given alpha: the border is white, and the fill takes
					// the RGB of routeHightlightedColor without its own alpha.
					drawWayPart(mapView, canvas, groundPartPoints,
							Color.argb(alpha, 255, 255, 255), Color.argb(alpha,
									Color.red(mapDrawOptions.routeHightlightedColor),
									Color.green(mapDrawOptions.routeHightlightedColor),
									Color.blue(mapDrawOptions.routeHightlightedColor)),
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
		// Draws the run that is still open when the list ends.
		if (groundPartPoints != null) {
			drawWayPart(mapView, canvas, groundPartPoints,
					Color.argb(alpha, 255, 255, 255), Color.argb(alpha,
							Color.red(mapDrawOptions.routeHightlightedColor),
							Color.green(mapDrawOptions.routeHightlightedColor),
							Color.blue(mapDrawOptions.routeHightlightedColor)),
					true);
		}

		canvas.restore();
	}
}
