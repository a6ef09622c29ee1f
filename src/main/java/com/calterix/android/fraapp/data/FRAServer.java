/*
 * Maps the UseEvalFlightServer debug setting, which defaults to false, to a server kind and
 * reports it as "Live" or "Debug". The no-argument versions use the TabsActivity instance as
 * context.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;

import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class FRAServer {

	/**
	 * The Eval kind is reported as "Debug", not "Eval".
	 */
	public static String getServerAsString(Context context) {
		if (getServer(context) == FRAServerKind.Live) {
			return "Live";
		} else
			return "Debug";
	}
	
	private static FRAServerKind getServer(Context applicationContext) {
		if (DebugSettings.get(applicationContext, DebugSettings.UseEvalFlightServer, false))
		{
			return FRAServerKind.Eval;
		} else
			return FRAServerKind.Live;
	}	

	public static String getServerAsString() {
		if (getServer() == FRAServerKind.Live) {
			return "Live";
		} else
			return "Debug";
	}
	
	private static FRAServerKind getServer() {
		if (DebugSettings.get(TabsActivity.getInstance(), DebugSettings.UseEvalFlightServer, false))
		{
			return FRAServerKind.Eval;
		} else
			return FRAServerKind.Live;
	}

}
