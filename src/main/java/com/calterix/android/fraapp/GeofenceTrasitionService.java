/*
 * Handles each geofence intent on the IntentService worker thread: it parses the event, stops on a
 * null or failed event, and logs only enter and exit transitions, so any other transition type is
 * ignored.
 */
package com.calterix.android.fraapp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the airport geofence transitions that TabsActivity registers and logs whether the
 * device entered or left the airport area.
 */
public class GeofenceTrasitionService extends IntentService {

    private static final String TAG = "GeofenceTrasitionService";

    public GeofenceTrasitionService() {
        // The name given to the IntentService constructor names its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent without usable geofence data is ignored.
        if (event == null) {
            return;
        }
        if (event.hasError()) {
            // The error code is logged as the raw int from the event.
            Log.e(TAG, "Geofence error " + event.getErrorCode());
            return;
        }

        int transition = event.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.i(TAG, "Entered the airport area");
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Log.i(TAG, "Left the airport area");
        }
    }
}
