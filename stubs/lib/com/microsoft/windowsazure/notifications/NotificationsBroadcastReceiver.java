package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Azure notifications receiver (azure-notifications-handler, not served). A push
 * arrives as a "com.google.android.c2dm.intent.RECEIVE" broadcast; its extras go to a new
 * instance of the handler class that NotificationsManager.handleNotifications named.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = context.getApplicationContext()
                .getSharedPreferences(NotificationsManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(NotificationsManager.HANDLER_CLASS, null);
        if (handlerClass == null) {
            return;
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).newInstance();
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            handler.onReceive(context, extras);
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsReceiver", "no handler " + handlerClass, e);
        }
    }
}
