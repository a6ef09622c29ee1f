/*
 * Loads bitmaps through a file cache. getCachedBitmap downloads a URL once into a revision cache
 * directory, naming the file by a hash of the URL, then decodes the stored file. It returns null
 * on any exception. getGOinsideImage builds the URL from the configured server address and
 * substitutes a 1x1 bitmap when loading yields null, so its callers always get a bitmap.
 */
package com.calterix.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class BitmapTools {

	/**
	 * Accepts only a non-null path that exists and is a directory.
	 */
	static boolean testDirOk(File dir) {
		if (dir == null) {
			return false;
		}

		if (dir.exists() == false) {
			return false;
		}

		if (dir.isDirectory() == false) {
			return false;
		}

		return true;
	}

	protected static Bitmap getCachedBitmap(Context c, int cachingDirRevision, String url) {
		try {
			// create file name
			String filePath = DirTools.getRevisionDir(c, cachingDirRevision) + "/" + HashTools.GetHash(url);

			File file = new File(filePath);

			if (file.exists() == false) {
				System.currentTimeMillis();

				InputStream is = new URL(url).openStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// A download cut short leaves only the .part file, so the next call fetches it again.
				File partFile = new File(filePath + ".part");
				FileOutputStream fileOutReader = new FileOutputStream(partFile);

				byte[] data = new byte[100 * 1024];
				int read = 0;
				while (true) {
					read = bis.read(data);
					if (read < 0) {
						break;
					}
					fileOutReader.write(data, 0, read);
				}
				fileOutReader.flush();
				fileOutReader.close();
				partFile.renameTo(file);
			}

			FileInputStream fileReader = new FileInputStream(file);

			// fixed temporary buffer for decoding
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A 16 KB inTempStorage buffer is passed so the decoder uses it as scratch space.
			options.inTempStorage = new byte[16 * 1024];

			// decodeStream returns null when the cached file is not a decodable image, and that
			// null is passed on to the caller.
			return BitmapFactory.decodeStream(fileReader, null, options);
		} catch (Exception ex) {
			// error return null bitmap
			return null;
		}
	}

	public static Bitmap getGOinsideImage(Context c, String image) {
		Bitmap bitmap = getCachedBitmap(c, 0, MapsConfig.getServerURL() + "/" + image);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

}
