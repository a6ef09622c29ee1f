/*
 * Gson fills both ids from the JSON keys "accountId" and "appId"; if a key is missing, that id
 * stays 0.
 */
package com.brinovo.android.backspin.common.model.account;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an {@link AppRegistration}.
 */
public class AppRegistrationResult {

    @SerializedName("accountId")
    private int mAccountId;

    @SerializedName("appId")
    private int mAppId;

    public int getAccountId() {
        return mAccountId;
    }

    public int getAppId() {
        return mAppId;
    }
}
