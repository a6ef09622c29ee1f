package com.calterix.android.fraapp.data;

/**
 * delegate interface for FRADataLoaded
 * 
 *
 */
public interface FRADataLoaderDelegate {
	/**
	 * Called from the thread that ran onPOIs, which may be a background thread.
	 */
	void onFRADataLoaded(FRAData input);
}
