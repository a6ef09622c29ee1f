/*
 * Tells whether the installed app is debuggable by testing the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo flags.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calterix.android.fraapp.tabs.TabsActivity;

public class FRADebug {
	public static boolean isDebugVersion() {
		// Needs a live TabsActivity instance to serve as the context.
		Context c = TabsActivity.getInstance();

		return 0 != (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}
	
	public static boolean isDebugVersion(Context applicationContext) {
		return 0 != (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);		
	}
}
