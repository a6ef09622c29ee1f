/*
 * Wraps the AltBeacon library's BeaconManager as a BeaconScanner. start() swaps in zero-valued
 * RSSI and distance estimators, registers a beacon layout, binds to the library's scan service and
 * sets background timing; the service-connect callback then begins ranging over one wildcard
 * region. Each ranging callback converts the library's beacons into BeaconScanEntry objects and
 * hands them to the RawScanUpdateListener. start, stop and the callbacks share the started flag
 * and the beaconManager reference, and stop() clears both so start() can run again.
 */
package com.brinovo.android.backspin.scan.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.config.ScanConfigInternal;
import com.brinovo.android.backspin.scan.listener.BeaconScanner;
import com.brinovo.android.backspin.scan.listener.RawScanUpdateListener;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.DistanceCalculator;
import org.altbeacon.beacon.service.RssiFilter;

public final class BeaconLibraryScanner implements BeaconScanner, BeaconConsumer, RangeNotifier {

    /**
     * All identifiers are null, so this region matches any beacon the registered parser decodes.
     */
    private static final Region REGION = new Region("brinovo", null, null, null);

    private Context context;
    private BeaconManager beaconManager;
    private RawScanUpdateListener scanListener;
    private boolean started;
    /**
     * Cached so that a mode set before start() is applied once the manager exists.
     */
    private boolean backgroundMode;

    public BeaconLibraryScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized final void start() {
        if (started) {
            return;
        }
        started = true;

        // disable rssi estimation because we do this ourselves
        BeaconManager.setRssiFilterImplClass(ZeroRssiFilter.class);
        // Both setters are static, so they apply across the process rather than to this scanner
        // alone, and every computed distance becomes 0.
        Beacon.setDistanceCalculator(new ZeroDistanceCalculator());

        beaconManager = BeaconManager.getInstanceForApplication(context);

        beaconManager.getBeaconParsers()
                     .add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.addRangeNotifier(this);
        // Binding is asynchronous, so ranging only begins when the library calls
        // onBeaconServiceConnect.
        beaconManager.bind(this);

        beaconManager.setBackgroundMode(backgroundMode);
        // The config rejects intervals below this duration plus 2 ms.
        beaconManager.setBackgroundScanPeriod(ScanConfigInternal.DEFAULT_PRE_LOLLIPOP_LOW_FREQUENCY_SCAN_DURATION);
        beaconManager.setBackgroundBetweenScanPeriod(ScanModule.getInstance()
                                                                    .getConfig()
                                                                    .getLowFrequencyScanInterval());
    }

    @Override
    public synchronized final void stop() {
        if (beaconManager == null || !started) {
            return;
        }

        try {
            // stop the scan service
            beaconManager.removeAllRangeNotifiers();
            // Ranging is only stopped while this consumer is still bound to the service.
            if (beaconManager.isBound(this)) {
                beaconManager.stopRangingBeaconsInRegion(REGION);
            }
            beaconManager.unbind(this);
            // These resets are skipped when a RemoteException escapes, so the scanner still counts
            // as started and a later stop() tries again.
            beaconManager = null;
            started = false;
        } catch (RemoteException e) {
            Logger.Scan.e("AndroidBeaconLibraryScanner could not be stopped", e);
        }
    }

    @Override
    public final void setScanListener(RawScanUpdateListener listener) {
        // Not synchronized; a null listener makes didRangeBeaconsInRegion drop each batch.
        this.scanListener = listener;
    }

    @Override
    public final void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;

        // Before start() or after stop(), only the cached value changes, and start() applies it
        // later.
        if (beaconManager != null) {
            beaconManager.setBackgroundMode(backgroundMode);
        }
    }

    @Override
    public final boolean isInBackgroundMode() {
        return backgroundMode;
    }

    @Override
    public final void onBeaconServiceConnect() {
        // Guards against a connection that completes after stop() has already run.
        if (!started) {
            return;
        }

        try {
            beaconManager.startRangingBeaconsInRegion(REGION);
        } catch (RemoteException e) {
            Logger.Scan.e("AndroidBeaconLibraryScanner could not be started", e);
        }
    }

    /**
     * This method and the two below route the library's service binding through the application
     * context stored by the constructor.
     */
    @Override
    public final Context getApplicationContext() {
        return context;
    }

    @Override
    public final void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public final boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return context.bindService(intent, serviceConnection, i);
    }

    @Override
    public final void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (scanListener != null) {
            // One timestamp, taken before conversion, is stamped on every entry of this batch and
            // also starts the timing that is logged below.
            long startMs = System.currentTimeMillis();

            // transform library data into our class for later processing
            List<BeaconScanEntry> scanEntries = new ArrayList<>(beacons.size());
            BeaconScanEntry scanEntry;
            for (Beacon b : beacons) {
                // Reads the first identifier as a string and the second and third as ints, so each
                // ranged beacon must carry at least three identifiers from the layout registered
                // in start().
                scanEntry = new BeaconScanEntry(b.getManufacturer(), b.getBluetoothName(), b.getBluetoothAddress(),
                                                b.getTxPower(), b.getRssi(), startMs, b.getId1()
                                                                                       .toString(), b.getId2()
                                                                                                     .toInt(), b.getId3()
                                                                                                                .toInt());
                scanEntries.add(scanEntry);
            }

            scanListener.onBeaconScan(scanEntries);

            // Covers the conversion plus the time spent inside the listener call.
            long delta = System.currentTimeMillis() - startMs;
            Logger.d("thread " + Thread.currentThread()
                                       .getId() + " took " + delta + " millis");
        }
    }

    public static final class ZeroDistanceCalculator implements DistanceCalculator {

        @Override
        public final double calculateDistance(int i, double v) {
            return 0;
        }
    }

    /**
     * Registered by class in start(), so the library creates its own instances; it discards every
     * measurement, always reports 0 and never reports a lack of measurements.
     */
    public static class ZeroRssiFilter implements RssiFilter {

        @Override
        public double calculateRssi() {
            return 0;
        }

        @Override
        public void addMeasurement(Integer integer) {
        }

        @Override
        public boolean noMeasurementsAvailable() {
            return false;
        }
    }
}
