package com.calterix.android.maps;

import android.content.Context;

import java.io.File;

/**
 * The cache directory of each data revision.
 */
public class DirTools {

	/**
	 * Gets the directory cacheDir/Rev&lt;revision&gt;, created if needed.
	 */
	public static String getRevisionDir(Context context, int revision) {
		File dir = new File(context.getCacheDir(), "Rev" + revision);
		if (!BitmapTools.testDirOk(dir))
			dir.mkdirs();
		return dir.getPath();
	}
}
