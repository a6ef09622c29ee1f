/*
 * Measures animation progress as a fraction of a duration. start records the wall-clock time and
 * the duration, and getTimePassed divides the elapsed time by the duration and caps the result at
 * 1.
 */
package com.calterix.android.maps;

import android.view.View;

class Animation_Timer {

	private long startTimestamp = 0;
	private long durationInMillis = 0;

	private final MapView view;

	public Animation_Timer(MapView view) {
		this.view = view;
	}

	public View getView() {
		return this.view;
	}

	public void start(long durationInMillis) {
		this.startTimestamp = System.currentTimeMillis();
		this.durationInMillis = durationInMillis;
	}

	public float getTimePassed() {
		// E.g. 150 ms into a 300 ms run gives 0.5; 450 ms would give 1.5, which the cap below
		// turns into 1.
		float factor = (float)(System.currentTimeMillis() - this.startTimestamp) / durationInMillis;
		if (factor > 1) {
			factor = 1;
		}
		return factor;
	}

	public boolean isRunning() {
		// A zero timestamp means start has not been called yet.
		if (this.startTimestamp == 0) {
			return false;
		}
		if (this.getTimePassed() >= 1) {
			return false;
		}
		return true;
	}

	public void redrawIfNeeded() {
		// Requests another frame only while time remains, so a finished animation stops triggering
		// redraws.
		if (this.getTimePassed() < 1) {
			this.view.redraw();
		}
	}

}
