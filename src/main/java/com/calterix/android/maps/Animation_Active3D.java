/*
 * Runs a one-second animation that turns the map's 3D view on. Each nextStep call keeps 3D on and
 * reads the timer fraction. It feeds that fraction to the mouse perspective value and to every
 * IOverlay3D's 3D scale. Once the fraction reaches 1 it applies the final values and marks itself
 * done. start must run first so the timer has a start time.
 */
package com.calterix.android.maps;

class Animation_Active3D implements IMapAnimation {

	private final MapView mapView;

	private boolean done = false;

	private final Animation_Timer animationTimer;

	public Animation_Active3D(MapView mapView) {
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

		for (Overlay overlay  :  this.mapView.getOverlays()) {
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
			this.setScale3D(1);
			// The final step resets the mouse perspective value to 0 and fixes perspective at 1,
			// so the fixed setting takes over from the animated value.
			this.mapView.setMouseCurrentPerspectiveValue(0);
			this.mapView.setPerspective(1);
			this.mapView.setUse3D(true);

			done = true;
		} else {
			// not yet done
			// apply next step of animation
			this.mapView.setUse3D(true);
			this.mapView.setMouseCurrentPerspectiveValue(timePassed);
			this.setScale3D((float)timePassed);
		}
	}

}
