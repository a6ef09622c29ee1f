package com.brinovo.android.backspin.analytics.dispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the dispatch alarm that {@link AnalyticsDispatcher#enqueue} sets and sends the queued
 * events. The alarm flag is cleared first, so the next enqueued event sets a new alarm.
 */
public class DispatchAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance(context);
        dispatcher.setAlarmAlreadySet(false);
        dispatcher.dispatch();
    }
}
