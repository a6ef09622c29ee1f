/*
 * Holds the device model, platform and firmware strings of an analytics event. Gson reads and
 * writes them under the keys model, platform and firmware, whatever the Java field names are.
 */
package com.brinovo.android.backspin.analytics.model;

import com.google.gson.annotations.SerializedName;

/**
 * The hardware and software of the device an {@link AnalyticsEvent} was created on.
 */
public class AnalyticsEventPlatform {

    @SerializedName("model")
    private String mModel;

    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("firmware")
    private String mFirmware;

    public AnalyticsEventPlatform(String model, String platform, String firmware) {
        mModel = model;
        mPlatform = platform;
        mFirmware = firmware;
    }

    /**
     * Debug text only, and a null field prints as null, for example
     * AnalyticsEventPlatform{model='X', platform='null', firmware='1'}.
     */
    @Override
    public String toString() {
        return "AnalyticsEventPlatform{" +
                "model='" + mModel + '\'' +
                ", platform='" + mPlatform + '\'' +
                ", firmware='" + mFirmware + '\'' +
                '}';
    }
}
