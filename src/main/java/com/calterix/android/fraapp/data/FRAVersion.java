/*
 * Finds the GeoItem in FRAData.versions whose REVISION property matches a fixed revision number
 * and reads feature flags from its properties, each flag falling back to its default when no
 * version matches or the property is empty.
 */
package com.calterix.android.fraapp.data;

import com.calterix.android.geoitems.GeoItem;

import java.util.Iterator;

public class FRAVersion
{
	public static GeoItem getCurrentVersion()
	{
		FRAData data = FRAData.getInstance();
		
		String revisionStr = 16079632 + "";
		
		Iterator<GeoItem> iterVersions = data.versions.iterator();
		while (iterVersions.hasNext())
		{
			GeoItem version = iterVersions.next();
			
			String versionRevisionStr = version.getProperty("REVISION");

			// The match ignores case and the first match wins; null means no entry matched.
			if (versionRevisionStr.equalsIgnoreCase(revisionStr))
			{
				return version;
			}
		}
		
		return null;	
	}
	public static boolean displayDebugMenu()
	{
		return getBool("DEBUGMENU", false);
	}
	
	public static boolean displayMapV2()
	{
		return getBool("USENEWMAP", true);
	}

	public static boolean useIBeacons()
	{
		return getBool("USEIBEACONS", false);
	}

	private static boolean getBool(String key, boolean defaultValue)
	{
		GeoItem currentVersion = getCurrentVersion();
		if (currentVersion == null)
			return defaultValue;
		
		String str = currentVersion.getProperty(key);
		
		if (str == null || str.length() == 0)
			return defaultValue;
		
		// Only "TRUE" in any case gives true; any other non-empty value, such as "yes", gives
		// false.
		if (str.equalsIgnoreCase("TRUE"))
			return true;
		else 
			return false;
	}
	
	public static boolean displayDebugPositionMenu()
	{
		return getBool("DEBUGPOSITION", false);
	}
}
