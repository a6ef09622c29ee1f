/*
 * Tracks whether a zoom animation on a MapView is running. The start callback sets the flag, and
 * the end callback clears it and posts an empty Runnable to the view.
 */
package com.calterix.android.maps;

import android.view.animation.Animation;

class ZoomAnimationListener implements Animation.AnimationListener {

	private boolean animating;
	private float targetZoomFactor = 1.0f;
	protected MapView mapView;
	
	public ZoomAnimationListener(MapView mapView) {
		
		this.mapView = mapView;
	}

	public void setTargetZoomFactor(float targetZoomFactor) {
		this.targetZoomFactor = targetZoomFactor;
	}
	
	public boolean isAnimating() {
		return animating;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
		
		mapView.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	public void cleanUp() {
		// After this call, onAnimationEnd would dereference a null mapView, so no animation should
		// end afterwards.
		mapView = null;
	}
}
