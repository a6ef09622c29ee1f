package com.brinovo.android.backspin.scan.config;

import com.brinovo.android.backspin.common.log.Logger;

/**
 * Holds scan settings. Checked setters reject a bad value by logging an error and keeping the
 * previous value, and most return this for chaining.
 */
public class ScanConfigInternal {

    /**
     * Scan frequency values. setScanFrequency stores any int without checking it against these.
     */
    public static final int SCAN_FREQUENCY_HIGH = 2;
    public static final int SCAN_FREQUENCY_LOW = 1;
    public static final int SCAN_FREQUENCY_AUTO = 0;

    /* DEFAULT VALUES */
    public static final int DEFAULT_RSSI_ESTIMATION_HISTORY_SIZE = 6;
    public static final int DEFAULT_SCAN_HISTORY_SIZE = 60;
    public static final int DEFAULT_BEACON_TIMEOUT_MILLIS = 10000;
    public static final boolean DEFAULT_USE_CRYPTO_BEACONS = false;
    public static final long DEFAULT_CRYPTO_BEACONS_SEED = 4267999911L;
    public static final int DEFAULT_SCAN_FREQUENCY = SCAN_FREQUENCY_HIGH;
    /**
     * Default gap between background scans is 60000 ms.
     */
    public static final long DEFAULT_LOW_FREQUENCY_SCAN_INTERVAL = 60000;
    /**
     * Also acts as the floor for the low-frequency interval: this value plus 2, i.e. 4002 ms.
     */
    public static final long DEFAULT_PRE_LOLLIPOP_LOW_FREQUENCY_SCAN_DURATION = 4000;
    /* number of Rssi measurements to use for estimating actual Rssi value */
    private int mRssiEstimationHistorySize;
    private int mScanHistorySize;

    /* time in milliseconds after an inactive beacon gets dropped from the current scan data */
    private int mBeaconTimeoutMillis;
    private boolean mUsingCryptoBeacons;
    /* crypto beacons seed-value */
    private long mCryptoBeaconsSeed;
    private long mLowFrequencyScanInterval;
    private int mScanFrequency;

    /**
     * Defaults go through the setters and so pass the same checks. All defaults are in range, so
     * no field is left at zero.
     */
    public ScanConfigInternal() {
        setRssiEstimationHistorySize(DEFAULT_RSSI_ESTIMATION_HISTORY_SIZE);
        setScanHistorySize(DEFAULT_SCAN_HISTORY_SIZE);
        setBeaconTimeout(DEFAULT_BEACON_TIMEOUT_MILLIS);
        setUsingCryptoBeacons(DEFAULT_USE_CRYPTO_BEACONS);
        setCryptoBeaconsSeed(DEFAULT_CRYPTO_BEACONS_SEED);
        setScanFrequency(DEFAULT_SCAN_FREQUENCY);
        setLowFrequencyScanInterval(DEFAULT_LOW_FREQUENCY_SCAN_INTERVAL);
    }

    /**
     * Returns the history size for internally keeping track of the recent previous RSSI measurements.
     *
     * @return the number of measurements
     */
    public int getRssiEstimationHistorySize() {
        return mRssiEstimationHistorySize;
    }

    /**
     * Sets the rssi measurement count used for estimation of RSSI value per beacon
     *
     * @param rssiEstimationHistorySize
     *            number of RSSI measurements per beacon
     * @return {@link ScanConfigInternal} for fluency concerns
     */
    public ScanConfigInternal setRssiEstimationHistorySize(int rssiEstimationHistorySize) {
        // Zero or negative sizes are rejected, so 1 is the smallest accepted value.
        if (rssiEstimationHistorySize <= 0) {
            Logger.e("rssiEstimationHistorySize has to be >= 1");
            return this;
        }
        mRssiEstimationHistorySize = rssiEstimationHistorySize;
        return this;
    }

    /**
     * Returns the history size for internally keeping track of the recent previous scans.
     *
     * @return the number of entries
     */
    public int getScanHistorySize() {
        return mScanHistorySize;
    }

    /**
     * Sets the amount of scans that should be taken into consideration for discovered beacons
     *
     * @param scanHistorySize
     *            the number of scans to consider as valid
     * @return {@link ScanConfigInternal} for fluency concerns
     */
    public ScanConfigInternal setScanHistorySize(int scanHistorySize) {
        // Same rule as the RSSI history: 0 is rejected and the previous size stays.
        if (scanHistorySize <= 0) {
            Logger.e("scanHistorySize has to be >= 1");
            return this;
        }

        mScanHistorySize = scanHistorySize;
        return this;
    }

    public int getBeaconTimeoutMillis() {
        return mBeaconTimeoutMillis;
    }

    /**
     * Sets the timeout-time after which we remove beacons from the valid last scans result
     *
     * @param beaconTimeoutMillis the time in milliseconds
     */
    public ScanConfigInternal setBeaconTimeout(int beaconTimeoutMillis) {
        // Values under 1000 ms are rejected. The default of 10000 passes.
        if (beaconTimeoutMillis < 1000) {
            Logger.e("beaconTimeout has to be at least >= 1000");
            return this;
        }
        mBeaconTimeoutMillis = beaconTimeoutMillis;
        return this;
    }

    /**
     * @return true if crypto-beacons support is enabled
     */
    public boolean isUsingCryptoBeacons() {
        return mUsingCryptoBeacons;
    }

    public ScanConfigInternal setUsingCryptoBeacons(boolean usingCryptoBeacons) {
        mUsingCryptoBeacons = usingCryptoBeacons;
        return this;
    }

    /**
     * @return the seed value used for crypto beacons
     */
    public long getCryptoBeaconsSeed() {
        return mCryptoBeaconsSeed;
    }

    /**
     * Sets the seed value used for crypto beacons.
     *
     * @param cryptoBeaconsSeed the seed value
     */
    public void setCryptoBeaconsSeed(long cryptoBeaconsSeed) {
        mCryptoBeaconsSeed = cryptoBeaconsSeed;
    }

    /**
     * @return the interval between low-performance background scans in milliseconds
     */
    public long getLowFrequencyScanInterval() {
        return mLowFrequencyScanInterval;
    }

    /**
     * Sets the interval between low-performance background scans
     *
     * @param lowFrequencyScanInterval gap until the next scan in milliseconds
     * @return {@link ScanConfigInternal} for fluency concerns
     */
    public ScanConfigInternal setLowFrequencyScanInterval(long lowFrequencyScanInterval) {
        // With the 4000 ms duration the floor is 4002, so 4001 is rejected and 4002 accepted.
        if (lowFrequencyScanInterval < DEFAULT_PRE_LOLLIPOP_LOW_FREQUENCY_SCAN_DURATION + 2) {
            Logger.e("lowFrequencyScanInterval has to be >= " + (DEFAULT_PRE_LOLLIPOP_LOW_FREQUENCY_SCAN_DURATION + 2));
            return this;
        }

        mLowFrequencyScanInterval = lowFrequencyScanInterval;
        return this;
    }

    /**
     * @return scan frequency rate, one of {@link ScanConfigInternal#SCAN_FREQUENCY_AUTO},
     *     {@link ScanConfigInternal#SCAN_FREQUENCY_LOW} or {@link ScanConfigInternal#SCAN_FREQUENCY_HIGH}
     */
    public int getScanFrequency() {
        return mScanFrequency;
    }

    /**
     * Sets the scan frequency rate, one of {@link ScanConfigInternal#SCAN_FREQUENCY_AUTO},
     * {@link ScanConfigInternal#SCAN_FREQUENCY_LOW} or {@link ScanConfigInternal#SCAN_FREQUENCY_HIGH}
     *
     * @param scanFrequency the scan frequency rate
     * @return {@link ScanConfigInternal} for fluency concerns
     */
    public ScanConfigInternal setScanFrequency(int scanFrequency) {
        // A value outside the three constants is stored as is.
        mScanFrequency = scanFrequency;
        return this;
    }
}
