/*
 * Ad callback that makes the ad view visible once its content has loaded.
 */
package com.calterix.android.fraapp.listitems;

import android.view.View;

import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;

public class SasSpotItemDelegate extends AdDelegate {

	@Override
	public void onLoaded(AbstractAd ad) {
		ad.setVisibility(View.VISIBLE);
	}
}
