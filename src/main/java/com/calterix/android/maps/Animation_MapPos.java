/*
 * Moves the map centre and scale over 300 ms, from the values read in the constructor to the given
 * targets. Each nextStep interpolates both linearly with the timer fraction. The start values are
 * captured at construction, so the object should be built just before start is called. useInverse
 * is only stored and returned here.
 */
package com.calterix.android.maps;

/**
 * used for a smooth animation for changing between two map positions
 *
 */
class Animation_MapPos implements IMapAnimation {

	private boolean done = false;
	private boolean useInverse = false;

	// map values
	private final RelPoint mapStartPos;
	private final RelPoint mapEndPos;
	private final double mapStartScale;
	private final double mapEndScale;

	private final MapView mapView;

	private final Animation_Timer animationTimer;

	public Animation_MapPos(MapView mapView, RelPoint mapEndCenter, double mapEndScale) {
		// Holds the centre object current at construction; each step below assigns a new RelPoint
		// to mapView.centre rather than changing this one.
		this.mapStartPos = mapView.centre;
		this.mapEndPos = mapEndCenter;
		this.mapStartScale = mapView.scale;
		this.mapEndScale = mapEndScale;

		// initialize timer
		this.animationTimer = new Animation_Timer(mapView);

		this.mapView = mapView;
	}

	public boolean isUseInverse() {
		return this.useInverse;
	}

	public void setUseInverse(boolean useInverse) {
		this.useInverse = useInverse;
	}

	public boolean isDone() {
		return this.done;
	}

	public void start() {
		animationTimer.start(300);
	}

	public void nextStep() {
		double timePassed = animationTimer.getTimePassed();
		// At fraction 1 the interpolation gives the end values exactly. Before that, e.g. scale
		// 0.5 to 0.25 at fraction 0.4, it gives 0.5 + (0.25 - 0.5) * 0.4 = 0.4.
		if (timePassed >= 1) {
			// end animation
			// apply final values
			mapView.centre = Animation_Tools.getRelValue(mapStartPos, mapEndPos, timePassed);
			mapView.setScale(Animation_Tools.getRelValue(mapStartScale, mapEndScale, timePassed));

			done = true;
			return;
		} else {
			this.mapView.centre = Animation_Tools.getRelValue(mapStartPos, mapEndPos, timePassed);
			this.mapView.setScale(Animation_Tools.getRelValue(mapStartScale, mapEndScale, timePassed));
		}
	}


}
