/*
 * Reports movement on every query; start and stop do nothing.
 */
package com.brinovo.android.backspin.position.arthas.rexxar;

public final class AlwaysMovingDetector implements MovementDetector {

	@Override
	public final boolean isMoving() {
		return true;
	}

	@Override
	public final void start() {
	}

	@Override
	public final void stop() {
	}

}
