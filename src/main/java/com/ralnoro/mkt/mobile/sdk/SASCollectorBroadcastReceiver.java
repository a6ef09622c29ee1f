package com.ralnoro.mkt.mobile.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoro.mkt.mobile.sdk.loc.GeofenceManager;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * Broadcast receiver for the SAS Mobile Library
 */
public class SASCollectorBroadcastReceiver extends BroadcastReceiver {

    /** The tag for logging output. */
    private final String TAG = SASCollectorBroadcastReceiver.class.getSimpleName();

    /**
     * The context is kept in a field so the worker thread can reach it. Each broadcast overwrites
     * it.
     */
    private Context context = null;

    /**
     * Only BOOT_COMPLETED starts any work. Every other action is ignored.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Set target context that is restoring Geofences.
        this.context = context;

        // Verify the type of broadcast.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            SLog.d(TAG, "Boot Complete detected.");

            // The restore runs on a new thread rather than the receiver's thread; goAsync keeps the
            // broadcast, and so the process, alive until the thread finishes it.
            final PendingResult pendingResult = goAsync();
            new Thread (new Runnable() {
                @Override
                public void run() {
                    GeofenceManager mgr = new GeofenceManager();
                    // This reads the field when the thread runs, so it uses whatever context the
                    // latest onReceive stored.
                    mgr.restoreGeofences(SASCollectorBroadcastReceiver.this.context);
                    pendingResult.finish();
                }
            }).start();
        }
    }
}
