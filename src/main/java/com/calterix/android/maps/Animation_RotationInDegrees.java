/*
 * Turns the map from the rotation it had at construction to a given angle over one second. Each
 * nextStep writes the angle getRelInDegreesValue gives for the current timer fraction.
 */
package com.calterix.android.maps;

class Animation_RotationInDegrees implements IMapAnimation {

	private boolean done = false;

	private final double mapStartRotationInDegrees;
	private final double mapEndRotationInDegrees;

	private final MapView mapView;

	private final Animation_Timer animationTimer;

	public Animation_RotationInDegrees(MapView mapView, double mapEndRotationInDegrees) {
		this.mapStartRotationInDegrees = mapView.rotationInDegrees;
		this.mapEndRotationInDegrees = mapEndRotationInDegrees;

		this.animationTimer = new Animation_Timer(mapView);

		this.mapView = mapView;
	}

	public void start() {
		this.animationTimer.start(1000);
	}

	public void nextStep() {
		double timePassed = this.animationTimer.getTimePassed();

		mapView.rotationInDegrees = Animation_Tools.getRelInDegreesValue(this.mapStartRotationInDegrees, this.mapEndRotationInDegrees, timePassed);

		// The rotation is written before this check, so the finishing step applies the full
		// angular difference before done is set.
		if (timePassed >= 1) {
			this.done = true;
		}
	}

	public boolean isDone() {
		return this.done;
	}

}
