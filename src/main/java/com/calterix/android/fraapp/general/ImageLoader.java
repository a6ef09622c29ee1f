/*
 * Loads a picture from a URL with the Ion library. Given an ImageView, Ion shows the picture in it
 * with the loadingSymbol drawable as both placeholder and error image. With no view it loads a
 * Bitmap and keeps it in this object. Bitmap loading is asynchronous, so getImage and isLoaded
 * reflect a result only after Ion's callback has run. A static helper resizes a bitmap to fit a
 * square.
 */
package com.calterix.android.fraapp.general;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calterix.android.fraapp.data.ILoadPictureCallback;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class ImageLoader {

	private Bitmap image = null;
	private final ImageView imageView;
	private Boolean justLoadedFromServer = false;
	private ILoadPictureCallback delegate;
	/**
	 * This copies justLoadedFromServer's initial false; later writes to either field don't change
	 * the other.
	 */
	private Boolean loaded = justLoadedFromServer;
	private String loadUrl;

	public ImageLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	public Bitmap getImage() {
		return this.image;
	}

	public void loadImage(String url, int loadingSymbol) {
		loadImage(url, null, loadingSymbol);
	}

	public void loadImage(String url, FutureCallback<ImageView> callback, int loadingSymbol) {
		if (callback != null) {
			// When the caller passes a callback, completion goes to it, and this object's image
			// and loaded fields stay unchanged.
			Ion.with(imageView).error(loadingSymbol).placeholder(loadingSymbol).load(url).setCallback(callback);
		} else {
			if (imageView != null) {
				// load image
				Ion.with(imageView)
						.error(loadingSymbol).placeholder(loadingSymbol).load(url);

			} else {
				// load bitmap
				Ion.with(TabsActivity.getInstance()).load(url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						// On failure image is null and loaded is false, even after an earlier
						// successful load.
						image = result;
						loaded = image != null;
					}
				});
			}
		}
	}

	/**
	 * Scales the bitmap to fit into a square of the given size, keeping its aspect ratio.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		// The smaller ratio is used so both sides fit: 400x200 with a maximum of 100 gives
		// min(0.25, 0.5) = 0.25, so 100x50. An image smaller than the maximum is enlarged, for
		// example 50x25 becomes 100x50.
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
		return newBitmap;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
