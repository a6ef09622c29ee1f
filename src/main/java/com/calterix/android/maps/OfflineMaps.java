/*
 * Downloads offline map tiles for an API key and serves them back as bitmaps. download runs
 * threadLoadFromServer on a background thread, which fetches the bundle URLs from the web service,
 * splits each bundle into tile files under cache/OfflineMaps/Rev<revision>, then records the
 * revision in <apiKey>rev.dat. load and hasValidRevision read that revision back, and getImage
 * uses it to choose the tile directory. Results reach the delegate on the UI thread, and setApiKey
 * must come first.
 */
package com.calterix.android.maps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class OfflineMaps {
	private final Activity context;

	private String apiKey = "";
	private int maxZoomLevel;
	private int success = 0;
	private int failed = 0;
	/**
	 * Created lazily; gains one entry per tile downloaded, so zoom levels repeat.
	 */
	private ArrayList<Integer> levels;

	/**
	 * Stays 0 until a revision is loaded or stored; loadURL reuses a cached bundle only when this
	 * is non-zero, and getImage reads tiles from this revision's directory.
	 */
	private int revision = 0;

	public OfflineMaps(Activity context) {
		this.context = context;
	}

	public void download() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				threadLoadFromServer();
			}

		});
		thread.start();
	}

	/**
	 * Posts to the UI thread, so the delegate is read at delivery time; a null delegate drops the
	 * call.
	 */
	private void onResult(final boolean success) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (delegate != null) {
					delegate.onOfflineMapsDownloaded(OfflineMaps.this, success);
				}
			}

		});
	}

	private void onProgress(final float progress) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (delegate != null) {
					delegate.onOfflineMapsDownload(OfflineMaps.this, progress);
				}
			}

		});
	}

	/**
	 * Creates the cache directories one level at a time and names the file after the absolute
	 * hash; Integer.MIN_VALUE stays negative because its negation overflows.
	 */
	private String getTempFileName(int x, int revision) {
		String dirPath = context.getCacheDir() + "/OfflineMaps";
		File dir = new File(dirPath);
		if (!BitmapTools.testDirOk(dir)) {
			dir.mkdir();
		}

		String dirPath2 = dirPath + "/Rev" + revision;
		File dir2 = new File(dirPath2);
		if (!BitmapTools.testDirOk(dir2)) {
			dir2.mkdir();
		}

		if (x < 0) {
			x *= -1;
		}

		return dirPath2 + "/" + x;
	}

	private void storeRevision(int revision) {
		String revFileName = context.getCacheDir() + "/" + apiKey + "rev.dat";
		File revFile = new File(revFileName);

		Serializer ser = new Serializer(revFile);
		ser.writeInt(revision);
		ser.close();

		this.revision = revision;
	}

	/**
	 * Each bundle is a count followed by records: level id, zoom, x, y and a length-prefixed
	 * image. Tiles already on disk are kept. A bundle that fails to load or read ends the download
	 * with failure reported and the revision not stored.
	 */
	private void threadLoadFromServer() {
		MapWebService ws = new MapWebService();
		// A null result reports failure without touching the cache.
		OfflineMapsResult result = ws.getOfflineMaps(getApiKey(), maxZoomLevel);

		if (result == null) {
			onResult(false);
			return;
		}

		for (String url : result.tiles) {
			// loadURL returns null on failure, and the stream constructor then throws. The catch
			// below then reports the failure.
			File file = loadURL(url);
			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				Deserializer deser = new Deserializer(input);

				int c = deser.readCount();
				for (int i = 0; i < c; ++i) {
					int levelId = deser.readInt();
					int zoomLevel = deser.readInt();
					int x = deser.readInt();
					int y = deser.readInt();
					byte[] imageData = deser.readData(deser.readCount());

					// The tile file is named from this hash under the new result's revision, while
					// loadURL keeps bundle files under the revision held before this download.
					int hash = getHashCode(levelId, zoomLevel, x, y);

					// file name = hash of the tile key
					String fileName = getTempFileName(hash, result.revision);

					getLevels().add(zoomLevel);

					File tmpFile = new File(fileName);
					// An existing file is kept, so a tile key repeated within or across bundles
					// keeps its first image.
					if (!tmpFile.exists()) {
						writeFile(imageData, fileName);
					}
				}
				deser.close();
			}
			catch (Exception e) {
				onResult(false);
				return;
			}
			finally {
				closeQuietly(input);
			}
		}

		// Stored only after every bundle has succeeded, so a failed download leaves the previous
		// revision in effect.
		storeRevision(result.revision);
		onResult(true);
	}

	/**
	 * Creates or overwrites the file; an IOException propagates, and threadLoadFromServer turns it
	 * into a failed download.
	 */
	public void writeFile(byte[] data, String filePath) throws IOException {
		FileOutputStream out = new FileOutputStream(filePath);
		out.write(data);
		out.close();
	}

	private int getHashCode(int levelId, int zoomLevel, int x, int y) {
		// Example: level 0, zoom 15, x 3 and y 7 give 0#15#3#7; the separators keep level 1 with
		// zoom 23 distinct from level 12 with zoom 3.
		return HashTools.GetHash(levelId + "#" + zoomLevel + "#" + x + "#" + y);
	}

	private File loadURL(String url) {
		File file = null;
		InputStream in = null;
		FileOutputStream out = null;

		// file name = hash of the url
		String fileName = DirTools.getRevisionDir(context, revision) + "/" + HashTools.GetHash(url);

		try {
			// Is image already downloaded?
			file = new File(fileName);
			// With revision 0, nothing is stored yet, so bundles are fetched again even if a file
			// exists.
			if (file.exists() && revision != 0) {
				return file;
			}

			URL imageUrl = new URL(url);
			in = new BufferedInputStream(imageUrl.openStream());

			out = new FileOutputStream(file);
			byte[] buf = new byte[100 * 1024];

			while (true) {
				int len = in.read(buf);
				if (len < 0) {
					break;
				}
				out.write(buf, 0, len);
			}

			out.flush();
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			closeQuietly(out);
			// Deletes any partial file so a later call does not reuse it as a cached bundle.
			if (file != null) {
				file.delete();
			}
			file = null;
		}
		finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return file;
	}

	public Bitmap getImage(int level, int x, int y, int zoomLevel, String apiKey) {
		// Converts the caller's level to the level id used in tile keys: level 1 looks up id 0.
		int levelId = level - 1;
		// file name = hash of the tile key
		String fileName = getTempFileName(getHashCode(levelId, zoomLevel, x, y));
		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}

		Bitmap bmp = null;
		FileInputStream input = null;

		try {
			input = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];

			bmp = BitmapFactory.decodeStream(input, null, options);
		}
		catch (FileNotFoundException e) {
			return null;
		}
		finally {
			closeQuietly(input);
		}

		return bmp;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		}
		catch (IOException e) {
		}
	}

	/**
	 * Uses the same layout as the two-argument overload, but takes the revision field, so it
	 * resolves the directory of the last loaded or stored revision.
	 */
	private String getTempFileName(int x) {
		String dirPath = context.getCacheDir() + "/OfflineMaps";
		File dir = new File(dirPath);
		if (!BitmapTools.testDirOk(dir)) {
			dir.mkdir();
		}

		String rev = this.revision + "";
		String dirPath2 = dirPath + "/Rev" + rev;
		File dir2 = new File(dirPath2);
		if (!BitmapTools.testDirOk(dir2)) {
			dir2.mkdir();
		}

		if (x < 0) {
			x *= -1;
		}

		return dirPath2 + "/" + x;
	}

	public boolean load() {
		String revFileName = context.getCacheDir() + "/" + apiKey + "rev.dat";
		File revFile = new File(revFileName);
		if (!revFile.exists()) {
			return false;
		}

		try {
			Deserializer deser = new Deserializer(revFile);
			revision = deser.readInt();
			deser.close();
		}
		catch (IOException e) {
			return false;
		}

		// Makes a blocking web service call on the calling thread. If the service fails, the
		// online revision is 0 and the stored one is accepted; for example, stored 3 and online 4
		// returns false.
		int onlineRev = this.getOnlineRevision();
		if (onlineRev > revision) {
			return false;
		}

		return true;
	}

	private int getOnlineRevision() {
		MapWebService ws = new MapWebService();
		OfflineMapsResult result = ws.getOfflineMaps(apiKey, maxZoomLevel);

		if (result == null) {
			return 0;
		}
		return result.revision;
	}

	public ArrayList<Integer> getLevels() {
		if (levels == null) {
			levels = new ArrayList<Integer>();
		}
		return levels;
	}

	public void addLevel(int lvl) {
		if (levels == null) {
			levels = new ArrayList<Integer>();
		}

		levels.add(lvl);
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}

	public void setMaxZoomLevel(int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
	}

	private IOfflineMapsListener delegate;

	public IOfflineMapsListener getDelegate() {
		return delegate;
	}

	public void setDelegate(IOfflineMapsListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * Works like load without the online check, and also sets the revision field from the file.
	 */
	public boolean hasValidRevision() {
		String revFileName = context.getCacheDir() + "/" + apiKey + "rev.dat";
		File revFile = new File(revFileName);
		if (!revFile.exists()) {
			return false;
		}

		try {
			Deserializer deser = new Deserializer(revFile);
			revision = deser.readInt();
			deser.close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	private Thread thread;

}
