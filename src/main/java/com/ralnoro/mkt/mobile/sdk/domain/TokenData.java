package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * Push token registration sent to the mid-tier.
 */
public class TokenData {

    private String deviceId;

    private String token;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
