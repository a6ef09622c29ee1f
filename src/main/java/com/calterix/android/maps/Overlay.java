package com.calterix.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base class of all map layers. MapView draws them in list order and offers touches to them in
 * reverse order; a layer that returns true consumes the event.
 */
public abstract class Overlay {

	public abstract void onDraw(Canvas canvas, MapView mapView, boolean shadow);

	public abstract void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow);

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onLongPress(MotionEvent event, MapView mapView) {
		return false;
	}

	public void onDetach(MapView mapView) {
	}

	public String getLayerName() {
		return getClass().getSimpleName();
	}
}
