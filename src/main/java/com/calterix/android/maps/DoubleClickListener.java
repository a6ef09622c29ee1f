package com.calterix.android.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

/**
 * A confirmed single tap goes to the overlays, the top one first; a double tap zooms in around
 * the tapped point.
 */
class DoubleClickListener implements GestureDetector.OnDoubleTapListener {
	private final MapView mapView;

	public DoubleClickListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		List<Overlay> overlays = mapView.getOverlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onSingleTapConfirmed(e, mapView))
				return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return mapView.zoomInFixing((int) e.getX(), (int) e.getY());
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
