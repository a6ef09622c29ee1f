/*
 * Keeps the geofences registered with the Play services location API in step with a JSON list
 * stored in private shared preferences under the key "geofences", and answers which beacons belong
 * to a region. The in-memory cache is filled from that stored list whenever it is empty.
 * setGeofences then connects a GoogleApiClient, removes every cached fence by ID, registers the
 * new fences with a PendingIntent aimed at the collector intent service, stores them and sends a
 * local REGIONS_UPDATED broadcast carrying the same JSON. restoreGeofences feeds the stored list
 * back through setGeofences, and getBeaconsForGeofence reads the same cache. The connect and await
 * calls block, so setGeofences needs to run off the main thread.
 */
package com.ralnoro.mkt.mobile.sdk.loc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.SASCollectorIntentService;
import com.ralnoro.mkt.mobile.sdk.domain.AppEnvironment;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class providing access to a simple geofence model.
 *
 */
public class GeofenceManager {

    /** Logging tag */
    public static final String TAG = GeofenceManager.class.getSimpleName();
    
    /** Broadcast action fired when the list of regions is updated */
    public static final String BROADCAST_REGIONS_UPDATED =
            "com.ralnoro.mkt.mobile.sdk.broadcast.REGIONS_UPDATED";
    /** Intent extra for region data */
    public static final String BROADCAST_EXTRA_REGION_DATA =
            "com.ralnoro.mkt.mobile.sdk.broadcast.REGION_DATA";

    /** Google Play Services API client */
    private GoogleApiClient googleApiClient = null;

    /** Current geofence list from the server. */
    private SimpleGeofence[] cachedFences = new SimpleGeofence[0];

    /** JSON helper */
    private JsonHandler jsonHandler = new JsonHandler();

    /**
     * Gets the beacons under the supplied region.  If the current data model has not been
     * restored, tries to do that.
     * @param context application context
     * @param regionId region ID
     * @return list of beacons or an empty list
     */
    public List<SimpleBeacon> getBeaconsForGeofence(Context context, String regionId) {
        // The result starts empty, so an unknown region, a missing stored list or a failed parse
        // all yield an empty list rather than null.
        List<SimpleBeacon> beacons = new ArrayList<SimpleBeacon>();

        // An empty cache, as after a process restart, triggers a reread of the stored JSON; if the
        // key is absent or the parse returns null, the cache stays empty.
        if (cachedFences.length == 0) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
            String json = sharedPrefs.getString("geofences", null);
            if (json != null) {
                SimpleGeofence[] fences = (SimpleGeofence[]) jsonHandler.fromJson(json, SimpleGeofence[].class);
                if (fences != null) {
                    cachedFences = fences;
                }
            }
        }

        // Fences with a null beacon list are skipped before the ID compare; if several fences
        // share the requested ID, their beacons are appended one after another.
        for (SimpleGeofence g : cachedFences) {
            if (g.getBeacons() != null) {
                if (g.getId().equals(regionId)) {
                    beacons.addAll(g.getBeacons());
                }
            }
        }

        return beacons;
    }

    /**
     * Restores the persisted list of geofences and registers it again with Play services.
     * @param context Application context
     */
    public void restoreGeofences(Context context) {
        // Reads the same preferences file and key that setGeofences writes; with no stored list or
        // an unparseable one, nothing happens.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
        String json = sharedPrefs.getString("geofences", null);
        if (json != null) {
            SimpleGeofence[] fences = (SimpleGeofence[]) jsonHandler.fromJson(json, SimpleGeofence[].class);
            if (fences != null) {
                // The stored list is passed as the new list, so any fences already in the cache
                // are first removed by ID and then registered again.
                setGeofences(context, fences);
            }
        }
    }

    /**
     * Sets the list of geofences that should be monitored.  This requires setting up Play services
     * api client, removing all existing geofences, and then registering the new list and storing
     * the list.
     * @param context Application context
     * @param newFences array of geofences to register with Play services
     */
    public void setGeofences(Context context, SimpleGeofence[] newFences) {
        // Without an app environment or Play services, the method only logs, and both the cache
        // and the stored list stay unchanged.
        AppEnvironment appEnv = SASCollector.getInstance().getAppEnvironment();
        if (appEnv != null && appEnv.hasPlayServices()) {
            // Loading the stored list into an empty cache gives the removal step below the IDs
            // registered by an earlier process.
            if (cachedFences.length == 0) {
                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
                String json = sharedPrefs.getString("geofences", null);
                if (json != null) {
                    SimpleGeofence[] fences = (SimpleGeofence[]) jsonHandler.fromJson(json, SimpleGeofence[].class);
                    if (fences != null) {
                        SLog.d(TAG, "Read " + fences.length + " fences from persistence.");
                        cachedFences = fences;
                    }
                }
            }


            // If the connection fails, the method returns with no broadcast and no change to the
            // cache or to preferences.
            boolean connected = setupGoogleApiClient(context);
            if (connected) {
                // Removal goes by request ID; for example, a cache holding fences "a" and "b"
                // leads to removeGeofences(["a", "b"]).
                if (cachedFences.length > 0) {
                    List<String> fenceIds = new ArrayList<String>();
                    for (SimpleGeofence sg : cachedFences) {
                        fenceIds.add(sg.getId());
                    }

                    SLog.d(TAG, "Removing " + fenceIds.size() + " existing fences.");
                    Status status = LocationServices.GeofencingApi.removeGeofences(
                            googleApiClient, fenceIds).await();
                    // When removal fails, the cache and the stored JSON keep the old list, so a
                    // later call tries the same removal again.
                    if (!status.isSuccess()) {
                        SLog.e(TAG, "Error clearing fences: " +
                                status.getStatusCode() + " " + status.getStatusMessage());
                        teardownGoogleApiClient();
                        return;
                    }
                    // After a successful removal, the cache is emptied so it shows no registered
                    // fences until a new list is set.
                    cachedFences = new SimpleGeofence[0];
                } else {
                    SLog.d(TAG, "No existing fences to remove.");
                }

                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                
                // newFences is dereferenced directly, so it must not be null; an empty array
                // clears the stored list and broadcasts "[]".
                if (newFences.length > 0) {
                    List<Geofence> geofences = new ArrayList<Geofence>();
                    for (SimpleGeofence sg : newFences) {
                        geofences.add(simpleGeofenceToGeofence(sg));
                    }

                    // The cache takes the new list before addGeofences runs; a failed registration
                    // is only logged, so the cache and the stored JSON still hold the new list.
                    cachedFences = newFences;
                    
                    SLog.d(TAG, "Registering " + geofences.size() + " regions.");
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // calls, so each registration reports its transitions to the same service
                    // action.
                    Intent i = new Intent(context, SASCollectorIntentService.class);
                    i.setAction(SASCollectorIntentService.ACTION_GEOFENCE_TRANSITION);
                    PendingIntent pendingIntent = PendingIntent.getService(
                            context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    Status status = LocationServices.GeofencingApi.addGeofences(
                            googleApiClient, geofences, pendingIntent).await();
                    if (!status.isSuccess()) {
                        SLog.e(TAG, "Error adding geofences: " +
                                status.getStatusCode() + " " + status.getStatusMessage());
                    }
        
                    // The same JSON string is both stored and broadcast, so listeners receive
                    // exactly what was persisted.
                    String json = jsonHandler.toJson(cachedFences);
                    editor.putString("geofences", json);
        
                    teardownGoogleApiClient();
          
                    Intent broadcast = new Intent(BROADCAST_REGIONS_UPDATED);
                    broadcast.putExtra(BROADCAST_EXTRA_REGION_DATA, json);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                } else {
                    editor.remove("geofences");
                    SLog.d(TAG, "List of new fences is empty.");
                    teardownGoogleApiClient();

                    Intent broadcast = new Intent(BROADCAST_REGIONS_UPDATED);
                    broadcast.putExtra(BROADCAST_EXTRA_REGION_DATA, "[]");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                }
                // This single apply commits either the putString or the remove, and it is reached
                // only when the client connected.
                editor.apply();
            }
        } else {
            SLog.i(TAG, "Play services not available, unable to set geofences");
        }
    }

    /**
     * Sets up the Play Services API Client.
     * @param context Application context
     * @return true if connected, false otherwise
     */
    private boolean setupGoogleApiClient(Context context) {
        // These callbacks only log; the decision to continue rests on the result of
        // blockingConnect.
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                SLog.i(TAG, "Play services client connected.");
            }

            @Override
            public void onConnectionSuspended(int cause) {
                SLog.w(TAG, "Play services client connection suspended.");
            }
        };
        
        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
                new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                SLog.e(TAG, "Play services client connection failure: " + result.getErrorCode());
            }
        };

        // A new client is built on each call and replaces the field, so teardown disconnects the
        // client built most recently.
        googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(onConnectionFailedListener)
            .build();

        // Blocks until the connection succeeds or fails.
        ConnectionResult result = googleApiClient.blockingConnect();
        if (!result.isSuccess()) {
            SLog.e(TAG, "Play services client connection error: " + result.getErrorCode());
        }
        return result.isSuccess();
    }

    /**
     * Disconnects the Play Services API Client.
     */
    private void teardownGoogleApiClient() {
        // The field is null only when setup has never run.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Converts a simple geofence object to a geofence.
     * @param sg simple geofence
     * @return geofence built from supplied simple geofence
     */
    private Geofence simpleGeofenceToGeofence(SimpleGeofence sg) {
        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId(sg.getId());
        // Both entering and leaving the circle are reported to the PendingIntent.
        builder.setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        builder.setCircularRegion(sg.getLatitude(), sg.getLongitude(), sg.getRadius());
        // -1 is the value of Geofence.NEVER_EXPIRE, so a fence stays registered until it is
        // removed.
        builder.setExpirationDuration(-1);
        return builder.build();
    }

}
