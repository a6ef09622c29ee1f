/*
 * Forwards scroll gestures to MapView.onScroll and long presses to the overlays, from the end of
 * the list backwards, stopping at the first overlay that takes the press. Single taps and flings
 * are not handled here.
 */
package com.calterix.android.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

/**
 * Hands the gestures of the map view on: scrolling to the view, long presses to the overlays,
 * the top one first.
 */
class GestureDetectorListener implements GestureDetector.OnGestureListener {
	private final MapView mapView;

	public GestureDetectorListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 can be null when the detector did not see the starting down event; such scrolls are
		// reported as unhandled.
		return e1 != null && mapView.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		List<Overlay> overlays = mapView.getOverlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onLongPress(e, mapView))
				return;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
