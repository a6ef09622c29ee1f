/*
 * Converts between pixels and density-independent pixels using the activity's display density, and
 * measures the screen, the content view and any view inside it. Both conversions round to the
 * nearest integer, so a round trip can drift by one: at density 1.5, 1 pixel becomes 1 dip, which
 * becomes 2 pixels. appRect falls back to the whole screen while the content view is absent or not
 * yet laid out.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen geometry for MRAID, in density-independent pixels. The app area is the activity's
 * content view, and view positions are given relative to it.
 */
public class DisplayHelper {

	private final Activity activity;

	public DisplayHelper(Activity activity) {
		this.activity = activity;
	}

	private float density() {
		return activity.getResources().getDisplayMetrics().density;
	}

	private int pixelsToDips(int pixels) {
		// Example: 300 pixels at density 2.0 become 150 dips.
		return Math.round(pixels / density());
	}

	public int dipsToPixels(int dips) {
		return Math.round(dips * density());
	}

	public Rect dipsToPixels(Rect dips) {
		return new Rect(dipsToPixels(dips.left), dipsToPixels(dips.top), dipsToPixels(dips.right), dipsToPixels(dips.bottom));
	}

	public ViewGroup topView() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	public Rect screenRect() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Rect(0, 0, pixelsToDips(metrics.widthPixels), pixelsToDips(metrics.heightPixels));
	}

	public Rect appRect() {
		View top = topView();
		// A content view of width zero has not been laid out yet, so the whole screen size is
		// returned instead.
		if (top == null || top.getWidth() == 0)
			return screenRect();
		return new Rect(0, 0, pixelsToDips(top.getWidth()), pixelsToDips(top.getHeight()));
	}

	public Rect viewRect(View view) {
		int[] viewLocation = new int[2];
		int[] topLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		View top = topView();
		if (top != null)
			top.getLocationInWindow(topLocation);
		// Subtracting the content view's window position makes the rectangle relative to the app
		// area; without a content view the offset stays 0,0 and window coordinates are used.
		int x = viewLocation[0] - topLocation[0];
		int y = viewLocation[1] - topLocation[1];
		// Each edge is converted on its own, so the width in dips can differ by one from the
		// view's width converted directly.
		return new Rect(pixelsToDips(x), pixelsToDips(y), pixelsToDips(x + view.getWidth()), pixelsToDips(y + view.getHeight()));
	}
}
