/*
 * Callback that AllFlightSettings.onChanged runs on its delegate after a filter changes.
 */
package com.calterix.android.fraapp.allflights;

public interface AllFlightsSettingsDelegate {
	void onSettingsChanged();
}
