/*
 * Draws the device position as an accuracy circle plus either a dot or a heading arrow, in both
 * the flat and the 3D pipelines. drawPosition projects the location with getPixelPos, sizes the
 * circle with getAccuracyInPixels, then draws under the view's perspective matrix. In 3D,
 * onDrawGround must run before onDrawTop so that height3D, which lifts the marker, matches the
 * current view; until then it stays at 20.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

class MyLocationOverlay extends Overlay implements IOverlay3D {

	/**
	 * scale used to compute the 3D height
	 */
	private float scale3D = 1;

	/**
	 * vertical offset of the marker in 3D mode
	 */
	private float height3D = 20;

	public MyLocationOverlay(MapView mapView) {
	}

	/**
	 * Fills a disc of the given radius and outlines it; with transparency, the fill alpha drops
	 * from 76 to 38 and the outline alpha from 255 to 127.
	 */
	protected void drawPositionCloud(Canvas canvas, MapView mapView, PointF posOnMap, float accuracyInPixels) {
		// Calculate transparency:
		float opacity = (useTrannsparency(mapView)) ? 0.5f : 1f;

		Paint cloutPaint = new Paint();
		cloutPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		cloutPaint.setARGB((int) (76 * opacity), 53, 115, 196);
		cloutPaint.setStyle(Paint.Style.FILL);
		RectF cloudRect = new RectF(posOnMap.x - accuracyInPixels, //
				posOnMap.y - accuracyInPixels, //
				posOnMap.x + accuracyInPixels, //
				posOnMap.y + accuracyInPixels);
		canvas.drawArc(cloudRect, 0, 360, true, cloutPaint);

		cloutPaint.setARGB((int) (1f * 255 * opacity), 53, 115, 196);
		cloutPaint.setStyle(Paint.Style.STROKE);
		cloutPaint.setStrokeWidth(2);
		canvas.drawArc(cloudRect, 0, 360, false, cloutPaint);
	}

	/**
	 * Draws an outline only, at a fixed alpha of 76 ((int) 76.5), with no fill and no transparency
	 * check.
	 */
	protected void drawPositionWallCloud(Canvas canvas, PointF posOnMap, float accuracyInPixels) {
		Paint cloutPaint = new Paint();
		cloutPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		RectF cloudRect = new RectF(posOnMap.x - accuracyInPixels, //
				posOnMap.y - accuracyInPixels, //
				posOnMap.x + accuracyInPixels, //
				posOnMap.y + accuracyInPixels);

		cloutPaint.setARGB((int) (0.3f * 255), 53, 115, 196);
		cloutPaint.setStyle(Paint.Style.STROKE);
		cloutPaint.setStrokeWidth(2);
		canvas.drawArc(cloudRect, 0, 360, false, cloutPaint);
	}

	/**
	 * Projects through relative Mercator coordinates to screen pixels without the perspective
	 * matrix; drawPosition applies that matrix itself.
	 */
	protected PointF toPixels(MapView mapView, GeoPoint position) {
		RelPoint rel = MapTileSystem.latLongToRelPoint(position.getLatitude(), position.getLongitude());
		return mapView.getRelProjection().relPointToScreenWithoutPerspective(rel.x, rel.y);
	}

	/**
	 * Estimates the radius by projecting a point moved the accuracy distance in metres both east
	 * and south, then measuring its screen distance from the location.
	 */
	protected double getAccuracyInPixels(MapView mapView, MyLocation location) {
		// get point with accuracy distance from location:
		GeoPoint pos = MapTileSystem.pixelPosToLatLong(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getAccuracy());
		RelPoint rel = MapTileSystem.latLongToRelPoint(pos.getLatitude(), pos.getLongitude());
		PointF point = mapView.getRelProjection().relPointToScreenWithoutPerspective(rel.x, rel.y);
		// get distance between these two positions on screen
		double retValue = GeoMath.distance(point, toPixels(mapView, location));

		// the point is moved in both directions, so divide by sqrt(2):
		retValue /= Math.sqrt(2.0);

		// Example: if 10 m maps to 4 pixels, the diagonal point lies about 5.66 pixels away, and
		// dividing by sqrt(2) returns 4.
		return retValue;
	}

	/** Returns the position of my location on screen or NULL if not visible */
	protected PointF getPixelPos(Canvas canvas, MapView mapView) {
		// get my Location:
		MyLocation myLocation = mapView.getMyLocation();
		if (myLocation == null) {
			return null;
		}

		// A level mismatch hides the marker only when the location's level is marked valid;
		// otherwise useTrannsparency fades the marker instead.
		boolean checkLevel = false;
		if (myLocation.isLevelValid()) {
			checkLevel = true;
		}

		// Is my Location on currently displayed level?
		if (checkLevel && myLocation.getLevel() != mapView.getLevel()) {
			return null;
		}

		PointF pos = toPixels(mapView, myLocation);

		// Positions outside the canvas return null; this check runs before any perspective or 3D
		// offset is applied.
		if (pos.x < 0) {
			return null;
		}
		if (pos.x > canvas.getWidth()) {
			return null;
		}
		if (pos.y < 0) {
			return null;
		}
		if (pos.y > canvas.getHeight()) {
			return null;
		}

		return pos;

	}

	/**
	 * Checks if my location should be drawn transparent because it is not on the displayed level
	 */
	protected boolean useTrannsparency(MapView mapView) {
		// get my Location:
		MyLocation myLocation = mapView.getMyLocation();
		// Requires a non-null location; drawPosition calls this only after getPixelPos has found
		// one.
		if (myLocation.isLevelValid()) {
			return false;
		}

		// Is my Location on currently displayed level?
		if (myLocation.getLevel() != mapView.getLevel()) {
			return true;
		}

		return false;
	}

	protected void drawPosition(Canvas canvas, MapView mapView, float offset) {
		// Is resource file loaded?
		ResourceBitmaps bitmaps = ResourceBitmaps.getInstance(mapView);
		if (!bitmaps.isLoaded()) {
			return;
		}

		// Draw blue circle:
		PointF posOnMap = getPixelPos(canvas, mapView);
		if (posOnMap == null) {
			return;
		}

		// The offset is added after the visibility check, so a lifted marker is still drawn when
		// the lift moves it past the top edge.
		posOnMap.y += offset;

		MyLocation myLocation = mapView.getMyLocation();
		float accuracyInPixels = (float) getAccuracyInPixels(mapView, myLocation);
		// The projected radius is multiplied by the display density, then halved below, with a
		// floor of 27 dp.
		accuracyInPixels = MapResolutionTools.transformDPToPixel(accuracyInPixels);
		Matrix matrix = mapView.getPerspectiveMatrix();
		// Half of 22 dp, so the marker bitmap fills a 22 dp square centred on the position.
		float imageMarkerSize = MapResolutionTools.transformDPToPixel(22 / 2.0f);

		RectF dstRect = new RectF(posOnMap.x - imageMarkerSize, posOnMap.y - imageMarkerSize, //
				posOnMap.x + imageMarkerSize, posOnMap.y + imageMarkerSize);

		canvas.save();
		canvas.concat(matrix);
		accuracyInPixels /= 2;
		float minSize = MapResolutionTools.transformDPToPixel(54 / 2.0f);
		// Example: a halved radius of 10 px on a density-2 screen is raised to the 54 px floor.
		if (accuracyInPixels < minSize) {
			accuracyInPixels = minSize;
		}
		drawPositionCloud(canvas, mapView, posOnMap, accuracyInPixels);

		Paint paint = new Paint();
		if (useTrannsparency(mapView)) {
			paint.setAlpha(150);
		}
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if (!myLocation.hasOrientationInDegrees()) {
			Bitmap pos = bitmaps.getBitmapPos();
			canvas.drawBitmap(pos, new Rect(0, 0, pos.getWidth(), pos.getHeight()), dstRect, paint);
		}
		else {
			double degrees = myLocation.getOrientationInDegrees();
			// Subtracting 90 means a heading of 90 draws the arrow bitmap unrotated; the map's
			// stored rotation and the rotation of the gesture in progress are added so the arrow
			// turns with the map.
			degrees = degrees - 90;
			degrees += mapView.rotationInDegrees + mapView.mouseCurrentRotationAngle;
			canvas.rotate(((float) degrees), posOnMap.x, posOnMap.y);
			Bitmap arrow = bitmaps.getBitmapArrow();
			canvas.drawBitmap(arrow, new Rect(0, 0, arrow.getWidth(), arrow.getHeight()), dstRect, paint);
		}
		canvas.restore();
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		drawPosition(canvas, mapView, 0);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
		// nothing to do
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		// nothing to do
		return false;
	}

	@Override
	public void onDrawGround(Canvas canvas, MapView mapView, boolean shadow) {
		// Records the lift for the next onDrawTop; the scale given to setScale3D feeds this
		// height.
		this.height3D = Map3DTools.getHeight3D(mapView, scale3D);
	}

	@Override
	public void onDrawWalls(Canvas canvas, MapView mapView, boolean shadow) {
		// NOT NEEDED
	}

	@Override
	public void onDrawTop(Canvas canvas, MapView mapView, boolean shadow) {
		// The negative offset moves the marker up the canvas by height3D pixels.
		float offset = -1 * height3D;
		drawPosition(canvas, mapView, offset);
	}

	@Override
	public String getLayerName() {
		return "MyLocationOverlay";
	}

	@Override
	public void setScale3D(float scale) {
		this.scale3D = scale;
	}

	@Override
	public boolean isTopMost() {
		return true;
	}

}
