/*
 * Reads and writes app settings in Android SharedPreferences, keyed by the string constants
 * declared here. Booleans are kept as the strings "true" and "false" rather than as preference
 * booleans, so a flag has to be written with set and read with get. The Boolean readers and
 * getString fall back to TabsActivity.getInstance() when given no context, whereas setString,
 * getInt and setInt use the context they are passed. Every write goes through apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

/**
 * All accessors share the private preferences file "com.calterix.android.fraapp", and the keys
 * below name entries in it.
 */
public class FRASettings
{
	public static String SETTINGS_REVISION_KEY = "com.calterix.android.geoitems.revision";
	
	public static String SETTINGS_TEST = "SETTINGS_TEST";
	public static String SETTINGS_PICTURE = "SETTINGS_PICTURE_FRA";
	public static String SETTINGS_PICTURE_BASE64 = "SETTINGS_PICTURE_BASE64";
	public static String SETTINGS_SELECTED_START = "SETTINGS_SELECTED_START";
	public static String SETTINGS_SELECTED_DEST = "SETTINGS_SELECTED_DEST";
	public static String SETTINGS_SURVEY_DONE = "SETTINGS_SURVEY_DONE";
	public static String SETTINGS_MAC = "SETTINGS_MAC";
	public static String SETTINGS_HELPERVERSION = "SETTINGS_HELPERVERSION";
	public static String SETTINGS_PUSH_FLIGHTS = "SETTINGS_PUSH_FLIGHTS";
	public static String SETTINGS_PUSH_TRAVELINFOS = "SETTINGS_PUSH_TRAVELINFOS";
	public static String SETTINGS_PUSH_LOCATION = "SETTINGS_PUSH_LOCATION";
	public static String SETTINGS_PUSH_INITIAL_DONE = "SETTINGS_PUSH_INITIAL_DONE";
	public static String SETTINGS_PUSH_NEVER = "SETTINGS_PUSH_NEVER";
	public static String SETTINGS_TRAVELINFOS_HASH = "SETTINGS_TRAVELINFOS_HASH";
	public static String SETTINGS_MAPFILTER_OPENED = "SETTINGS_MAPFILTER_OPENED";
	public static String SETTINGS_MAPFILTER_SECURITYAREA = "SETTINGS_MAPFILTER_SECURITYAREA";
	public static String SETTINGS_MAPFILTER_PUBLICAREA = "SETTINGS_MAPFILTER_PUBLICAREA";
	public static String SETTINGS_SHOP_FIRST_TIME = "SETTINGS_SHOP_FIRST_TIME";
	public static String SETTINGS_DARKSITE_DIALOG_SHOWN = "SETTINGS_DARKSITE_DIALOG_SHOWN";
	public static String SETTINGS_AOE_AUTHCODE = "SETTINGS_AOE_AUTHCODE";
	public static String SETTINGS_AOE_ACCES_TOKEN = "SETTINGS_AOE_ACCES_TOKEN";
	public static String SETTINGS_AOE_REFRESH_TOKEN = "SETTINGS_AOE_REFRESH_TOKEN";
	
	// The sign-in profile, under the keys that the member card screens also read directly.
	public static String Settings_Oauth_RegistrationType = "regType";
	public static String Settings_Oauth_UserName = "userName";
	public static String Settings_Oauth_MembershipID = "membershipId";
	public static String Settings_Oauth_StatusModified = "memberSince";
	public static String Settings_Oauth_StatusLevel = "statusLevel";
	
	public static Boolean get(Context p_context, String key, Boolean defaultValue)
	{	
		Context context = p_context;
		if (context == null)
			context = TabsActivity.getInstance();
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
		
		// Only an exact, case-sensitive "true" reads as true, so a stored "TRUE" or "1" gives
		// false; a missing key yields defaultValue through its own toString.
		Boolean returnValue = sharedPref.getString(key, defaultValue.toString()).equals("true");
		
		return returnValue;
	}
		
	public static void set(Context p_context, String key, Boolean value)
	{
		Context context = p_context;
		if (context == null)
			context = TabsActivity.getInstance();
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
		// Writes "true" or "false" via toString, matching the string comparison in get.
		sharedPref.edit().putString(key, value.toString()).apply();
	}
	
	/**
	 * The fragment argument is not used; the lookup always goes through the activity instance.
	 */
	public static String getString(TabsNavFragment p_navFragment, String key, String defaultValue)
	{	
		return getString(TabsActivity.getInstance(), key, defaultValue);
	}
	
	public static String getString(Context context, String key, String defaultValue)
	{	

		try
		{
			SharedPreferences sharedPref;
			// A null context falls back to the activity instance, and to defaultValue when that is
			// null as well.
			if (context != null)
				sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
			else if (TabsActivity.getInstance() != null)
				sharedPref = TabsActivity.getInstance().getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
			else
				return defaultValue;
				
			String returnValue = sharedPref.getString(key, defaultValue);
			// An empty stored string counts as unset, so a value saved with setString(ctx, key,
			// "") reads back as defaultValue.
			if (returnValue == null || returnValue.length() == 0)
				return defaultValue;
			
			return returnValue;
		}
		catch (Exception ex)
		{
			// Any exception yields defaultValue, including the ClassCastException
			// SharedPreferences throws when key holds a non-string value.
			return defaultValue;
		}
	}
	
	public static void setString(Context context, String key, String value)
	{		
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
		sharedPref.edit().putString(key, value).apply();
	}
	
	/**
	 * Keys written by set or setString hold strings, so reading them here throws
	 * ClassCastException instead of returning defaultValue.
	 */
	public static int getInt(Context context, String key, int defaultValue)
	{	
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
		int returnValue = sharedPref.getInt(key, defaultValue);
		return returnValue;
	}
	
	public static void setInt(Context context, String key, int value)
	{		
		SharedPreferences sharedPref = context.getSharedPreferences("com.calterix.android.fraapp", Context.MODE_PRIVATE);
		sharedPref.edit().putInt(key, value).apply();
	}
}
