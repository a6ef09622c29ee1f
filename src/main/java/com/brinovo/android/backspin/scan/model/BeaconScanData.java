package com.brinovo.android.backspin.scan.model;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.util.DistanceCalculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Maintains a list of scan entries for one beacon over a certain time period.
 * <p/>
 * Offers access to various RSSI values like the current (latest measured) RSSI or an estimated RSSI, which is
 * derived from the measures over the configured timeout.
 */
public class BeaconScanData {

    /**
     * Sorts the strongest estimated signal first. Every element needs at least one entry within
     * the beacon timeout, because a null estimation cannot be unboxed to int here.
     */
    public static final Comparator<BeaconScanData> ESTIMATED_RSSI_COMPARATOR_DESCENDING = new Comparator<BeaconScanData>() {
        @Override
        public int compare(BeaconScanData lhs, BeaconScanData rhs) {
            int lhsEstimation = lhs.getRssiEstimation();
            int rhsEstimation = rhs.getRssiEstimation();
            return lhsEstimation > rhsEstimation ? -1 : rhsEstimation > lhsEstimation ? 1 : 0;
        }
    };

    private Beacon beacon;

    private List<BeaconScanEntry> scanEntries;

    private String configName;

    public BeaconScanData(Beacon beacon, String configName) {
        this.beacon = beacon;
        this.scanEntries = new LinkedList<BeaconScanEntry>();
        this.configName = configName;
    }

    /**
     * Add a new entry to the scan history for the beacon represented by this class.
     * <p/>
     * The scan history stores a fixed amount of scan entries, defined in the configuration (see ScanConfig#scanHistorySize).
     * Whenever a new entry is added, the oldest one is removed to comply with the size limit.
     */
    public synchronized void addNewScanEntry(BeaconScanEntry beaconScanEntry) {
        // The history size is read from the config on every add. The loop, rather than a single
        // removal, trims all the excess when the configured size has shrunk. Index 0 holds the
        // oldest entry.
        while (scanEntries.size() >= ScanModule.getInstance().getConfig(configName).getScanHistorySize()) {
            scanEntries.remove(0);
        }
        scanEntries.add(beaconScanEntry);
    }

    /**
     * If the beacon's txPower setting is not available, this returns the TxPower of the latest scan entry.
     */
    public synchronized Integer getTxPower() {
        // if there is no txPower defined, take the latest measured one
        if ((beacon.getTxPower() == null || beacon.getTxPower() == 0) && scanEntries.size() > 0) {
            // A beacon txPower of 0 counts as unset, the same as null.
            return scanEntries.get(scanEntries.size() - 1).getTxPower();
        } else {
            // Returns the beacon's own value, which may still be null or 0 when the history is
            // empty.
            return beacon.getTxPower();
        }
    }

    /**
     * @return RSSI of the beacon as measured last, or null if there are no entries.
     */
    public synchronized Integer getLatestRssi() {
        if (scanEntries.size() == 0) {
            return null;
        }
        return scanEntries.get(scanEntries.size() - 1).getRssi();
    }

    /**
     * Estimate RSSI based on the last maximum configured number of entries.
     * <p/>
     * Only takes into account entries newer than a configured number of milliseconds to the current time. This can
     * result in an even fewer amount of scan entries to draw from, especially when scanning for beacons that disappear.
     *
     * @return estimated RSSI, the latest RSSI in case only one entry is valid, or null if none is valid
     */
    public synchronized Integer getRssiEstimation() {
        List<BeaconScanEntry> validEntries = getValidScanEntries();
        if (validEntries.size() == 0) {
            return null;
        } else if (validEntries.size() == 1) {
            return validEntries.get(0).getRssi();
        } else if (validEntries.size() == 2) {
            // Two entries use the plain mean. For example, -61 and -62 give -61.5, which
            // Math.round turns into -61.
            return averageRssi(validEntries);
        } else {
            return estimateRssi(validEntries);
        }
    }


    /**
     * Filters out entries from the history that are older than the configured maximum age and limits the entries
     * by the maximum history size for RSSI estimation, preferring the latest entries.
     *
     * @return a list of entries valid for RSSI estimation
     */
    public synchronized List<BeaconScanEntry> getValidScanEntries() {
        int maxScanEntries = ScanModule.getInstance().getConfig(configName).getRssiEstimationHistorySize();

        List<BeaconScanEntry> validEntries = new LinkedList<BeaconScanEntry>();

        // Walks from newest to oldest, so the result is newest first and the cap keeps the latest
        // entries. Old entries are skipped rather than ending the walk, so entries that are out of
        // time order still count.
        ListIterator<BeaconScanEntry> iterator = scanEntries.listIterator(scanEntries.size());
        while (iterator.hasPrevious()) {
            BeaconScanEntry entry = iterator.previous();
            // An entry whose age equals the timeout is already invalid, which matches the strict
            // check in isValid.
            if (System.currentTimeMillis() - entry.getTimestamp() >= getBeaconTimeout()) {
                continue; // entry too old
            } else {
                validEntries.add(entry);
            }
            // A configured size of 0 or less never matches, so in that case every entry within the
            // timeout is returned.
            if (validEntries.size() == maxScanEntries) {
                break;
            }
        }

        return validEntries;
    }

    /**
     * @return the arithmetic mean of all measured RSSI values in the provided list of entries
     */
    private synchronized int averageRssi(List<BeaconScanEntry> entries) {
        // Only called with two or more entries. An empty list would give NaN, which rounds to 0.
        float sum = 0;
        float count = 0;
        for (BeaconScanEntry entry : entries) {
            sum += (float) entry.getRssi();
            count++;
        }
        return Math.round(sum / count);
    }

    /**
     * Estimate RSSI based on average and variance.
     */
    private synchronized int estimateRssi(List<BeaconScanEntry> validScanEntries) {

        // Computes -avg^2 / sqrt(avg^2 + variance) from the already rounded mean. For -50, -70 and
        // -90 the mean is -70 and the variance 266.67, which gives -68. The result is never above
        // 0. For a negative mean it is never below the mean, and it moves toward 0 as the spread
        // grows.
        final int average = averageRssi(validScanEntries);
        double variance = 0D;

        for (BeaconScanEntry entry : validScanEntries) {
            // Variance is calculated by finding the difference between every point and the mean, and then squaring
            // the result.
            double rssi = entry.getRssi();

            variance = variance + Math.pow(rssi - average, 2);

        }

        // Divide the result by the number of data points.
        variance = variance / validScanEntries.size();

        // By removing variance and moving the difference under the radical sign, we can simplify the terms
        // to obtain a final equation.
        return (int) Math.round(-Math.sqrt((Math.pow(average, 4)) / ((Math.pow(average, 2)) + variance)));
    }


    /**
     * Determines whether or not the latest entry in the scan history is not too old for us to consider the beacon is
     * still in range. The age of an entry is thereby limited by the beacon timeout configured in ScanConfig.
     */
    public synchronized boolean isValid() {
        // True only while the last entry in the list is younger than the timeout. An empty history
        // is invalid.
        return scanEntries.size() > 0 && System.currentTimeMillis() - getLatestTimestamp() < getBeaconTimeout();
    }

    /**
     * Requires a non-empty history.
     */
    private synchronized long getLatestTimestamp() {
        return scanEntries.get(scanEntries.size() - 1).getTimestamp();
    }

    private int getBeaconTimeout() {
        return ScanModule.getInstance().getConfig(configName).getBeaconTimeoutMillis();
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public synchronized List<BeaconScanEntry> getScanHistory() {
        // Returns a copy, so callers can iterate over it or change it without holding this lock.
        return new ArrayList<BeaconScanEntry>(scanEntries);
    }

    /**
     * Requires at least one entry within the timeout, because the estimation is unboxed to int.
     * Each getter takes the lock separately.
     */
    public BeaconScanResult toResult() {
        int estimation = getRssiEstimation();
        return new BeaconScanResult(
                beacon,
                getLatestTimestamp(),
                getLatestRssi(),
                estimation,
                getTxPower(),
                DistanceCalculator.calculate(getTxPower(), estimation),
                getValidScanEntries().size()
        );
    }
}
