package com.calterix.android.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * The map and geo-data library loads its tiles and data over the network: an app whose manifest
 * lacks the internet permission is told so at once instead of failing on every download.
 */
public class CheckPermissions {

	public static void checkPermissions(Context context) {
		String[] requested = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			requested = info.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (requested == null || !Arrays.asList(requested).contains(Manifest.permission.INTERNET))
			throw new SecurityException("The map library needs the permission " + Manifest.permission.INTERNET);
	}
}
