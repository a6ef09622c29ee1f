/*
 * Gets one location fix for the collector intent service, sent as an ACTION_LOCATION_UPDATE
 * intent. Nothing happens unless fine location permission is granted. It uses a cached GPS fix
 * under a minute old, then a cached network fix under a minute old and more accurate than 50 m,
 * and otherwise asks the best enabled provider for a single update delivered through a
 * PendingIntent.
 */
package com.ralnoro.mkt.mobile.sdk.loc;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.ralnoro.mkt.mobile.sdk.SASCollectorIntentService;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * Helper class for location updates.
 *
 */
public class LocationHelper {

    /** Logging tag */
    private static final String TAG = LocationHelper.class.getSimpleName();
    
    /**
     * Requests a location update.
     * @param context Application context
     */
    public void requestLocationUpdate(Context context) {
        int permission = context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION);
        // When permission is denied, the request is dropped without logging.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdateViaLocationManager(context);
        }
    }

    /**
     * Requests a location update via Location Manager.
     * @param context Application context
     */
    private void requestLocationUpdateViaLocationManager(Context context) {
        SLog.d(TAG, "Requesting location update via location manager.");

        Intent i = new Intent(context, SASCollectorIntentService.class);
        i.setAction(SASCollectorIntentService.ACTION_LOCATION_UPDATE);

        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // a cached fix younger than one minute is used directly
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Age is measured against the wall clock; a fix taken 45,000 ms ago passes the 60,000 ms
        // limit, and its accuracy is not checked.
        if (gpsLocation != null
                && System.currentTimeMillis() - gpsLocation.getTime() < 1000 * 60) {
            SLog.d(TAG, "Using cached GPS location: " + gpsLocation.getAccuracy());
            i.putExtra("location", gpsLocation);
            context.startService(i);
            return;
        }

        Location nwLocation = locationManager.getLastKnownLocation(
                LocationManager.NETWORK_PROVIDER);
        // Both limits apply; for example, a 30-second-old network fix with 80 m accuracy is
        // rejected, which falls through to a fresh request.
        if (nwLocation != null && System.currentTimeMillis() - nwLocation.getTime() < 1000 * 60
                && nwLocation.getAccuracy() < 50.0f) {
            SLog.d(TAG, "Using cached Network location: " + nwLocation.getAccuracy());
            i.putExtra("location", nwLocation);
            context.startService(i);
            return;
        }

        // Default criteria set no requirements, and passing true makes getBestProvider consider
        // only enabled providers; a null result means none is enabled.
        Criteria c = new Criteria();
        String provider = locationManager.getBestProvider(c, true);
        if (provider != null) {
            SLog.d(TAG, "Best provider is " + provider);
            PendingIntent pendingIntent = PendingIntent.getService(
                    context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // The single update is chosen from the same criteria, so the provider name above
            // serves only as the availability check and for logging.
            locationManager.requestSingleUpdate(c, pendingIntent);
        } else {
            SLog.w(TAG, "No location provider available.");
        }
    }

}
