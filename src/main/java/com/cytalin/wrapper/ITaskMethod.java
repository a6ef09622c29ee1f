package com.cytalin.wrapper;

/**
 * A piece of work for AsyncRunnable.
 */
public interface ITaskMethod {
	void execute();
}
