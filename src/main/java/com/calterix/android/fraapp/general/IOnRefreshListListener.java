/*
 * Callback pair for a refresh: progress at begin, then end.
 */
package com.calterix.android.fraapp.general;

public interface IOnRefreshListListener {

	void onRefreshBegin(float progress);
	void onRefreshEnd();
}
