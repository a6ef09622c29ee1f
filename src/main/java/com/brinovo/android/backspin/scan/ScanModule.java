/*
 * Singleton that owns the beacon scanner, receives its raw scan batches and distributes the
 * processed results. In onBeaconScan, each batch goes first to the raw listeners as copies, then
 * through an optional faker that can replace the entries with a snapshot. Next comes optional
 * decryption with the default config's seed, then BeaconModule, and finally each config key's
 * listeners receive BeaconModule's results for that key. start initializes BeaconModule before the
 * scanner runs and stop destroys it, so results flow only while started. The module can also
 * advertise this device as a beacon through BeaconTransmitter.
 */
package com.brinovo.android.backspin.scan;

import android.Manifest;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.scan.beacon.BeaconLibraryScanner;
import com.brinovo.android.backspin.scan.beacon.BeaconModule;
import com.brinovo.android.backspin.scan.config.ScanConfigInternal;
import com.brinovo.android.backspin.scan.listener.BeaconScanner;
import com.brinovo.android.backspin.scan.listener.OnBackgroundModeChangedListener;
import com.brinovo.android.backspin.scan.listener.RawScanUpdateListener;
import com.brinovo.android.backspin.scan.listener.ScanEntryFaker;
import com.brinovo.android.backspin.scan.listener.ScanUpdateListener;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Set as the scanner's listener in init, so onBeaconScan is the entry point for every scan batch.
 */
public class ScanModule extends BaseModule implements RawScanUpdateListener {

    private static ScanModule instance;

    /**
     * Keyed by config name. resetConfig always leaves a "default" entry, which getConfig() and the
     * decryption step read.
     */
    private Map<String, ScanConfigInternal> configs;

    /**
     * Listener lists per config key. A key can have a list without a config and the reverse,
     * because addConfig(key, config) creates no list while addScanUpdateListener creates one on
     * demand.
     */
    private Map<String, List<ScanUpdateListener>> scanUpdateListeners = new HashMap<>();
    private List<RawScanUpdateListener> rawScanUpdateListeners = new LinkedList<>();
    private List<OnBackgroundModeChangedListener> backgroundModeListeners = new LinkedList<>();

    /**
     * Set when startAdvertising begins, before the callback reports the outcome. stopAdvertising
     * clears it again, also on start failure. isAdvertising reads only this reference.
     */
    private BeaconTransmitter transmitter;
    private BeaconScanner beaconScanner;
    private boolean started;

    /**
     * Last value passed to setFrequency. Only 1 and 2 change the scanner mode; other values are
     * stored and have no other effect.
     */
    private int scanFrequency;

    /** cheating **/
    private ScanEntryFaker scanEntryFaker;

    private ScanModule() {}

    /**
     * Throws if already initialized. The order matters: resetConfig creates the default config
     * before anything reads it, and the scanner gets this instance as its listener before
     * setFrequency(2) leaves background mode.
     */
    public static void init(Context context) {
        if(instance != null)
            throw new AlreadyInitializedException("ScanModule");

        Logger.Scan.i("initializing scan-module");

        instance = new ScanModule();
        instance.setContext(context);
        instance.resetConfig();
        instance.beaconScanner = new BeaconLibraryScanner(context);
        instance.beaconScanner.setScanListener(instance);
        // high frequency
        instance.setFrequency(2);
    }

    public static ScanModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        // stop() runs only while scanning, since otherwise it would just log a warning;
        // advertising is stopped in either case.
        if(started) stop();
        stopAdvertising();

        instance = null;
        super.destroy();
    }

    /**
     * A second call while started only logs. Otherwise it throws UnsupportedOperationException,
     * before any state changes, if the OS is below API 18, BLE is absent or ACCESS_FINE_LOCATION
     * is denied. BeaconModule.init runs before the scanner starts, and started is set only after
     * both have succeeded.
     */
    public void start(List<Beacon> preConfiguredBeacons) {
        if(started) {
            Logger.Notification.w("scan already started");
            return;
        }

        Logger.Scan.i("start scan");

        // check if requirements are met
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new UnsupportedOperationException("requires Android 4.3");
        }
        if(!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new UnsupportedOperationException("requires Bluetooth LE");
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            throw new UnsupportedOperationException("insufficient permissions");
        }

        // init module
        BeaconModule.init(getApplicationContext(), preConfiguredBeacons);

        // start scan
        beaconScanner.start();

        started = true;
    }

    /**
     * No-op with a warning when not started; otherwise it undoes start in reverse, stopping the
     * scanner before destroying BeaconModule.
     */
    public void stop() {
        if(!started) {
            Logger.Notification.w("scan already stopped");
            return;
        }

        Logger.Scan.i("stop scan");

        // stop scan
        beaconScanner.stop();

        // destroy beacon module
        BeaconModule.getInstance().destroy();

        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isInBackgroundMode() {
        return beaconScanner != null && beaconScanner.isInBackgroundMode();
    }

    @Override
    public void onBeaconScan(List<BeaconScanEntry> scanEntries) {
        // Drops batches that arrive while BeaconModule has no instance, such as before start, or
        // after this module is destroyed.
        if (BeaconModule.getInstance() == null || isDestroyed()) {
            return;
        }

        for (BeaconScanEntry scanEntry : scanEntries) {
            Logger.Scan.v(scanEntry.toString());
        }

        // notify raw scan-listeners with copied entries
        for (RawScanUpdateListener listener : new LinkedList<>(rawScanUpdateListeners)) {
            List<BeaconScanEntry> entriesCopy = new LinkedList<>();
            for (BeaconScanEntry entry : scanEntries) {
                entriesCopy.add(new BeaconScanEntry(entry));
            }
            listener.onBeaconScan(entriesCopy);
        }

        // fake entries
        if(scanEntryFaker != null) {
            // The faker first receives the real entries. If it then holds a current snapshot, the
            // snapshot's entries replace the real batch for every later step; otherwise the real
            // entries go on.
            scanEntryFaker.inject(scanEntries);
            ScanSnapshot snapshot = scanEntryFaker != null ? scanEntryFaker.getCurrentSnapshot() : null;
            if(snapshot != null) {
                scanEntries = snapshot.getScanEntries();
            }
        }

        // decrypt entries that match criteria
        if(getConfig().isUsingCryptoBeacons()) {
            decryptEntries(scanEntries);
        }

        // send scan entries to beacon module
        if(BeaconModule.getInstance() != null) {
            // The batch is processed here before any per-config results are requested in the loop
            // below.
            BeaconModule.getInstance().processNewScanEntries(scanEntries);
        }

        // notify internal scan-listeners
        for(String key : configs.keySet()) {
            // get config specific results
            if(BeaconModule.getInstance() != null) {
                List<BeaconScanResult> scanResults = BeaconModule.getInstance().getCurrentBeaconScanResults(key);
                notifyScanUpdateListeners(key, scanResults);
            }
        }
    }

    /** Decrypt beacon matching the provided cryptoBeacons seed */
    private void decryptEntries(List<BeaconScanEntry> scanEntries) {
        for(BeaconScanEntry scanEntry : scanEntries) {
            // Every entry is given the seed; which entries actually change is decided inside
            // BeaconScanEntry.decrypt.
            scanEntry.decrypt(getConfig().getCryptoBeaconsSeed());
        }
    }

    public void setFrequency(int scanFrequency) {
        // 1 turns background (low-frequency) mode on and 2 turns it off. Example: setFrequency(1)
        // while in high-frequency mode calls setBackgroundMode(true), which switches the scanner
        // and notifies the listeners.
        switch (scanFrequency) {
            case 1:
                setBackgroundMode(true);
                break;

            case 2:
                setBackgroundMode(false);
                break;
        }

        this.scanFrequency = scanFrequency;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        // update only when necessary
        if(isInBackgroundMode() != backgroundMode) {

            if(backgroundMode) {
                Logger.Scan.i("switching to low frequency scan");
            } else {
                Logger.Scan.i("switching to high frequency scan");
            }

            beaconScanner.setBackgroundMode(backgroundMode);

            // notify listeners
            for(OnBackgroundModeChangedListener backgroundModeListener : backgroundModeListeners) {
                backgroundModeListener.onBackgroundModeChanged(backgroundMode);
            }
        }
    }

    /**
     * Returns the current beacon scanner instance used.
     *
     * @return the {@link BeaconScanner} currently used.
     */
    public BeaconScanner getBeaconScanner() {
        return beaconScanner;
    }

    public int getScanFrequency() {
        return scanFrequency;
    }

    /* processing config settings */

    public Map<String, ScanConfigInternal> getConfigs() {
        // Returns the live map, not a copy, so callers' changes alter which keys onBeaconScan
        // notifies.
        return configs;
    }

    public ScanConfigInternal getConfig(String key) {
        return configs.get(key);
    }

    public ScanConfigInternal getConfig() {
        // Reads the "default" entry created by resetConfig; returns null if that entry was
        // removed.
        return getConfig("default");
    }

    public void addConfig(String key, ScanConfigInternal config) {
        configs.put(key, config);
    }

    public ScanConfigInternal addConfig(String key) {
        // Creates an empty config plus a fresh, empty listener list for the key, replacing any
        // listeners already registered under it.
        ScanConfigInternal config = new ScanConfigInternal();
        addConfig(key, config);
        scanUpdateListeners.put(key, new LinkedList<ScanUpdateListener>());
        return config;
    }

    public void removeConfig(String key) {
        configs.remove(key);
    }

    public void resetConfig() {
        // Replaces the whole map, dropping all custom configs; the listener lists in
        // scanUpdateListeners are left in place.
        configs = new HashMap<>();
        addConfig("default", new ScanConfigInternal());
    }

    /* ScanUpdate */

    public void addScanUpdateListener(String configKey, ScanUpdateListener listener) {
        // The list is created lazily, so listeners can register for a key before its config
        // exists, or without one.
        if(!scanUpdateListeners.containsKey(configKey)) {
            scanUpdateListeners.put(configKey, new LinkedList<ScanUpdateListener>());
        }
        scanUpdateListeners.get(configKey).add(listener);
    }

    public void addScanUpdateListener(ScanUpdateListener listener) {
        addScanUpdateListener("default", listener);
    }

    public boolean removeScanUpdateListener(String configKey, ScanUpdateListener listener) {
        // False when the key has no list or the listener is not in it.
        return scanUpdateListeners.containsKey(configKey) && scanUpdateListeners.get(configKey).remove(listener);
    }

    public boolean removeScanUpdateListener(ScanUpdateListener listener) {
        return removeScanUpdateListener("default", listener);
    }


    private void notifyScanUpdateListeners(String config, List<BeaconScanResult> scanResult) {
        List<ScanUpdateListener> configListeners = scanUpdateListeners.get(config);
        // configs added without listeners have no list yet
        if(configListeners == null) {
            return;
        }
        // Iterating an array copy lets a listener add or remove listeners for this key from inside
        // onScanUpdate.
        ScanUpdateListener[] scanUpdateListenersArr =
            configListeners.toArray(new ScanUpdateListener[configListeners.size()]);

        for (ScanUpdateListener listener : scanUpdateListenersArr) {
            listener.onScanUpdate(scanResult);
        }
    }

    /* RawScanUpdate */

    public void addRawScanUpdateListener(RawScanUpdateListener listener) {
        rawScanUpdateListeners.add(listener);
    }

    public boolean removeRawScanUpdateListener(RawScanUpdateListener listener) {
        return rawScanUpdateListeners.remove(listener);
    }

    /* BackgroundMode */

    public void addOnBackgroundModeChangedListener(OnBackgroundModeChangedListener backgroundModeListener) {
        backgroundModeListeners.add(backgroundModeListener);
    }

    public boolean removeOnBackgroundModeChangedListener(OnBackgroundModeChangedListener backgroundModeListener) {
        return backgroundModeListeners.remove(backgroundModeListener);
    }


    /* cheating */

    public synchronized ScanEntryFaker getScanEntryFaker() {
        return scanEntryFaker;
    }

    public synchronized void setScanEntryFaker(ScanEntryFaker scanEntryFaker) {
        this.scanEntryFaker = scanEntryFaker;
    }

    public void startAdvertising(String uuid, int major, int minor) {
        // Logs and returns without changes when the device cannot transmit; otherwise any running
        // advertisement is stopped first so only one transmitter exists.
        if(!isAdvertisingSupported()) {
            Logger.Scan.e("this device does not support beacon advertising");
            return;
        }

        // stop old advertisements
        stopAdvertising();

        // uuid, major and minor become the beacon's three identifiers, with major and minor
        // converted to decimal strings.
        org.altbeacon.beacon.Beacon beacon = new org.altbeacon.beacon.Beacon.Builder()
                .setId1(uuid)
                .setId2(String.valueOf(major))
                .setId3(String.valueOf(minor))
                .setManufacturer(0xfaff)
                .setTxPower(-59)
                .build();
        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

        transmitter = new BeaconTransmitter(getApplicationContext(), beaconParser);

        transmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                stopAdvertising();
                Logger.Scan.e("Advertisement start failed with code: "+errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Logger.Scan.i("Advertisement start succeeded.");
            }
        });
    }

    public void stopAdvertising() {
        if (transmitter != null) {
            // Only a started transmitter is told to stop, but the reference is cleared either way.
            if (transmitter.isStarted()) {
                transmitter.stopAdvertising();
            }
            transmitter = null;
        }
    }

    public boolean isAdvertising() {
        return transmitter != null;
    }

    public boolean isAdvertisingSupported() {
        // checkTransmissionSupported returns 0 when transmission is supported; any other code
        // counts as unsupported.
        return BeaconTransmitter.checkTransmissionSupported(getApplicationContext()) == 0;
    }
}
