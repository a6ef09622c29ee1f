package com.splunk.mint;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Splunk MINT crash reporting (the library is not served and the service is gone).
 * It sends nothing: a session start and each extra data entry are only logged and kept in memory.
 */
public class Mint {

    private static final String TAG = "Mint";

    private static final Map<String, String> extraData = new HashMap<String, String>();

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "session started for " + application.getPackageName());
    }

    public static synchronized void addExtraData(String key, String value) {
        extraData.put(key, value);
        Log.i(TAG, "extra data " + key + "=" + value);
    }
}
