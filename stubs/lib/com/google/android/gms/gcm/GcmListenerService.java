package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for play-services-gcm's GcmListenerService (the library is not served). A service
 * started with a "com.google.android.c2dm.intent.RECEIVE" intent hands the intent's extras, less
 * the "from" entry, to onMessageReceived on a worker thread.
 */
public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            final String from = data.getString("from");
            data.remove("from");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(from, data);
                    stopSelf(startId);
                }
            }, "GcmListenerService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
