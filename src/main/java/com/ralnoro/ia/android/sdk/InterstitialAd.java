/*
 * Ad whose web view is taken out of this layout and flagged as interstitial, then displayed in the
 * parent activity by show().
 */
package com.ralnoro.ia.android.sdk;

import android.content.Context;

public
class InterstitialAd extends AbstractAd
{
    public
    InterstitialAd(Context context) {
        super(context);
        mraidView.visible = false;
        mraidView.isInterstitial = true;
        this.removeView(mraidView);
    }

    public
    void show() {
        mraidView.showInterstitially(getParentActivity(), this);
    }
}
