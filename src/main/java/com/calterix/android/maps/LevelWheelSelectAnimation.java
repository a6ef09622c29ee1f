/*
 * Moves the level wheel's rotation from the release angle to the snap angle while keeping the
 * level index from release. getCurrentOffset interpolates linearly in getTimePassed(), e.g. -25 to
 * -20 gives -22.5 at 0.5, and returns the target once stopped. nextStep requests redraws while
 * running, then fires eventAnimationDone.
 */
package com.calterix.android.maps;

/**
 * The animation that transfers the level wheel from its touch-adjusted position to its final position.
 */
class LevelWheelSelectAnimation extends MapBaseAnimation {

	private final float startAngleInDegrees;
	private final float destAngleInDegress;

	private final int currentFloorIndex;

	private boolean finalStepDone = false;
	
	private MapEvent eventAnimationDone = new MapEvent();

	public LevelWheelSelectAnimation(MapView pView, int pCurrentFloorIndex,
			float startAngleInDegrees, float destAngleInDegress) {

		super(pView);
		this.currentFloorIndex = pCurrentFloorIndex;
		this.startAngleInDegrees = startAngleInDegrees;
		this.destAngleInDegress = destAngleInDegress;
	}

	public float getCurrentOffset() {

		if (isRunning()) {
			float offset = (destAngleInDegress - startAngleInDegrees)
					* super.getTimePassed();
			return startAngleInDegrees + offset;
		} else {
			return destAngleInDegress;
		}
	}

	public int getCurrentLevelIndex() {
		return currentFloorIndex;
	}

	public void nextStep() {

		if (isRunning()) {
			getView().redraw();
		} else if (!finalStepDone) {
			getView().redraw();
			finalStepDone = true;
			eventAnimationDone.fireEvent(this, null);
		}
	}

	public MapEvent getEventAnimationDone() {
		return eventAnimationDone;
	}

	public void setEventAnimationDone(MapEvent eventAnimationDone) {
		this.eventAnimationDone = eventAnimationDone;
	}
}
