package com.brinovo.android.backspin.scan.util;

public class DistanceCalculator {

    /**
     * Calculates the estimated distance to the scanned device.
     *
     * @param txPower txPower, provided by the scanned device
     * @param rssi    current rssi of the beacon
     * @return estimated distance
     */
    public static double calculate(int txPower, double rssi, final double A, final double B, final double C) {
        // Both values are normally negative dBm, so the ratio is positive and grows as the signal
        // weakens. For example, rssi -70 with txPower -59 gives about 1.186. A txPower of 0 yields
        // an infinite or NaN ratio.
        final double ratio = rssi * 1.0f / txPower;
        if (ratio < 1.0) {
            // A signal stronger than txPower bypasses A, B and C entirely.
            return Math.pow(ratio, 10);
        }
        final double factor = Math.pow(ratio, B);
        return (A * factor) + C;
    }

    /**
     * Uses the default coefficients.
     *
     * @param txPower txPower, provided by the scanned device
     * @param rssi    current rssi of the beacon
     * @return estimated distance
     */
    public static double calculate(int txPower, double rssi) {
        // With the defaults, ratio 1.0 gives 0.89976 + 0.111 ≈ 1.01, and ratio 1.186 gives about
        // 3.46.
        return calculate(txPower, rssi, 0.89976, 7.7095, 0.111);
    }


    public static double calculateNexus5X(int txPower, double rssi) {
        return 5.78518196 * Math.pow((rssi / txPower), 5.8943844) + 0.08494733;
    }
}
