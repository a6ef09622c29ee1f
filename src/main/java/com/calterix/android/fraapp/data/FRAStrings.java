/*
 * Resolves display strings by key: text loaded into FRAData first, then the app package's Android
 * string resources, then the key itself. A debug setting switches the FRAData lookup from
 * stringsByKey to stringsIDsByKey.
 */
package com.calterix.android.fraapp.data;

import android.app.Activity;

import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class FRAStrings
{
	public static boolean displayLCID;
	
	public static String getLCIDString(String key)
	{
		// The static flag is re-read on every call, so changing the debug setting affects the next
		// lookup.
		displayLCID = DebugSettings.get(TabsActivity.getInstance(), DebugSettings.DisplayLCID, false);
		
		FRAData data = FRAData.getInstance();
		
		// uses the flag just read from the debug settings
		if (displayLCID)
		{
			// Stored text marks line breaks as a backslash followed by n; each pair becomes the
			// platform line separator, so "A\nB" shows on two lines.
			if (data != null && data.stringsIDsByKey.containsKey(key))
				return data.stringsIDsByKey.get(key).replace("\\n", System.getProperty("line.separator"));
			else if (TabsActivity.getInstance() != null)
			{
				int id = TabsActivity.getInstance().getResources().getIdentifier(key, "string", "com.calterix.android.fraapp");
				// getIdentifier gives 0 when no string resource has this name.
				if (id != 0)
					return TabsActivity.getInstance().getString(id);
				else
					return key;
			}
			else
				return key;
		}
		else
		{
			if (data != null && data.stringsByKey.containsKey(key))
				return data.stringsByKey.get(key).replace("\\n", System.getProperty("line.separator"));
			else if (TabsActivity.getInstance() != null)
			{
				int id = TabsActivity.getInstance().getResources().getIdentifier(key, "string", "com.calterix.android.fraapp");
				if (id != 0)
				{
					try
					{
						return TabsActivity.getInstance().getString(id);
					}
					catch(Exception e)
					{
						return key;
					}
				}
			}
		}
		
		return key;
	}
	
	/**
	 * Same order, but resources are resolved through the given activity and the key itself is
	 * never returned as a fallback.
	 */
	public static String getLCIDString(String key, Activity a)
	{
		
		FRAData data = FRAData.getInstance();
		displayLCID = DebugSettings.get(a, DebugSettings.DisplayLCID, false);
		
		if (displayLCID)
		{
			if (data != null && data.stringsIDsByKey.containsKey(key))
				return data.stringsIDsByKey.get(key).replace("\\n", System.getProperty("line.separator"));
			else
				return a.getString(a.getResources().getIdentifier(key, "string", "com.calterix.android.fraapp"));
		}
		else
		{
			if (data != null && data.stringsByKey.containsKey(key))
				return data.stringsByKey.get(key).replace("\\n", System.getProperty("line.separator"));
			else
				return a.getString(a.getResources().getIdentifier(key, "string", "com.calterix.android.fraapp"));
		}
	}
	
	/**
	 * Consults only app resources, not FRAData or the debug flag; returns "EN" when there is no
	 * activity, no such resource, or the lookup throws.
	 */
	public static String getLocalLCIDString(String key)
	{
		try
		{
			if (TabsActivity.getInstance() != null)
			{
				int id = TabsActivity.getInstance().getResources().getIdentifier(key, "string", "com.calterix.android.fraapp");
				if (id != 0)
					return TabsActivity.getInstance().getString(id);
				
			}
		}
		catch(Exception e)
		{
			
		}
		
		return "EN";
	}
	
}
