/*
 * Downloads a subcategory icon in the background and keeps it with the subcategory's display
 * settings, which are held as strings. doInBackground fetches and decodes the URL given as the
 * first parameter. onPostExecute then stores the result and sets the loaded flag. The flag is set
 * even when the result is null, so callers check both isLoaded and getBitmap, as BasicPoi does
 * before drawing an icon.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LoadSubcategoryTask extends AsyncTask<String, Void, Bitmap> {

	private boolean isLoaded = false;
	
	private Bitmap bitmap;

	private String id;
	
	private String aggregatorId;
	
	private String textOnly;
	
	private String priority;

	private String minLevel;

	private String maxLevel;

	public LoadSubcategoryTask(String textOnly, String priority, String minLevel, String maxLevel) {
		this.textOnly = textOnly;
		this.priority = priority;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(params[0]);
			// The URL must be https, or this cast fails.
			connection = (HttpsURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(input);
			} finally {
				// The stream is closed before the connection is disconnected in the outer finally
				// block.
				input.close();
			}
		} catch (IOException e) {
			bitmap = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// This runs on the main thread after doInBackground, so isLoaded stays false until the
		// download has finished.
		isLoaded = true;
		bitmap = result;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public String getTextOnly() {
		return textOnly;
	}
	
	public String getPriority() {
		return priority;
	}
	
	public String getMinLevel() {
		return minLevel;
	}
	
	public String getMaxLevel() {
		return maxLevel;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getAggregatorId() {
		return aggregatorId;
	}
	
	public void setAggregatorId(String aggregatorId) {
		this.aggregatorId = aggregatorId;
	}
}
