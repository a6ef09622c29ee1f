/*
 * Hands itself to InterstitialWebActivity through LaggingActivity.start, and that activity reports
 * back by calling onOpen and onClose. The activity is held weakly, so getActivity returns null
 * before onOpen, after onClose, or once the activity is collected.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Opens a link of an ad in the in-app browser, InterstitialWebActivity, and tells its delegate
 * when that closes.
 */
public class InterstitialWebBrowser {

	public interface Delegate {
		void onClose();
	}

	/**
	 * Starts as an empty reference so getActivity and close work before any show.
	 */
	private WeakReference<InterstitialWebActivity> activity = new WeakReference<InterstitialWebActivity>(null);
	private String url;
	private Delegate delegate;

	public void show(Activity parentActivity, String url, Delegate delegate) {
		this.url = url;
		this.delegate = delegate;
		LaggingActivity.start(parentActivity, InterstitialWebActivity.class, this);
	}

	public void close() {
		Activity a = getActivity();
		if (a != null)
			a.finish();
	}

	public Activity getActivity() {
		return activity.get();
	}

	public String getUrl() {
		return url;
	}

	void onOpen(InterstitialWebActivity activity) {
		this.activity = new WeakReference<InterstitialWebActivity>(activity);
	}

	void onClose() {
		activity.clear();
		// A null delegate is allowed; closing then notifies no one.
		if (delegate != null)
			delegate.onClose();
	}
}
