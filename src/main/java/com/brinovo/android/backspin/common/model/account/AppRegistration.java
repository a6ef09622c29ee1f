package com.brinovo.android.backspin.common.model.account;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the app on the backspin server. A known account id (0 if none) lets the server
 * answer with the same account again; the cloud registration id may be null.
 */
public class AppRegistration {

    @SerializedName("accountId")
    private int mAccountId;

    @SerializedName("cloudRegistrationId")
    private String mCloudRegistrationId;

    @SerializedName("deviceModel")
    private String mDeviceModel;

    @SerializedName("osVersion")
    private String mOsVersion;

    public AppRegistration(int accountId, String cloudRegistrationId, String deviceModel, String osVersion) {
        mAccountId = accountId;
        mCloudRegistrationId = cloudRegistrationId;
        mDeviceModel = deviceModel;
        mOsVersion = osVersion;
    }
}
