/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Advertises one beacon in the parser's layout through Android's BLE advertiser.
 */
public class BeaconTransmitter {

    public static final int SUPPORTED = 0;
    public static final int NOT_SUPPORTED_BLE = 2;
    public static final int NOT_SUPPORTED_CANNOT_GET_ADVERTISER = 4;

    private final Context context;
    private final BeaconParser parser;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback callback;
    private boolean started;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        this.context = context.getApplicationContext();
        this.parser = parser;
    }

    public static int checkTransmissionSupported(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return NOT_SUPPORTED_BLE;
        }
        return getAdvertiser(context) != null ? SUPPORTED : NOT_SUPPORTED_CANNOT_GET_ADVERTISER;
    }

    private static BluetoothLeAdvertiser getAdvertiser(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
    }

    public void startAdvertising(Beacon beacon, final AdvertiseCallback callback) {
        advertiser = getAdvertiser(context);
        if (advertiser == null) {
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(beacon.getManufacturer(), parser.toManufacturerData(beacon))
                .build();
        this.callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                started = true;
                callback.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode) {
                started = false;
                callback.onStartFailure(errorCode);
            }
        };
        advertiser.startAdvertising(settings, data, this.callback);
    }

    public void stopAdvertising() {
        if (advertiser != null && callback != null) {
            advertiser.stopAdvertising(callback);
        }
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
