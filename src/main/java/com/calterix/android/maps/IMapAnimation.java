/*
 * A map animation that is started, advanced step by step, and asked whether it is done.
 */
package com.calterix.android.maps;

public interface IMapAnimation {
	void start();

	void nextStep();

	boolean isDone();
}
