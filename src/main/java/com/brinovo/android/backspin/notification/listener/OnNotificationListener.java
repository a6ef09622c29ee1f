package com.brinovo.android.backspin.notification.listener;

import com.brinovo.android.backspin.common.model.notification.Notification;

/**
 * The older listener form, without the trigger.
 */
public interface OnNotificationListener {

    void onNotification(Notification notification);
}
