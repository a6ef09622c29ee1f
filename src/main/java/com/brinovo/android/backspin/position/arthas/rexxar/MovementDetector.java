/*
 * Reports whether movement is detected and offers start and stop hooks.
 */
package com.brinovo.android.backspin.position.arthas.rexxar;

public interface MovementDetector {

	public abstract boolean isMoving();
	public abstract void start();
	public abstract void stop();

}
