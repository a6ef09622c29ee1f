package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Stand-in for the Azure notifications manager (azure-notifications-handler, not served; there is
 * no GCM here). It remembers the app's handler class for NotificationsBroadcastReceiver.
 */
public class NotificationsManager {

    static final String PREFS_NAME = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handlerClass";

    public static void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> notificationsHandler) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(HANDLER_CLASS, notificationsHandler.getName()).apply();
    }
}
