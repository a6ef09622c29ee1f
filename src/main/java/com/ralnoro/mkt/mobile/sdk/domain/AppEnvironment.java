/*
 * Probes the running app for the permissions, the SDK's declared service and Google Play services
 * that optional SDK features depend on, and stores the answers in a fixed snapshot. The static
 * initialize method is the only way to get an instance: it queries the Context and PackageManager,
 * sets the private flags directly and logs them, and the getters then report those stored results.
 * Nothing is checked again later, so a permission granted afterwards is only seen by a new
 * initialize call.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralnoro.mkt.mobile.sdk.SASCollectorIntentService;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.List;

/**
 * Identifies optional features of the application environment that can affect SDK functionality.
 */
public class AppEnvironment {

    public static final String TAG = "AppEnvironment";

    /**
     * Each flag starts false and is written only inside initialize, so a probe that finds nothing
     * leaves the feature reported as unavailable.
     */
    private boolean internetPermissions = false;

    private boolean bluetoothPermissions = false;

    private boolean locationPermissions = false;

    private boolean playServices = false;

    private boolean sdkIntentService = false;

    private AppEnvironment() {

        // Not called from outside of the class(used in initialize() only).
    }

    public boolean hasInternetPermissions() {

        return internetPermissions;
    }

    public boolean hasBluetoothPermissions() {

        return bluetoothPermissions;
    }

    public boolean hasPlayServices() {

        return playServices;
    }

    public boolean hasSDKIntentService() {

        return sdkIntentService;
    }

    /**
     * Creates a new instance describing the environment of the given context.
     */
    static public AppEnvironment initialize(Context context) {
        AppEnvironment appEnv = new AppEnvironment();

        // Determine which permissions the application has been granted.
        boolean tmpBluetooth = context.checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        // Bluetooth counts as usable only when both BLUETOOTH and BLUETOOTH_ADMIN are granted;
        // either one alone leaves the flag false.
        boolean tmpBluetoothAdmin = context.checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        appEnv.bluetoothPermissions = tmpBluetooth && tmpBluetoothAdmin;

        appEnv.internetPermissions = context.checkCallingOrSelfPermission(
                Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;

        // Either fine or coarse access is enough for this flag to be true.
        appEnv.locationPermissions = context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Perform an explicit search for our service's implementation.
        Intent i = new Intent(context, SASCollectorIntentService.class);
        // An explicit intent naming the service class resolves only if the host app's manifest
        // declares that service, so a null or empty result means it was not registered.
        List<ResolveInfo> riList = context.getPackageManager().queryIntentServices(i, 0);
        appEnv.sdkIntentService = riList != null && riList.size() > 0;

        try {
            // Loading the class by name first turns a missing Play services library into the
            // ClassNotFoundException caught below, which leaves playServices false.
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
            appEnv.playServices = gaa.isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        } catch (java.lang.ClassNotFoundException cnf) {
            // Play services library is not present
        }

        SLog.d(TAG, "AppEnvironment initialized.  Internet=%s Bluetooth=%s Location=%s "
                        + "PlayServices=%s SDKIntentService=%s", appEnv.internetPermissions, appEnv
                .bluetoothPermissions, appEnv.locationPermissions,
                appEnv.playServices, appEnv.sdkIntentService);
        return appEnv;
    }

}
