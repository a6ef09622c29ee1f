package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Azure Notification Hubs client (notification-hubs-android-sdk, not served;
 * there is no hub here). The hub is kept on the device: each push handle gets one registration
 * id, kept with the tags of its last registration in preferences named after the hub.
 */
public class NotificationHub {

    private final SharedPreferences registrations;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        registrations = context.getApplicationContext().getSharedPreferences(
                "com.microsoft.windowsazure.messaging." + notificationHubPath, Context.MODE_PRIVATE);
    }

    /**
     * Registers the handle with the tags, replacing the tags of an earlier registration of the
     * same handle, and answers its registration.
     */
    public synchronized Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.length() == 0) {
            throw new IllegalArgumentException("pnsHandle");
        }
        String registrationId = registrations.getString("handle:" + pnsHandle, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        registrations.edit()
                .putString("handle:" + pnsHandle, registrationId)
                .putString("tags:" + registrationId, TextUtils.join(",", tags))
                .apply();
        return new Registration(registrationId);
    }
}
