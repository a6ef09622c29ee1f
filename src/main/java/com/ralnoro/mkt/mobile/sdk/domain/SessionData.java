package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * Holds additional data that belongs to a session, such as the device id seed.
 */
public class SessionData {
    /**
     * -1 means no seed has been set; clear() restores it.
     */
    private int deviceIdSeed = -1;

    public void setDeviceIdSeed(int deviceIdSeed) {
        this.deviceIdSeed = deviceIdSeed;
    }

    public int getDeviceIdSeed() {
        return deviceIdSeed;
    }

    public void clear() {
        deviceIdSeed = -1;
    }
}
