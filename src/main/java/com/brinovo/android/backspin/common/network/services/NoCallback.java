package com.brinovo.android.backspin.common.network.services;

/**
 * This is a BackspinCallback, which simply disregards the response. Use it if you are not interested in results
 * 
 */
public class NoCallback extends BackspinCallback {

    /**
     * Raw type, so result is Object; failures still get logged by the base class.
     */
    @Override
    public void onResponse(final Object result) {
        // ignore results
    }
}
