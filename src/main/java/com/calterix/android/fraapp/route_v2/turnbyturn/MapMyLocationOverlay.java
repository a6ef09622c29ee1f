/*
 * Draws the device position icon on the map. Each draw asks the map view for its location,
 * projects it to screen pixels and skips it when it is on another level or off the canvas. A
 * fixed-size bitmap is then drawn there, rotated by heading when one is known. The same drawing
 * runs in both the plain and the 3D top pass under the map's perspective matrix, and the layer
 * reports itself as topmost.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.maps.GeoMath;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.IOverlay3D;
import com.calterix.android.maps.MapTileSystem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.RelPoint;

/**
 * A class representing a location overlay for the map.
 */
public class MapMyLocationOverlay extends Overlay implements IOverlay3D {

	/**
	 * Decoded once in the constructor and reused for every frame.
	 */
	private final Bitmap imagePos;

	/**
	 * Creates a new overlay that shows the current position as given by the view.
	 * 
	 * @param mapView
	 *            the view this overlay will positioned onto
	 */
	public MapMyLocationOverlay(final MapView mapView) {
		super();
		this.imagePos = BitmapFactory.decodeResource(mapView.getContext().getResources(), R.drawable.way_navi_pos);

	}

	/**
	 * Projects through relative map coordinates without perspective; the perspective comes later,
	 * when the map's matrix is concatenated onto the canvas.
	 */
	protected PointF toPixels(final MapView mapView, final GeoPoint geoPoint) {

		final RelPoint relPoint = MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint
				.getLongitude());

		return mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}

	/**
	 * Derives a second geo point from the location and its accuracy, projects both and divides
	 * their screen distance by √2. If that point lies d pixels off on both axes the distance is
	 * d·√2; for example 10 px each way gives 14.14 / 1.414 = 10.
	 */
	protected double getAccuracyInPixels(final MapView mapView, final MyLocation myLocation) {
		final GeoPoint center = MapTileSystem.pixelPosToLatLong(myLocation.getLatitude(), myLocation
				.getLongitude(), myLocation.getAccuracy(), myLocation.getAccuracy());

		final RelPoint relPoint = MapTileSystem.latLongToRelPoint(center.getLatitude(), center.getLongitude());

		final PointF pos = mapView.getRelProjection().relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);

		return GeoMath.distance(pos, this.toPixels(mapView, myLocation)) / Math.sqrt(2);

	}

	protected PointF getPixelPos(final Canvas canvas, final MapView mapView) {
		final MyLocation myLocation = mapView.getMyLocation();
		if (myLocation == null) {
			return null;
		}

		// A location without a valid level is drawn on every level; with a valid level it shows
		// only when it matches the map's level.
		if (myLocation.isLevelValid()) {
			if (myLocation.getLevel() != mapView.getLevel()) {
				return null;
			}
		}

		final PointF pos = this.toPixels(mapView, myLocation);

		// A point exactly on the edge, such as x equal to the canvas width, still counts as
		// visible; anything beyond returns null and nothing is drawn.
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

	protected void drawPosition(final Canvas canvas, final MapView mapView, final float yOffset) {
		final PointF pixelPos = this.getPixelPos(canvas, mapView);
		if (pixelPos == null) {
			return;
		}
		// Each caller in this class passes 0, so the icon sits exactly on the projected point.
		pixelPos.y += yOffset;

		// Calculate radius
		final MyLocation myLocation = mapView.getMyLocation();
		final double accuracyInPixels = this.getAccuracyInPixels(mapView, myLocation);
		float accuracyInDP = MapResolutionTools.transformDPToPixel((float)accuracyInPixels);

		final Matrix perspectiveMatrix = mapView.getPerspectiveMatrix();

		// The whole bitmap is scaled into an 80 dp square centred on the position.
		final float halfSizePixel = MapResolutionTools.transformDPToPixel(40f);

		final float radius = 27f;

		final RectF oval = new RectF(pixelPos.x - halfSizePixel, pixelPos.y - halfSizePixel, pixelPos.x
				+ halfSizePixel, pixelPos.y + halfSizePixel);

		// Saving and restoring confines the perspective matrix and rotation to this icon; without
		// the restore, later overlays would draw through them.
		canvas.save();
		canvas.concat(perspectiveMatrix);

		if (accuracyInDP / 2 < MapResolutionTools.transformDPToPixel(radius)) {
			accuracyInDP = MapResolutionTools.transformDPToPixel(radius);
		}

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		if (!myLocation.hasOrientationInDegrees()) {
			canvas.drawBitmap(this.imagePos,
					new Rect(0, 0, this.imagePos.getWidth(), this.imagePos.getHeight()), oval, paint);
		}
		else {
			// Rotation is heading minus 90 plus the map rotation and the current gesture rotation,
			// pivoting on the icon centre; heading 90 on an unrotated map gives 0, so the bitmap
			// is drawn as stored.
			canvas.rotate((float)(myLocation.getOrientationInDegrees() - 90 + (mapView.getRoationInDegrees() + mapView.getMouseCurrentRotationAngle())), pixelPos.x, pixelPos.y);
			canvas.drawBitmap(this.imagePos,
					new Rect(0, 0, this.imagePos.getWidth(), this.imagePos.getHeight()), oval, paint);
		}

		canvas.restore();

	}

	/**
	 * postRotate changes the caller's matrix, so rotations add up if the same matrix is reused;
	 * the rotated copy is made with filtering on.
	 */
	public static Bitmap RotateBitmap(final Bitmap source, final float angle, final Matrix matrix, final PointF pivot) {
		matrix.postRotate(angle, pivot.x, pivot.y);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	@Override
	public void onDraw(final Canvas canvas, final MapView mapView, final boolean shadow) {
		this.drawPosition(canvas, mapView, 0);
	}

	@Override
	public void onDrawFinished(final Canvas canvas, final MapView mapView, final boolean shadow) {

	}

	@Override
	public void onDrawGround(final Canvas canvas, final MapView mapView, final boolean shadow) {

	}

	@Override
	public void onDrawWalls(final Canvas canvas, final MapView mapView, final boolean shadow) {

	}

	@Override
	public void onDrawTop(final Canvas canvas, final MapView mapView, final boolean shadow) {
		// Same drawing as onDraw, for the top pass of the 3D rendering.
		this.drawPosition(canvas, mapView, 0);

	}

	@Override
	public void setScale3D(final float f) {

	}

	/**
	 * Returning false leaves the tap unhandled by this overlay.
	 */
	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
		// ignore this tap
		return false;
	}

	@Override
	public String getLayerName() {
		return "MapMyLocationOverlay";
	}

	public void cleanUp() {

	}

	@Override
	public boolean isTopMost() {
		return true;
	}

}
