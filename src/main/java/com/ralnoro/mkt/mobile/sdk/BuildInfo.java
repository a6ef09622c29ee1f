package com.ralnoro.mkt.mobile.sdk;

/**
 * Build info for the SAS Collector/Integration Plugin SDK.
 *
 */
public class BuildInfo {
    /**
     * SDK Version.
     */
    public static final String VERSION = "1.31.0";
}
