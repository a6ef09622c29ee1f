/*
 * Value holder for one beacon's scan outcome: the beacon, time of its latest sighting, latest and
 * estimated RSSI, transmit power, computed distance and how many entries fed the estimate. Fields
 * are set once in the constructor and only read through getters, and the comparator sorts lists of
 * results by estimated signal strength.
 */
package com.brinovo.android.backspin.scan.model;

import com.brinovo.android.backspin.common.model.Beacon;

import java.util.Comparator;

/**
 * The result of scanning a single beacon.
 */
public class BeaconScanResult {

    /**
     * Orders results by estimated RSSI, strongest (least negative) first; e.g. -60 sorts before
     * -75, and equal values compare as 0.
     */
    public static final Comparator<BeaconScanResult> ESTIMATED_RSSI_COMPARATOR_DESCENDING = new Comparator<BeaconScanResult>() {
        @Override
        public int compare(BeaconScanResult lhs, BeaconScanResult rhs) {
            int lhsEstimation = lhs.getEstimatedRssi();
            int rhsEstimation = rhs.getEstimatedRssi();
            return lhsEstimation > rhsEstimation ? -1 : rhsEstimation > lhsEstimation ? 1 : 0;
        }
    };

    private Beacon beacon;

    private long timestamp;

    private int latestRssi;

    private int estimatedRssi;

    private int txPower;

    private double distance;

    private int validEntryCount;

    /**
     * Stores values as given; every numeric parameter is a primitive, so a caller passing a null
     * Integer fails with NullPointerException during unboxing.
     */
    public BeaconScanResult(Beacon beacon, long timestamp, int latestRssi, int estimatedRssi, int txPower, double distance, int validEntryCount) {
        this.beacon = beacon;
        this.timestamp = timestamp;
        this.latestRssi = latestRssi;
        this.estimatedRssi = estimatedRssi;
        this.txPower = txPower;
        this.distance = distance;
        this.validEntryCount = validEntryCount;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public int getLatestRssi() {
        return latestRssi;
    }

    public int getEstimatedRssi() {
        return estimatedRssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getDistance() {
        return distance;
    }

    public int getValidEntryCount() {
        return validEntryCount;
    }

    public int getTxPower() {
        return txPower;
    }

    @Override
    public String toString() {
        return beacon.getBeaconIdentifier() + "; rssi: " + getLatestRssi() + "/" + getEstimatedRssi();
    }
}
