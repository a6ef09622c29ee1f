package com.ralnoro.mkt.mobile.sdk.beacon;

import android.os.SystemClock;

import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The BeaconScan subclass is responsible for scanning bluetooth for beacons and broadcasting new beacons in range.
 */
public abstract class BeaconScan implements Runnable {
    /**
     * One call to run is one scan cycle. Subclasses add sightings to beacons from their scan
     * callbacks while run sleeps.
     */
    private final String TAG = BeaconScan.class.getSimpleName();
    private final int    SCAN_TIME_MS = 10000;
    /**
     * A tracked beacon unseen for more than 120 s is dropped, and is reported again when next
     * seen.
     */
    private final long   BEACON_TIMEOUT = 120000;
    protected String fenceId = null;
    protected ADStructureListParser parser;
    private BeaconScanListener listener = null;
    private Set<String>        listenFor;
    /**
     * Keyed by Beacon, so Beacon equality decides whether a sighting is new. Values are last-seen
     * times.
     */
    private Map<Beacon, AtomicLong> beaconMap;
    protected List<Beacon>     beacons;

    /**
     * Constructor for BeaconScan object.
     *
     * @param beaconList List of beacons to listen for
     * @param fenceId The fence id so the listener will know what fence is in range.
     * @param listener Listener to call when a new beacon is in range.
     */
    public BeaconScan(List<SimpleBeacon> beaconList, String fenceId, BeaconScanListener listener) {
        SLog.d(TAG, "BeaconScan created for " + beaconList.size() + " beacons.");

        this.fenceId = fenceId;
        parser = new ADStructureListParser();
        this.listener = listener;

        listenFor = new HashSet<String>();
        for (SimpleBeacon b: beaconList) {
            // Upper-cased so it matches the upper-case UUIDs from AppleParser.
            listenFor.add(b.getBeaconUUID().toUpperCase());
        }

        beaconMap = new HashMap<Beacon, AtomicLong>();
        beacons = Collections.synchronizedList(new ArrayList<Beacon>());
    }

    /**
     * Scan for beacons.  When seen, call the listener.
     */
    @Override
    public void run() {
        // Start the scan
        if (!startScan()) {
            SLog.e(TAG, "Failed to start LE scan.");
        } else {
            SLog.d(TAG, "Scanning for LE bluetooth devices...");
        }

        // Runs even if the scan failed to start. The cycle then only ages out tracked beacons.
        SystemClock.sleep(SCAN_TIME_MS);

        stopScan();

        // Go over each beacon seen
        long currentTime = System.currentTimeMillis();
        // All sightings in this cycle share one timestamp, taken after the scan stopped.
        List<Beacon> seen;
        synchronized (beacons) {
            seen = new ArrayList<Beacon>(beacons);
        }
        for (Beacon beacon : seen) {
            SLog.d(TAG, "Saw beacon: " + beacon.getUUID() + " " + beacon.getMajor() + " " + beacon.getMinor());

            if (listenFor.contains(beacon.getUUID())) {
                // If this beacon is 1) in our list of beacons for the SimpleFence
                // and 2) has not been seen, then add to map beacons in range and call beacon enter callback.
                // If 1 is true and 2 is false, then update the last time it was seen.
                AtomicLong lastSeen = beaconMap.get(beacon);
                if (lastSeen == null) {
                    SLog.d(TAG, "Notifying new beacon in range.");
                    beaconMap.put(beacon, new AtomicLong(currentTime));
                    listener.newBeaconInRange(fenceId, beacon);
                } else {
                    SLog.d(TAG, "Disregarding beacon already in range.");
                    lastSeen.set(currentTime);
                }
            }
        }
        // Calculate time out and remove
        List<Beacon> timeOutBeacons = new ArrayList<Beacon>();
        for (Map.Entry<Beacon, AtomicLong> entry: beaconMap.entrySet()) {
            // Beacons seen in this cycle have age 0, so they cannot time out here.
            if (currentTime - entry.getValue().get() > BEACON_TIMEOUT) {
                timeOutBeacons.add(entry.getKey());
            }
        }
        // Removal happens after the loop, because removing during the entrySet iteration would
        // throw ConcurrentModificationException.
        for (Beacon b: timeOutBeacons) {
            SLog.d(TAG, "Timing out beacon " + b);
            beaconMap.remove(b);
        }
        // Handled sightings are removed so the next cycle reports only fresh sightings.
        beacons.removeAll(seen);
    }

    /**
     * Start a LeScan call appropriate to the sdk version.
     * @return True if scan was started successfully.
     */
    protected abstract boolean startScan();

    /**
     * Stop a LeScan call appropriate to the sdk version.
     * @return True if scan was stopped successfully.
     */
    protected abstract boolean stopScan();
}
