package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.model.notification.Notification;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.notification.listener.NotificationTrigger;
import com.brinovo.android.backspin.notification.listener.OnNotificationListener;

/**
 * Adapts a legacy {@link OnNotificationListener} to the {@link NotificationListener}
 * interface. The notification trigger is not passed on to the wrapped listener.
 *
 */
public final class ApiNotificationListener implements NotificationListener {

    /**
     * Returns null when the adapter was built with a null listener.
     */
    public OnNotificationListener getOldListener() {
        return mOldListener;
    }

    private OnNotificationListener mOldListener;

    public ApiNotificationListener(OnNotificationListener listener) {
        this.mOldListener = listener;
    }

    @Override
    public void onNotification(Notification notification, NotificationTrigger trigger) {
        // With a null wrapped listener, every notification becomes a no-op instead of a
        // NullPointerException.
        if(mOldListener!=null)
            mOldListener.onNotification(notification);

    }
}
