package com.ralnoro.ia.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner ad view: an AbstractAd shown in place, in the layout that holds it.
 */
public class Ad extends AbstractAd {

	public Ad(Context context) {
		super(context);
	}

	public Ad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Ad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
