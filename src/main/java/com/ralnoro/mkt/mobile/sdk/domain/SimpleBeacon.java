package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * A beacon registered under a geofence, as sent by the mid-tier.
 */
public class SimpleBeacon {

    private String beaconUUID;

    public String getBeaconUUID() {
        return beaconUUID;
    }
}
