/*
 * Displays an Interstitial, handed over through LaggingActivity, as its content view, and forwards
 * lifecycle events to it: visibility on resume and pause, configuration changes, back presses and
 * destruction.
 */
package com.ralnoro.ia.android.sdk;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Shows an Interstitial's view full screen.
 */
public class InterstitialActivity extends LaggingActivity {

	private Interstitial interstitial = null;

	@Override
	void onCreate(Bundle savedInstanceState, Object interstitialObj) {
		// The handed object must be an Interstitial; onOpen receives this activity before the view
		// is taken.
		interstitial = (Interstitial) interstitialObj;
		interstitial.onOpen(this);
		setContentView(interstitial.getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null checks cover the case where LaggingActivity finished early because the object
		// was gone, so onCreate(Bundle, Object) never ran.
		if (interstitial != null)
			interstitial.onVisibilityChange(true);
	}

	@Override
	protected void onPause() {
		if (interstitial != null)
			interstitial.onVisibilityChange(false);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (interstitial != null)
			interstitial.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back closes the interstitial rather than finishing the activity directly.
		if (interstitial != null)
			interstitial.close();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (interstitial != null)
			interstitial.onDestroy();
		super.onDestroy();
	}
}
