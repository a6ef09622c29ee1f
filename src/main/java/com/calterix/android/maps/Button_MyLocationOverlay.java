package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Draws the my location button and handles the user interaction with that.
 */
class Button_MyLocationOverlay extends Overlay {
	/**
	 * Marks the button as pressed.
	 */
	private boolean pressed = false;

	/**
	 * Constructor.
	 */
	public Button_MyLocationOverlay(MapView mapView) {

	}

	/**
	 * Converts DP to pixel and applies transform scale.
	 */
	protected float toPixel(float dp) {
		// Dividing by 1.5 makes every size two thirds of what transformDPToPixel returns.
		return MapResolutionTools.transformDPToPixel(dp) / 1.5f;
	}

	/**
	 * Returns the applicable rectangle of the button (in display coordinates).
	 * The additionalSpacing is used to make the button bigger for
	 * hitting-detection.
	 */
	protected RectF getButtonRect(MapView mapView, float additionalSpacing) {
		// calculate the left top corner of the rectangle
		float left = mapView.getWidth() - toPixel(100);
		// The button sits at the bottom right and measures 80x55 units. Its left edge is 100 units
		// from the right and its top 75 from the bottom, which leaves a 20 unit margin on both
		// sides.
		float top = mapView.getHeight() - toPixel(75);
		return new RectF(left - additionalSpacing, top - additionalSpacing,
				left + toPixel(80) + additionalSpacing, top + toPixel(55)
						+ additionalSpacing);
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		// check if we have to draw the button
		if (!mapView.displayButtonMyPosition)
			return;

		// load resources
		ResourceBitmaps resources = ResourceBitmaps.getInstance(mapView);
		if (!resources.isLoaded())
			return;

		// get the button rectangle
		RectF buttonRect = getButtonRect(mapView, 0.0f);

		// The bitmap follows the tracking mode: normal for None, pressed for Position, and the
		// compass variant for PositionAndCompass.
		Bitmap button = null;
		if (mapView.trackingMode == MapTrackingMode.None) {
			button = resources.getBitmapButtonPosNormal();

		} else if (mapView.trackingMode == MapTrackingMode.Position) {
			button = resources.getBitmapButtonPosPressed();
		}

		else if (mapView.trackingMode == MapTrackingMode.PositionAndCompass) {
			button = resources.getBitmapButtonPosCompassPressed();
		}

		// draw the button
		Paint paint = new Paint();
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Rect source = new Rect(0, 0, button.getWidth(), button.getHeight());
		// The bitmap is stretched to buttonRect whatever its own size.
		canvas.drawBitmap(button, source, buttonRect, paint);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {

	}

	/**
	 * Called on touch event from Android system.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// user pressed my location button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// pressed is only set when the touch starts inside the enlarged hit area. Returning
			// false lets the event reach other handlers.
			if (isHit(event, mapView)) {
				pressed = true;
				mapView.redraw();
			}
		}

		// user released my location button
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Any release clears pressed, even outside the button.
			if (pressed) {
				pressed = false;
				mapView.redraw();
			}
		}

		// other events are not handled by this class
		return false;
	}

	/**
	 * Checks if the mouse is hit by the last screen event.
	 */
	protected boolean isHit(MotionEvent event, MapView mapView) {
		// check if rectangle was hit
		RectF buttonRect = getButtonRect(mapView, toPixel(10));

		if (buttonRect == null)
			return false;

		// The hit area grows by toPixel(10) on every side, so the 80x55 button accepts taps over
		// 100x75 units.
		if (!buttonRect.contains(event.getX(), event.getY()))
			return false;

		// if all tests passed, then the button was hit by the user
		return true;
	}

	/**
	 * Called whenever the user single taps the screen and it has been
	 * recognized as a definite tap (it won't be called if a double tap occurs).
	 * Returns true if the tap was on the button. This will inform MapView
	 * (which is overlay manager) that the event was already handled and that
	 * other overlays don't have to get this event.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		// Taps cycle None, then Position, then PositionAndCompass, then back to None. Any other
		// mode also goes to None.
		if (!isHit(event, mapView))
			return false; // button not hit, so no reaction for this overlay

		// change tracking mode
		if (mapView.trackingMode == MapTrackingMode.None)
			mapView.setTrackingMode(MapTrackingMode.Position);
		else if (mapView.trackingMode == MapTrackingMode.Position)
			mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
		else
			mapView.setTrackingMode(MapTrackingMode.None);

		// redraw map
		mapView.redraw();
		return true;
	}

	@Override
	public String getLayerName() {
		return "ButtonMyLocationOverlay";
	}

}
