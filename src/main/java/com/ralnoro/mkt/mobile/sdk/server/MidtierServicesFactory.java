/*
 * Returns a new MidtierServices client on each call, never a shared one.
 */
package com.ralnoro.mkt.mobile.sdk.server;

/**
 * Creates the mid-tier clients.
 */
public class MidtierServicesFactory {

    public static MidtierServices newMidtierServices() {
        return new MidtierServices();
    }
}
