/*
 * Runs a one-second animation that turns the map's 3D view off. During the animation each
 * IOverlay3D's scale falls from 1 toward 0 as 1 minus the timer fraction. The mouse perspective
 * value goes from 0 toward -1. At fraction 1 it sets scale and perspective to 0, turns 3D off and
 * marks itself done.
 */
package com.calterix.android.maps;

class Animation_Inactive3D implements IMapAnimation {

	private boolean done = false;

	private final MapView mapView;

	private final Animation_Timer animationTimer;

	public Animation_Inactive3D(MapView mapView) {
		this.mapView = mapView;

		animationTimer = new Animation_Timer(mapView);
	}

	public boolean isDone() {
		return this.done;
	}

	public void start() {
		animationTimer.start(1000);
	}

	protected void setScale3D(float scale3d) {

		for (Overlay overlay  : this.mapView.getOverlays()) {
			if (overlay instanceof IOverlay3D == true) {
				((IOverlay3D)overlay).setScale3D(scale3d);
			}
		}
	}

	public void nextStep() {
		if (this.done == true) {
			return;
		}

		double timePassed = animationTimer.getTimePassed();
		if (timePassed >= 1) {
			// end animation
			// apply final values
			this.setScale3D(0);
			this.mapView.setMouseCurrentPerspectiveValue(0);
			this.mapView.setPerspective(0);
			this.mapView.setUse3D(false);

			done = true;
		} else {
			// not yet done
			// apply next step of animation
			this.mapView.setUse3D(true);
			this.setScale3D((float)(1 - timePassed));
			this.mapView.setMouseCurrentPerspectiveValue(-timePassed);
		}

	}

}
