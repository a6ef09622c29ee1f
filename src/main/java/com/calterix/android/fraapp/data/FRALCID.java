/*
 * Returns the app's FRALCID string resource, so the value follows Android's locale-based resource
 * selection.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class FRALCID {
	public static String getLCID() {
		// Needs a live TabsActivity instance.
		return TabsActivity.getInstance().getResources().getString(R.string.FRALCID);
	}
	
	public static String getLCID(Context applicationContext) {
		return applicationContext.getResources().getString(R.string.FRALCID);
	}
}
