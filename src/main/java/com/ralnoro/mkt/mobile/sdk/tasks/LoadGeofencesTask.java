/*
 * Fetches geofences near a given location from the mid-tier and registers them with
 * GeofenceManager on an AsyncTask background thread. The regular regions and the bounding region
 * are merged into one array before registration. getGeofences turns a 404 into an empty container,
 * so registration still runs when the server has no fences. Errors are logged and not rethrown,
 * and nothing is returned to the caller.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.ralnoro.mkt.mobile.sdk.domain.GeofenceContainer;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.loc.GeofenceManager;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServices;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.List;

public class LoadGeofencesTask extends AsyncTask<Void, Void, Void> {

    private final String TAG = LoadGeofencesTask.class.getSimpleName();
    private Context context;
    private Location location;

    public LoadGeofencesTask(Context context, Location location) {
        this.location = location;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        MidtierServices server = new MidtierServices();
        GeofenceContainer container = null;
        try {
            // The location must be non-null; a null one throws NullPointerException, which the
            // generic handler below logs.
            container = server.getGeofences(location.getLatitude(), location.getLongitude());

            List<SimpleGeofence> regions = new ArrayList<SimpleGeofence>();

            // A null regions array is treated as having no regions.
            if(container.getRegions() != null) {
                for(SimpleGeofence fence : container.getRegions()) {
                    regions.add(fence);
                }
            }

            // The bounding region is registered under a fixed id.
            if(container.getBoundingRegion() != null) {
                // Besides taking the fixed id, the bounding region is added after all regular
                // regions, so it is always the last array element.
                container.getBoundingRegion().setId("INDEX");
                regions.add(container.getBoundingRegion());
            }

            GeofenceManager manager = new GeofenceManager();
            manager.setGeofences(context, regions.toArray(new SimpleGeofence[]{}));

        } catch (MidtierServicesException e) {
            // Both handlers only log; no retry is made and previously registered geofences are not
            // touched here.
            SLog.e(TAG, "Error refreshing geofences: " + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SLog.e(TAG, "Error refreshing geofences: " + e.getLocalizedMessage(), e);
        }

        return null;
    }
}
