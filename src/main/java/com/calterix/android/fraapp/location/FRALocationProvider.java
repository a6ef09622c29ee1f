/*
 * Gathers position fixes from three sources and picks one as currentLocation. Android's GPS and
 * network providers report through onLocationChanged on the main looper. The backspin SDK first
 * loads its venue; its fixes then come to onPositionUpdate and are posted to the main thread. Both
 * paths end in update(). A beacon fix younger than 30 s wins there; otherwise the more accurate of
 * GPS and WIFI wins. The result is handed to the delegate. Scan frequency and skyline timeout may
 * be set at any time; before the SDK is ready they are only stored and applied by
 * startPositioning.
 */
package com.calterix.android.fraapp.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.ConnectionConfig;
import com.brinovo.android.backspin.api.DataLoadedListener;
import com.brinovo.android.backspin.api.scan.ScanFrequency;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.network.url.BackspinServerType;
import com.brinovo.android.backspin.position.listener.PositionUpdateListener;
import com.brinovo.android.backspin.position.model.Position;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.tabs.TabsActivity;

/**
 * The app's position: indoor fixes from the backspin SDK (beacons), plus the GPS and WIFI
 * (network) fixes of Android. currentLocation is the best of them, and the delegate hears of
 * every change on the main thread.
 */
public class FRALocationProvider implements PositionUpdateListener, LocationListener {

    // preference keys of the positioning backend
    public static String SETTINGS_BACKSPIN_URL = "SETTINGS_BACKSPIN_URL";
    public static String SETTINGS_BACKSPIN_AUTHKEY = "SETTINGS_BACKSPIN_AUTHKEY";

    // a beacon fix older than this gives way to GPS/WIFI
    private static final long BEACON_VALID_MS = 30000;
    // in the skyline people-mover no beacons are seen for a while
    private static final int BEACON_TIMEOUT_SKYLINE_MS = 60000;

    /**
     * Created on first use by getInstance and shared app-wide.
     */
    private static FRALocationProvider instance;

    public FRALocation currentLocation;
    public FRALocation locationBeacon;
    public FRALocation locationWIFI;
    public FRALocation locationGPS;
    public IReturnLocation delegate;

    private boolean running = false;
    private boolean sdkReady = false;
    private ScanFrequency frequency = ScanFrequency.HIGH;
    /**
     * -1 until startPositioning reads the SDK's own beacon timeout, so turning skyline mode off
     * restores that value.
     */
    private int beaconTimeoutNormal = -1;
    private boolean beaconTimeoutSkyline = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FRALocationProvider getInstance() {
        if (instance == null)
            instance = new FRALocationProvider();
        return instance;
    }

    public boolean running() {
        return running;
    }

    public void start() {
        // Without a TabsActivity there is no context; running stays false, so a later call can try
        // again.
        if (running || TabsActivity.getInstance() == null)
            return;
        Context context = TabsActivity.getInstance().getApplicationContext();
        // Set before any registration, so repeated calls do not register listeners twice.
        running = true;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (DebugSettings.get(context, DebugSettings.UseGPS, true))
            requestUpdates(locationManager, LocationManager.GPS_PROVIDER);
        if (DebugSettings.get(context, DebugSettings.UseWIFI, true))
            requestUpdates(locationManager, LocationManager.NETWORK_PROVIDER);

        if (DebugSettings.get(context, DebugSettings.UseIBEACON, true)) {
            // Backend URL and key come from settings, falling back to the SDK's production
            // address.
            String url = FRASettings.getString(context, SETTINGS_BACKSPIN_URL, BackspinServerType.PRD.getAddress());
            String authKey = FRASettings.getString(context, SETTINGS_BACKSPIN_AUTHKEY, "YOUR_BACKSPIN_KEY");
            BackspinSdk.initWithDefaultRootVenue(context, new ConnectionConfig(authKey, url), new DataLoadedListener() {
                @Override
                public void onSuccess() {
                    // Beacon positioning starts only once the venue data has loaded.
                    startPositioning();
                }

                @Override
                public void onError(DataError error) {
                    // no venue: only GPS and WIFI
                }
            });
        }
    }

    private void requestUpdates(LocationManager locationManager, String provider) {
        try {
            // Providers the device lacks are skipped. Updates come at most once per 1000 ms, with
            // no minimum distance, on the main looper.
            if (locationManager != null && locationManager.getAllProviders().contains(provider))
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        }
        catch (SecurityException e) {
            // no location permission
        }
    }

    /**
     * Synchronized with setFrequency and setBeaconTimeOutSkyline. A value set while the SDK
     * finishes loading is then either read here or applied directly once sdkReady is true.
     */
    private synchronized void startPositioning() {
        sdkReady = true;
        // The SDK default is captured before applyBeaconTimeout, which may overwrite it with the
        // skyline value.
        beaconTimeoutNormal = BackspinSdk.Scan.getConfig().getBeaconTimeoutMillis();
        applyBeaconTimeout();
        BackspinSdk.Scan.start(frequency);
        BackspinSdk.Position.addUpdateListener(this);
        BackspinSdk.Position.start();
    }

    public void setScanFrequencyHigh() {
        setFrequency(ScanFrequency.HIGH);
    }

    public void setScanFrequencyLow() {
        setFrequency(ScanFrequency.LOW);
    }

    private synchronized void setFrequency(ScanFrequency value) {
        // Stored even before the SDK is ready, so startPositioning starts scanning with the latest
        // choice.
        frequency = value;
        if (sdkReady)
            BackspinSdk.Scan.setFrequency(value);
    }

    public synchronized void setBeaconTimeOutSkyline(boolean skyline) {
        beaconTimeoutSkyline = skyline;
        if (sdkReady)
            applyBeaconTimeout();
    }

    private void applyBeaconTimeout() {
        // Skyline mode waits 60000 ms for beacons; otherwise the SDK's captured default is used.
        BackspinSdk.Scan.getConfig().setBeaconTimeout(beaconTimeoutSkyline ? BEACON_TIMEOUT_SKYLINE_MS : beaconTimeoutNormal);
    }

    @Override
    public void onPositionUpdate(Position position) {
        FRALocation location = new FRALocation();
        location.latitude = position.getLatitude();
        location.longitude = position.getLongitude();
        location.level = position.getIndoorLocation().getLevel();
        location.accuracy = position.getAccuracy();
        Double direction = position.getMovementDirection();
        // Without a movement direction the heading stays NaN, like the field's default.
        location.heading = direction == null ? Double.NaN : direction;
        // Marks the fix as on site; time is when it arrived here, which update() checks against
        // BEACON_VALID_MS.
        location.indoor = true;
        location.time = System.currentTimeMillis();
        // The SDK listener may run off the main thread; posting keeps locationBeacon and update()
        // on the main thread, like the Android callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationBeacon = location;
                update();
            }
        });
    }

    @Override
    public void onLocationChanged(Location androidLocation) {
        FRALocation location = new FRALocation();
        location.latitude = androidLocation.getLatitude();
        location.longitude = androidLocation.getLongitude();
        location.accuracy = androidLocation.getAccuracy();
        if (androidLocation.hasBearing())
            location.heading = androidLocation.getBearing();
        // Level stays 0 and indoor stays false for Android fixes.
        location.time = System.currentTimeMillis();
        // Any provider other than GPS fills the WIFI slot.
        if (LocationManager.GPS_PROVIDER.equals(androidLocation.getProvider()))
            locationGPS = location;
        else
            locationWIFI = location;
        update();
    }

    private void update() {
        FRALocation best = null;
        // Example: a beacon fix 20 s old wins even against 5 m GPS. At 31 s old it gives way, and
        // GPS at 8 m beats WIFI at 40 m.
        if (locationBeacon != null && System.currentTimeMillis() - locationBeacon.time < BEACON_VALID_MS)
            best = locationBeacon;
        else {
            for (FRALocation location : new FRALocation[]{ locationGPS, locationWIFI }) {
                // Smaller accuracy means more precise. On a tie GPS, checked first, stays, because
                // the comparison is strict.
                if (location != null && (best == null || location.accuracy < best.accuracy))
                    best = location;
            }
        }
        // With a stale beacon and no GPS or WIFI fix, currentLocation keeps its previous value and
        // the delegate hears nothing.
        if (best == null)
            return;
        currentLocation = best;
        if (delegate != null)
            delegate.onLocationChanged(best);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
