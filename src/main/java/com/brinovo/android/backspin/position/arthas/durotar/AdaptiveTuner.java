/*
 * Turns a movement score into tuning values for publishing, position averaging, RSSI history,
 * beacon timeout and the smart radius filter. Each parameter has its own InterpolatedRange: the
 * score is clamped and scaled to [0, 1] between that range's bounds, passed through a linear
 * interpolator and mapped onto the range's integer limits. Each apply method pushes the result
 * into its target object and posts it to the debug visualizer. The apply methods share no state
 * beyond the fixed ranges, so they can be called in any order.
 */
package com.brinovo.android.backspin.position.arthas.durotar;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.scan.config.ScanConfigInternal;

public final class AdaptiveTuner {

    private InterpolatedRange publishInterval;
    private InterpolatedRange positionHistory;
    private InterpolatedRange rssiHistory;
    private InterpolatedRange beaconTimeout;
    private InterpolatedRange smartRadius;

    public AdaptiveTuner() {
        // Scores at or below 0 give 1 and scores at or above 300 give 8; a score of 150 normalizes
        // to 0.5 and gives 1 + 7 × 0.5 = 4.5, rounded to 5.
        this.publishInterval = new InterpolatedRange(
                1, 8, 0.0, 300.0, new LinearInterpolator());
        this.positionHistory = new InterpolatedRange(
                2, 18, 0.0, 500.0, new LinearInterpolator());
        this.rssiHistory = new InterpolatedRange(
                6, 24, 0.0, 200.0, new LinearInterpolator());
        // Only scores between 0 and 200 vary the timeout: a score of 50 normalizes to 0.25 and
        // gives 10000 + 14000 × 0.25 = 13500.
        this.beaconTimeout = new InterpolatedRange(
                10000, 24000, 0.0, 200.0, new LinearInterpolator());
        // Any score up to 100 gives a radius of 0, and the radius reaches 2 only at 1000, so a
        // score of 550 normalizes to 0.5 and gives 1.
        this.smartRadius = new InterpolatedRange(
                0, 2, 100.0, 1000.0, new LinearInterpolator());
    }

    public void applyPublishInterval(com.brinovo.android.backspin.position.arthas.lichking.MutableThresholdTrigger publishTimer,
            double movementScore) {
        final int newValue = interpolate(this.publishInterval, movementScore);
        publishTimer.setThreshold(newValue);
        Logger.DebugVisualizer.post("publish_interval", String.valueOf(newValue));
    }

    public void applyPositionHistorySize(com.brinovo.android.backspin.position.arthas.stormwind.WeightedAverageCalculator positionAverager,
            double movementScore) {
        final int newValue = interpolate(this.positionHistory, movementScore);
        positionAverager.setHistorySize(newValue);
        Logger.DebugVisualizer.post("position_history_size", String.valueOf(newValue));
    }

    public void applyRssiHistorySize(ScanConfigInternal scanConfig, double movementScore) {
        final int newValue = interpolate(this.rssiHistory, movementScore);
        scanConfig.setRssiEstimationHistorySize(newValue);
        Logger.DebugVisualizer.post("rssi_history_size", String.valueOf(newValue));
    }

    public void applyBeaconTimeout(ScanConfigInternal scanConfig, double movementScore) {
        final int newValue = interpolate(this.beaconTimeout, movementScore);
        scanConfig.setBeaconTimeout(newValue);
        Logger.DebugVisualizer.post("beacon_timeout", String.valueOf(newValue));
    }

    public void applySmartRadius(SmartRadiusFilter smartRadiusFilter,
                                 double movementScore) {
        final int newValue = interpolate(this.smartRadius, movementScore);
        smartRadiusFilter.setRadius(newValue);
        Logger.DebugVisualizer.post("smart_radius", String.valueOf(newValue));
    }

    // Maps the value onto [minValue, maxValue] through the range's interpolator.
    private final static int interpolate(InterpolatedRange interpolatedRange, double value) {
        // The int plus int-times-float sum is a float, so Math.round returns an int; halves round
        // up, as in 4.5 becoming 5.
        return Math.round(interpolatedRange.getMinValue() + ((interpolatedRange.getMaxValue() -
            interpolatedRange.getMinValue()) * interpolatedRange.getInterpolator().getInterpolation(
                    (float) interpolatedRange.normalize(value))));
    }

    /**
     * A non-static inner class, so each instance belongs to the enclosing AdaptiveTuner that
     * builds it in its constructor.
     */
    final class InterpolatedRange {

        private int minValue;
        private int maxValue;
        private double lowerBound;
        private double upperBound;
        private Interpolator interpolator;

        public InterpolatedRange(
                int minValue, int maxValue, double lowerBound,
                double upperBound, Interpolator interpolator) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.interpolator = interpolator;
        }

        public final int getMinValue() {
            return this.minValue;
        }

        public final int getMaxValue() {
            return this.maxValue;
        }

        /**
         * Values outside [lowerBound, upperBound] clamp to 0 or 1, so with the linear interpolator
         * a score past either bound yields exactly minValue or maxValue.
         */
        public final double normalize(double value) {
            if (value < this.lowerBound) {
                return 0.0;
            }
            if (value > this.upperBound) {
                return 1.0;
            }
            return (value - this.lowerBound) / (this.upperBound - this.lowerBound);
        }

        public final Interpolator getInterpolator() {
            return this.interpolator;
        }
    }
}
