/*
 * Detects walking from alternating swings of a per-sample scalar, 1.0 minus the sum of the scaled
 * axes, around a centre of 1.0. Each weighted average outside a small dead band counts as above or
 * below the centre. While values stay on one side, the most extreme one is kept as the pending
 * peak, and crossing to the other side commits it to maxPeaks or minPeaks. Peaks older than a
 * retention window are dropped. Walking is reported only when both lists have recent peaks, there
 * are enough of them, and the sorted maxima and minima stay at least the threshold apart.
 */
package com.brinovo.android.backspin.sensor.implementations;

import android.hardware.SensorManager;

import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.common.utils.collection.Finder;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sensor implementation to collect information about walking state.
 */
public class WalkingSensorAccelerationPeak extends WalkingSensor {
    // Walking sensor constants
    public static int numberOfPeaks = 4;
    /**
     * With the defaults, the retention window is 2000 · 4 · 0.75 = 6000 ms.
     */
    public static double kAccelerationPeakHistoryFactor = .75;

    public WalkingSensorAccelerationPeak(final SensorManager sensorManager, final SensorConfigInternal sensorConfig) {
        super(sensorManager, sensorConfig);
    }

    @Override
    protected final WalkingSensor.Acceleration createAcceleration(final double x, final double y, final double z) {
        // At rest the axes sum to about 0, giving 1.0, the centre used by detectPeaks; an axis sum
        // of 0.2 gives 0.8, a below-centre value.
        accelerationHistory.add(kAccelerationPeakAverage - (x + y + z));
        return new WalkingSensor.Acceleration(x, y, z);
    }

    @Override
    protected final void detectPeaks() {
        final double now = System.currentTimeMillis();

        // With no committed peaks the flag is cleared early, but peak tracking below still runs.
        if (maxPeaks.size() == 0) {
            if (minPeaks.size() == 0) {
                setWalking(false);
            }
        }

        // detect maxPeak
        if (Math.abs(currentWeightedAverage.weightedAverage - kAccelerationPeakAverage) > kStandardScoreWalkingThreshold * 0.5) {
            if (currentWeightedAverage.weightedAverage > 1) {
                // The pending max is replaced when absent, when it is more than 2000 ms older than
                // this sample, or when this sample is higher.
                if (maxPeak == null || maxPeak.timestamp - currentWeightedAverage.timestamp < -kAccelerationPeakMaxInterval
                        || maxPeak.weightedAverage < currentWeightedAverage.weightedAverage) {
                    maxPeak = currentWeightedAverage;
                }
                // Crossing above the centre closes the pending min, so committed peaks alternate
                // between the lists.
                if (minPeak != null) {
                    minPeaks.add(minPeak);
                    minPeak = null;
                }
            } else {
                // Mirror of the max rule: a lower, stale or missing min is replaced.
                if (minPeak == null || minPeak.timestamp - currentWeightedAverage.timestamp < -kAccelerationPeakMaxInterval
                        || minPeak.weightedAverage > currentWeightedAverage.weightedAverage) {
                    minPeak = currentWeightedAverage;
                }
                if (maxPeak != null) {
                    maxPeaks.add(maxPeak);
                    maxPeak = null;
                }
            }
        }

        // clean up peaks
        minPeaks = CollectionUtil.where(minPeaks, new ArrayList<>(), new Finder() {
            @Override
            public final boolean match(final Object subject) {
                WalkingSensor.WeightedAverageAcceleration peak = (WalkingSensor.WeightedAverageAcceleration) subject;
                return (now - peak.timestamp <= kAccelerationPeakMaxInterval * numberOfPeaks * kAccelerationPeakHistoryFactor);
            }
        });

        maxPeaks = CollectionUtil.where(maxPeaks, new ArrayList<>(), new Finder() {
            @Override
            public final boolean match(final Object subject) {
                WalkingSensor.WeightedAverageAcceleration peak = (WalkingSensor.WeightedAverageAcceleration) subject;
                return (now - peak.timestamp <= kAccelerationPeakMaxInterval * numberOfPeaks * kAccelerationPeakHistoryFactor);
            }
        });

        // determine walking state
        if (minPeaks.size() > 0 && maxPeaks.size() > 0) {
            // check if minPeaks are not too old
            if (now - CollectionUtil.last(minPeaks).timestamp > kAccelerationPeakMaxInterval) {
                setWalking(false);
                return;
            }

            // check if maxPeaks are not too old
            if (now - CollectionUtil.last(maxPeaks).timestamp > kAccelerationPeakMaxInterval) {
                setWalking(false);
                return;
            }

            //check if we have enough peaks
            if ((maxPeaks.size() < numberOfPeaks && minPeaks.size() < numberOfPeaks) || (maxPeaks.size() < numberOfPeaks - 1 || minPeaks.size() < numberOfPeaks - 1)) {
                setWalking(false);
                return;
            }

            //check if paired max and min peaks differ by at least the threshold
            List<WeightedAverageAcceleration> maxPeaksLimited = new ArrayList<>(maxPeaks);
            Collections.sort(maxPeaksLimited, new Comparator<WeightedAverageAcceleration>() {
                @Override
                public final int compare(final WeightedAverageAcceleration lhs, final WeightedAverageAcceleration rhs) {
                    return Double.valueOf(lhs.weightedAverage).compareTo(rhs.weightedAverage);
                }
            });

            List<WeightedAverageAcceleration> minPeaksLimited = new ArrayList<>(minPeaks);
            Collections.sort(minPeaksLimited, new Comparator<WeightedAverageAcceleration>() {
                @Override
                public final int compare(final WeightedAverageAcceleration lhs, final WeightedAverageAcceleration rhs) {
                    return Double.valueOf(lhs.weightedAverage).compareTo(rhs.weightedAverage);
                }
            });

            boolean walking = true;
            // Pairs the i-th lowest max with the (3−i)-th min and the reverse, within the first
            // four sorted entries, clamping indexes to the list size so a 3-entry list maps index
            // 3 to 2. Any pair closer than 0.03 clears walking; for example a max of 1.10 against
            // a min of 0.90 differs by 0.20 and passes.
            for (int i = 0; i < numberOfPeaks; i++) {
                WeightedAverageAcceleration max1 = maxPeaksLimited.get(Math.min(i, maxPeaksLimited.size() - 1));
                WeightedAverageAcceleration max2 = maxPeaksLimited.get(Math.max(0, Math.min(numberOfPeaks - 1 - i, maxPeaksLimited.size() - 1)));
                WeightedAverageAcceleration min1 = minPeaksLimited.get(Math.min(i, minPeaksLimited.size() - 1));
                WeightedAverageAcceleration min2 = minPeaksLimited.get(Math.max(0, Math.min(numberOfPeaks - 1 - i, minPeaksLimited.size() - 1)));

                if (Math.abs(max1.weightedAverage - min2.weightedAverage) < kStandardScoreWalkingThreshold
                        || Math.abs(max2.weightedAverage - min1.weightedAverage) < kStandardScoreWalkingThreshold) {
                    walking = false;
                    break;
                }
            }
            setWalking(walking);
            return;
        }
        // Reached when either list is empty.
        setWalking(false);
    }

}
