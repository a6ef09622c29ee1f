package com.brinovo.android.backspin.notification.listener;

import com.brinovo.android.backspin.common.model.notification.Notification;

/**
 * Called when a stored notification config fires; the trigger holds the proximity or zone event
 * that fired it.
 */
public interface NotificationListener {

    void onNotification(Notification notification, NotificationTrigger trigger);
}
