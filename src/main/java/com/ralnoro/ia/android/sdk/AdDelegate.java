package com.ralnoro.ia.android.sdk;

import android.graphics.Rect;

/**
 * Receives the events of an ad view. Apps extend it and override what they need; the defaults do
 * nothing and allow every close, action, expansion and resize.
 */
public class AdDelegate {

	public void onLoaded(AbstractAd ad) {
	}

	public void onDefaultLoaded(AbstractAd ad) {
	}

	public void onLoadFailed(AbstractAd ad, int errorCode, String errorDescription, String details) {
	}

	public boolean willClose(AbstractAd ad) {
		return true;
	}

	public void onClosed(AbstractAd ad) {
	}

	public boolean willBeginAction(AbstractAd ad, String url) {
		return true;
	}

	public void onActionFinished(AbstractAd ad) {
	}

	public boolean willExpand(AbstractAd ad, String url) {
		return true;
	}

	public void onExpandFinished(AbstractAd ad) {
	}

	public boolean willResize(AbstractAd ad, Rect position) {
		return true;
	}

	public void onResizeFinished(AbstractAd ad) {
	}
}
