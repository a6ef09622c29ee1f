/*
 * Groups calls that exist only from API level 11 on; running() reports whether the device's level
 * is at least that, so callers can check it before using the others.
 */
package com.ralnoro.ia.android.sdk;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

/**
 * Calls that need API 11 (Honeycomb) or later.
 */
class Honeycomb {

	static boolean running() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	static void showActionBar(Activity activity, boolean show) {
		ActionBar actionBar = activity.getActionBar();
		// An activity without an action bar yields null here, and then nothing is shown or hidden.
		if (actionBar == null)
			return;
		if (show)
			actionBar.show();
		else
			actionBar.hide();
	}

	static void setLoadWithOverviewMode(WebView webView) {
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	static void setViewAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
