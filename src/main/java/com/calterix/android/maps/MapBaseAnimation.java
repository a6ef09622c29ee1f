/*
 * Tracks a timed animation as a start timestamp and duration, reporting progress as a fraction
 * capped at 1 and requesting redraws of the MapView until it is done.
 */
package com.calterix.android.maps;

class MapBaseAnimation {
	
	private MapView view;
	private long startTimestamp = 0;
	private long durationInMillis = 0;
	
	// ###############################

	public MapBaseAnimation(MapView view) {
		this.view = view;
	}
	
	// ###############################
	
	public MapView getView() {
		return view;
	}
	
	// ###############################
	
	public void setView(MapView view) {
		this.view = view;
	}
	
	// ###############################

	public void start(long durationInMillis) {
		// Restarts the timing from the current wall-clock time.
		startTimestamp = System.currentTimeMillis();
		this.durationInMillis = durationInMillis;
	}
	
	// ###############################
	
	/**
	 * @return Returns a standardlised value, capped at 1. 1 means the animation is finished.
	 */
	public float getTimePassed() {
		float diff = System.currentTimeMillis() - startTimestamp;
		// The elapsed share of the duration: 250 ms into a 1000 ms animation gives 0.25.
		float result = diff / durationInMillis;
		
		if (result > 1.0f) result = 1.0f; 
		return result;
	}
	
	// ###############################	
	
	public boolean isRunning() {
		// An animation that was never started counts as not running.
		if (startTimestamp == 0) return false;
		
		float factor = getTimePassed();
		
		return factor >= 1.0f ? false : true;
	}

	// ###############################	
	
	public void redrawIfNeeded() {
		
		// Each frame asks for another redraw until progress reaches 1, which drives the animation
		// forward.
		if (getTimePassed() < 1.0f) view.redraw();
	}

	// ###############################	
	
}
