package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * The mid-tier's answer to a spot request: the URL of the ad content.
 */
public class AdRequestRedirect {

    private String url;

    public String getUrl() {
        return url;
    }
}
