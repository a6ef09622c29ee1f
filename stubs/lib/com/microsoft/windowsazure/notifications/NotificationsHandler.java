package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications handler base class (azure-notifications-handler, not
 * served). NotificationsBroadcastReceiver makes one per push and hands it the push extras.
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
