package com.brinovo.android.backspin.api.scan;

import com.brinovo.android.backspin.scan.config.ScanConfigInternal;

/**
 * Configuration for the scanner.
 */
public class ScanConfig {

    /** Internal configuration. */
    private ScanConfigInternal mScanConfigInternal;

    /**
     * Wraps the given internal configuration.
     */
    public ScanConfig(ScanConfigInternal scanConfigInternal) {
        // No copy is made and null is not checked. Every call below reads or writes this internal
        // object directly, so changes are visible to anyone else holding it. A null argument makes
        // each later call throw NullPointerException.
        mScanConfigInternal = scanConfigInternal;
    }

    /**
     * Get the size of the rssi values used for estimation.
     *
     * @return size
     */
    public int getRssiEstimationHistorySize() {
        return mScanConfigInternal.getRssiEstimationHistorySize();
    }

    /**
     * Set the size of the rssi values used for estimation.
     *
     * @param size to be configured
     *
     * @return this instance
     */
    public ScanConfig setRssiEstimationHistorySize(int size) {
        // Sizes are passed on unchecked. Any range rule for zero or negative values lies with the
        // internal configuration.
        mScanConfigInternal.setRssiEstimationHistorySize(size);
        // Returning this lets setters be chained on one instance.
        return this;
    }

    /**
     * Get the amount of beacons cluster history to be attached to the scan results.
     *
     * @return size
     */
    public int getScanHistorySize() {
        return mScanConfigInternal.getScanHistorySize();
    }

    /**
     * Set the scan history size.
     *
     * @param size to be configured
     *
     * @return this instance
     */
    public ScanConfig setScanHistorySize(int size) {
        mScanConfigInternal.setScanHistorySize(size);
        return this;
    }

    /**
     * Get the milliseconds after which a beacon signal is treated as absent.
     *
     * @return beacon timeout in milliseconds
     */
    public int getBeaconTimeoutMillis() {
        return mScanConfigInternal.getBeaconTimeoutMillis();
    }

    /**
     * Set the beacon timeout duration.
     *
     * @param beaconTimeout to be configured
     *
     * @return this instance
     */
    public ScanConfig setBeaconTimeout(int beaconTimeout) {
        mScanConfigInternal.setBeaconTimeout(beaconTimeout);
        return this;
    }

    /**
     * Check if crypto beacons are being used.
     *
     * @return true if crypto beacons are used, else false
     */
    public boolean isUsingCryptoBeacons() {
        return mScanConfigInternal.isUsingCryptoBeacons();
    }

    /**
     * Set whether crypto beacons are being used.
     *
     * @param usingCryptoBeacons to be configured
     *
     * @return this instance
     */
    public ScanConfig setUsingCryptoBeacons(boolean usingCryptoBeacons) {
        mScanConfigInternal.setUsingCryptoBeacons(usingCryptoBeacons);
        return this;
    }

    /**
     * Get the seed for crypto beacons.
     *
     * @return seed
     */
    public long getCryptoBeaconsSeed() {
        return mScanConfigInternal.getCryptoBeaconsSeed();
    }

    /**
     * Set the seed for crypto beacons.
     *
     * @param cryptoBeaconsSeed to be configured
     *
     * @return this instance
     */
    public ScanConfig setCryptoBeaconsSeed(int cryptoBeaconsSeed) {
        // The seed is accepted as an int but read back as a long, so only seeds within int range
        // can be set through this wrapper. Negative values read back as negative longs.
        mScanConfigInternal.setCryptoBeaconsSeed(cryptoBeaconsSeed);
        return this;
    }

    /**
     * Get the low-frequency scan interval.
     *
     * @return interval
     */
    public long getLowFrequencyScanInterval() {
        return mScanConfigInternal.getLowFrequencyScanInterval();
    }

    /**
     * Set the low-frequency scan interval.
     *
     * @param lowFrequencyScanInterval to be configured
     *
     * @return this instance
     */
    public ScanConfig setLowFrequencyScanInterval(long lowFrequencyScanInterval) {
        mScanConfigInternal.setLowFrequencyScanInterval(lowFrequencyScanInterval);
        return this;
    }
}
