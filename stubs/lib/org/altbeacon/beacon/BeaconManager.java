/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ranges beacons in scan cycles: Android's BLE scanner runs for the scan period, the beacons seen
 * are handed to every range notifier for each ranged region, and the next cycle starts after the
 * between-scan period. Notifiers are called on the main thread after every cycle, also when no
 * beacon was seen.
 */
public class BeaconManager {

    private static final String TAG = "BeaconManager";
    private static final long FOREGROUND_SCAN_PERIOD = 1100;
    private static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 0;

    private static BeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final List<RangeNotifier> rangeNotifiers = new CopyOnWriteArrayList<>();
    private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    private final Map<String, Beacon> cycleBeacons = new LinkedHashMap<>();

    private boolean backgroundMode;
    private long backgroundScanPeriod = 10000;
    private long backgroundBetweenScanPeriod = 300000;
    private boolean cycling;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanned(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "bluetooth le scan failed: " + errorCode);
        }
    };

    private final Runnable startCycle = new Runnable() {
        @Override
        public void run() {
            startScan();
            handler.postDelayed(endCycle, backgroundMode ? backgroundScanPeriod : FOREGROUND_SCAN_PERIOD);
        }
    };

    private final Runnable endCycle = new Runnable() {
        @Override
        public void run() {
            long between = backgroundMode ? backgroundBetweenScanPeriod : FOREGROUND_BETWEEN_SCAN_PERIOD;
            if (between > 0) {
                stopScan();
            }
            List<Beacon> seen;
            synchronized (cycleBeacons) {
                seen = new ArrayList<>(cycleBeacons.values());
                cycleBeacons.clear();
            }
            for (Region region : rangedRegions) {
                Collection<Beacon> inRegion = new ArrayList<>();
                for (Beacon beacon : seen) {
                    if (region.matchesBeacon(beacon)) {
                        inRegion.add(beacon);
                    }
                }
                for (RangeNotifier notifier : rangeNotifiers) {
                    notifier.didRangeBeaconsInRegion(inRegion, region);
                }
            }
            if (cycling) {
                handler.postDelayed(startCycle, between);
            }
        }
    };

    private BeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context);
        }
        return instance;
    }

    /**
     * The library smooths RSSI values with this filter for its distance estimate; the stand-in
     * hands on the RSSI of each sighting and estimates no distance, so the filter is not used.
     */
    public static void setRssiFilterImplClass(Class<?> rssiFilterImplClass) {
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (!rangeNotifiers.contains(notifier)) {
            rangeNotifiers.add(notifier);
        }
    }

    public void removeAllRangeNotifiers() {
        rangeNotifiers.clear();
    }

    /**
     * There is no separate scan service here, so the consumer is connected on the next pass of
     * the main looper.
     */
    public void bind(final BeaconConsumer consumer) {
        if (consumers.contains(consumer)) {
            return;
        }
        consumers.add(consumer);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumers.contains(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            rangedRegions.clear();
            stopCycling();
        }
    }

    public boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    /**
     * Takes effect from the next scan cycle on.
     */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public void setBackgroundScanPeriod(long periodMillis) {
        this.backgroundScanPeriod = periodMillis;
    }

    public void setBackgroundBetweenScanPeriod(long periodMillis) {
        this.backgroundBetweenScanPeriod = periodMillis;
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        if (!cycling) {
            cycling = true;
            handler.post(startCycle);
        }
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
        if (rangedRegions.isEmpty()) {
            stopCycling();
        }
    }

    private void stopCycling() {
        cycling = false;
        handler.removeCallbacks(startCycle);
        handler.removeCallbacks(endCycle);
        stopScan();
        synchronized (cycleBeacons) {
            cycleBeacons.clear();
        }
    }

    private void startScan() {
        if (scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            Log.w(TAG, "bluetooth le scanner not available, ranging without scans");
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(backgroundMode ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            scanner.startScan(null, settings, scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan", e);
            scanner = null;
        }
    }

    private void stopScan() {
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "could not stop the scan", e);
        }
        scanner = null;
    }

    private void onScanned(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
        for (int i = 0; manufacturerData != null && i < manufacturerData.size(); i++) {
            for (BeaconParser parser : beaconParsers) {
                Beacon beacon = parser.fromManufacturerData(manufacturerData.keyAt(i), manufacturerData.valueAt(i),
                        result.getRssi(), result.getDevice().getAddress(), record.getDeviceName());
                if (beacon != null) {
                    synchronized (cycleBeacons) {
                        cycleBeacons.put(beacon.getKey(), beacon);
                    }
                    break;
                }
            }
        }
    }
}
