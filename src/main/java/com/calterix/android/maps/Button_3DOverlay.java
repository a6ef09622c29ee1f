/*
 * Draws a toggle button in the lower-left corner of the map and switches the map between 2D and 3D
 * when it is tapped. While the map is in 2D the button shows the 3D images, and in 3D it shows the
 * 2D images. A pressed variant is tracked from touch down to touch up. Touch events only change
 * the pressed look and are never consumed. The actual switch happens in onSingleTapConfirmed
 * through animUse3D, and hit tests use the drawn rectangle grown by a margin.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

class Button_3DOverlay extends Overlay {

	private boolean pressed = false;

	/**
	 * The map view is not stored here; every callback receives it as a parameter instead.
	 */
	public Button_3DOverlay(MapView mapView) {
	}

	protected float toPixel(float in) {
		// Converts dp through MapResolutionTools, then divides by 1.5. E.g. if 20 dp maps to 30
		// px, the result is 20 px.
		return (MapResolutionTools.transformDPToPixel(in) / 1.5f);
	}

	/**
	 * The rectangle is 80 by 55 units, placed 20 units from the left and 75 units above the bottom
	 * edge. border widens every side, so a border of 5 makes it 10 wider and 10 taller.
	 */
	protected RectF getButtonRect(MapView mapView, float border) {
		float x =  toPixel(20) ;
		float y = mapView.getHeight() - toPixel(75);
		float width = toPixel(80);
		float height = toPixel(55);

		return new RectF(
				x - border, y - border,
				x + width + border, y + height + border);
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		// only draw if the 3D button is enabled
		if (mapView.displayButton3D == false) {
			return;
		}

		// Drawing is skipped until the bitmaps are loaded, so the button can be missing on early
		// frames.
		ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);

		// check if resources bitmaps are loaded
		if (resourceBitmaps.isLoaded() == false) {
			// not loaded
			return;
		}

		RectF rectOnScreen = this.getButtonRect(mapView, 0);
		Bitmap bitmapToDraw = null;

		// The image shows the mode a tap would switch to, not the current mode.
		if (mapView.isUse3D() == false) {
			if (this.pressed) {
				bitmapToDraw = resourceBitmaps.getBitmapButton3DPressed();
			} else {
				bitmapToDraw = resourceBitmaps.getBitmapButton3DNormal();
			}
		} else {
			if (this.pressed) {
				bitmapToDraw = resourceBitmaps.getBitmapButton2DPressed();
			} else {
				bitmapToDraw = resourceBitmaps.getBitmapButton2DNormal();
			}
		}


		// create paint
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// create source rect
		Rect rectSource = new Rect(0, 0, bitmapToDraw.getWidth(), bitmapToDraw.getHeight());

		// draw button
		canvas.drawBitmap(bitmapToDraw, rectSource, rectOnScreen, paint);
	}

	/**
	 * can be used to track touch moves.
	 * return true if event was handled
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Touch down on the button only sets the pressed look, while touch up clears it wherever
		// the finger lifts. Returning false lets the map and other overlays still handle the
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.isHit(event, mapView)) {
				this.pressed = true;
				mapView.redraw();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.pressed) {
				this.pressed = false;
				mapView.redraw();
			}
		}

		// event was not handled
		return false;
	}

	/**
	 * returns true if the event hits the button
	 */
	protected boolean isHit(MotionEvent event, MapView mapView) {
		if (mapView.displayButton3D == false) {
			return false;
		}

		// The 10-unit margin makes the touch area larger than the drawn button.
		RectF rectOnScreen = this.getButtonRect(mapView, this.toPixel(10));
		if (rectOnScreen == null)
			return false;
		if (!rectOnScreen.contains(event.getX(), event.getY()))
			return false;

		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (this.isHit(event, mapView) == false) {
			return false;
		}

		// Passes the opposite of isUse3D to animUse3D; the redraw shows the new button image at
		// once.
		mapView.animUse3D(mapView.isUse3D() == true ? false : true);
		mapView.redraw();

		// tap was handled
		return true;
	}

	@Override
	public String getLayerName() {
		// Name under which this overlay is identified as a layer.
		return "Button3DOverlay";
	}

	@Override
	public void onDrawFinished(Canvas c, MapView osmv, boolean shadow) {
	}

}
