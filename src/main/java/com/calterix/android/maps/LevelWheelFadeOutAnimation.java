package com.calterix.android.maps;

/**
 * Fades the level wheel out: a timed animation that redraws until done, then fires its event.
 */
class LevelWheelFadeOutAnimation extends LevelWheelSelectAnimation {

	public LevelWheelFadeOutAnimation(MapView view) {
		super(view, 0, 0, 0);
	}
}
