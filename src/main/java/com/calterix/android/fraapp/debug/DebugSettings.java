/*
 * Static helpers for debug switches and for wiping local app data. Boolean switches are read as
 * strings from a private preferences file and count as on only when the stored text is exactly
 * "true". resetRevisionCacheForDebug removes a REVISION entry from a second preferences file and
 * then deletes files in the app's data directory, except lib. The public string fields are the
 * preference keys for these switches.
 */
package com.calterix.android.fraapp.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.File;

public class DebugSettings {
	
	/**
	 * Any failure returns false rather than the default: a null context, a null defaultValue, or a
	 * value stored as a non-string type, which makes getString throw. An unset key returns the
	 * default's text, so a default of true gives true.
	 */
	public static boolean get(Context context, String name, Boolean defaultValue) {
		if (context != null)
		try {
            SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.fraapp", 0);
			String val = prefs.getString(name, defaultValue.toString());
            return val.equals("true");
        } catch (Exception e) {
            }
		return false;		
	}
	
	public static void resetRevisionCacheForDebug(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.geoitems", 0);
		final Editor edit = prefs.edit();
		edit.remove("REVISION");
		
		edit.commit();	// synchronous commit before clearApplicationData() runs
		
		clearApplicationData(context);
	}
	
	public static void clearApplicationData(Context context) {
	    File cache = context.getCacheDir();
	    // The cache directory's parent is the app's data directory. Every entry under it except
	    // lib is passed to deleteFile.
	    File appDir = new File(cache.getParent());
	    if(appDir.exists()){
	        String[] children = appDir.list();
	        for(String s : children){
	            if(!s.equals("lib")){
	                deleteFile(new File(appDir, s));
	            }
	        }
	    }
	}

	/**
	 * Recurses into directories and deletes only the files it reaches; the directories themselves
	 * are not deleted. Returns true only if every file deletion succeeded, and true for a null
	 * argument.
	 */
	public static boolean deleteFile(File dir) {
	    boolean success = true;
	    if (dir != null) {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            for (int i = 0; i < children.length; i++) {
	                boolean successD = deleteFile(new File(dir, children[i]));
	                success = success && successD;
	            }
	        } else {
	            success = dir.delete();
	        }
	    }
	    return success;
	}
	
	/**
	 * Keys for debug switches and values; all except KillApp carry the DEBUGSETTINGS_ prefix.
	 * TestPush_EventID and TestPush_runInBackground are also read and written by TestPushActivity.
	 */
	public static String KillApp = "KillApp";
	public static String OpenWebView1 = "DEBUGSETTINGS_OpenWebView1";
	public static String OpenWebView2 = "DEBUGSETTINGS_OpenWebView2";
	public static String UseGPS = "DEBUGSETTINGS_USE_GPS";
	public static String UseIBEACON = "DEBUGSETTINGS_USE_IBEACON";
	public static String UseWIFI = "DEBUGSETTINGS_USE_WIFI";
	public static String UseDummyLocation = "DEBUGSETTINGS_USE_DUMMY_LOCATION";
	public static String UseEvalLocation = "DEBUGSETTINGS_USE_EVAL_LOCATION";
	public static String UseEvalServer = "DEBUGSETTINGS_USE_EVAL_WEB_SERVER";
	public static String UseEvalFlightServer = "DEBUGSETTINGS_USE_EVAL_FLIGHT_SERVER";
	public static String UseLocalSearch = "DEBUGSETTINGS_USE_LOCAL_SEARCH";
	public static String UseEvalMac = "DEBUGSETTINGS_USE_EVAL_MAC";
	public static String EvalMac = "DEBUGSETTINGS_EVAL_MAC";
	public static String DisplayLCID = "DEBUGSETTINGS_DISPLAY_LCID";
	public static String TestGeofence = "DEBUGSETTINGS_TestGeofence";
	public static String TestGeofenceClear = "DEBUGSETTINGS_TestGeofenceClear";
	public static String TestPush = "DEBUGSETTINGS_TestPush";
	public static String TestPush_EventID = "DEBUGSETTINGS_TestPush_EventID";
	public static String TestPush_runInBackground = "DEBUGSETTINGS_TestPush_runInBackground";
	
}
