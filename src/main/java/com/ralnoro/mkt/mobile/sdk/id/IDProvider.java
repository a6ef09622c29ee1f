package com.ralnoro.mkt.mobile.sdk.id;

/**
 * Source of device IDs.
 */
public interface IDProvider {

    String generateID();
}
