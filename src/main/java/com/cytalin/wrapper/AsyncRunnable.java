package com.cytalin.wrapper;

import android.os.AsyncTask;

/**
 * Runs ITaskMethods off the UI thread.
 */
public class AsyncRunnable extends AsyncTask<ITaskMethod, Void, Void> {
	@Override
	protected Void doInBackground(ITaskMethod... methods) {
		for (ITaskMethod method : methods) {
			method.execute();
		}
		return null;
	}
}
