/*
 * Abstract base that turns motion readings into a walking flag, with subclasses supplying the peak
 * logic. When a gyroscope is reported, it uses the fused gravity and linear acceleration sensors;
 * otherwise it splits raw accelerometer data into gravity and motion with a low-pass filter. For
 * each motion sample it trims the history, calls createAcceleration (where a subclass may append
 * to the history), takes a weighted average and standard deviation of the history, and stores the
 * result in currentWeightedAverage. It then calls detectPeaks, which decides the flag through
 * setWalking, and setWalking notifies listeners only when the value flips.
 */
package com.brinovo.android.backspin.sensor.implementations;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Walking sensor abstraction.
 */
public abstract class WalkingSensor extends BaseSensor {
    // Walking sensor constants
    public static final double kAccelerationPeakAverage = 1.0;
    /**
     * Mutable static tuning values shared by every instance and by subclasses; the peak interval
     * is compared against System.currentTimeMillis differences, so it is in milliseconds.
     */
    public static double kStandardScoreWalkingThreshold = 0.03;
    public static double kAccelerationPeakMaxInterval = 2000.0;
    /**
     * The trim loops cut the history to at most 5 entries before createAcceleration may add one,
     * so the statistics can cover up to 6 entries.
     */
    public static double kAccelerationHistorySize = 5;
    private boolean walking;

    public boolean isWalking() {
        return walking;
    }

    protected final void setWalking(final boolean walking) {
        // XOR is true only when the new value differs, so repeated setWalking(false) calls stay
        // silent and listeners hear only transitions.
        if (this.walking ^ walking) {
            this.walking = walking;
            Log.v("SENSOR_IS_WALKING", "" + this.walking);
            notifyListeners();
        }
    }

    // Data
    protected WeightedAverageAcceleration currentWeightedAverage;
    /**
     * In-progress extreme samples that subclasses track between detectPeaks calls.
     */
    protected WeightedAverageAcceleration maxPeak;
    protected WeightedAverageAcceleration minPeak;
    /**
     * Scalar values appended by createAcceleration, oldest at index 0.
     */
    protected List<Double> accelerationHistory;
    /**
     * Committed peaks; subclasses may replace these list objects when filtering.
     */
    protected List<WeightedAverageAcceleration> maxPeaks;
    protected List<WeightedAverageAcceleration> minPeaks;
    protected Acceleration acceleration;

    private SensorEventListener accelerometerListener;
    private SensorEventListener gravityListener;
    private SensorEventListener linearAccelerationListener;

    /**
     * In g with z negated on the gravity-sensor path, but in raw m/s² on the accelerometer path.
     */
    protected Gravity gravity;

    public WeightedAverageAcceleration getCurrentWeightedAverage() {
        return this.currentWeightedAverage;
    }

    public WalkingSensor(final SensorManager sensorManager, final SensorConfigInternal config) {
        super(sensorManager, config);
        WalkingSensor walkingSensor = this;
        gravityListener = new SensorEventListener() {
            @Override
            public final void onSensorChanged(SensorEvent event) {
                // Dividing by 9.81 expresses the reading in g and the z sign is flipped; a device
                // lying flat reporting z = 9.81 gives z = -1.0.
                walkingSensor.gravity = new Gravity
                        (
                            event.values[0] / 9.81,
                            event.values[1] / 9.81,
                            event.values[2] / -9.81
                        );
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }
        };

        linearAccelerationListener = new SensorEventListener() {

            @Override
            public final void onSensorChanged(final SensorEvent event) {
                // Same scaling as gravity; the value is stored even if the early return below is
                // taken.
                walkingSensor.acceleration = new Acceleration
                        (
                            event.values[0] / 9.81,
                            event.values[1] / 9.81,
                            event.values[2] / -9.81
                        );

                if (walkingSensor.gravity == null) {
                    return;
                }
                // keep only the most recent history entries
                while (walkingSensor.accelerationHistory.size() > kAccelerationHistorySize) {
                    walkingSensor.accelerationHistory.remove(0);
                }
                // Each axis is scaled by sin(gravity·π/2): a component of 1 g keeps the axis at
                // factor 1, 0 g zeroes it and -1 g inverts it. This call must come before the
                // averaging because a subclass may append to the history here.
                Acceleration cleanedAcceleration = createAcceleration
                        (
                            walkingSensor.acceleration.x * Math.sin(walkingSensor.gravity.x * Math.PI * 0.5),
                            walkingSensor.acceleration.y * Math.sin(walkingSensor.gravity.y * Math.PI * 0.5),
                            walkingSensor.acceleration.z * Math.sin(walkingSensor.gravity.z * Math.PI * 0.5)
                        );

                double weight;
                double sum = 0;
                double denominator = 0;
                // Weight is size minus position, so the oldest entry gets the largest weight: for
                // [a, b, c] the average is (3a + 2b + c) / 6. An empty history yields 0/0 = NaN.
                for (int position = 0; position < walkingSensor.accelerationHistory.size(); position++) {
                    weight = walkingSensor.accelerationHistory.size() - position;
                    sum += weight * walkingSensor.accelerationHistory.get(position);
                    denominator += weight;
                }
                double average = (sum / denominator);

                double histSum = 0.0;
                for (double n : walkingSensor.accelerationHistory) {
                    histSum += Math.pow(n - average, 2);
                }
                // Population standard deviation (divides by n), taken around the weighted average
                // rather than the plain mean.
                double standardDeviation = Math.sqrt(histSum / walkingSensor.accelerationHistory.size());
                walkingSensor.currentWeightedAverage = new WeightedAverageAcceleration(average, standardDeviation,
                        System.currentTimeMillis(),
                        cleanedAcceleration);
                // Runs only after currentWeightedAverage has been replaced, so the subclass sees
                // this sample.
                walkingSensor.detectPeaks();
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }
        };
        accelerometerListener = new SensorEventListener() {

            @Override
            public final void onSensorChanged(final SensorEvent event) {
                float alpha = walkingSensor.config.getMovementLowPassFilterAlpha();
                // Exponential low-pass on raw m/s² values, without the 9.81 scaling used on the
                // gravity-sensor path.
                walkingSensor.gravity = new Gravity
                        (
                            alpha * walkingSensor.gravity.x + (1 - alpha) * event.values[0],
                            alpha * walkingSensor.gravity.y + (1 - alpha) * event.values[1],
                            alpha * walkingSensor.gravity.z + (1 - alpha) * event.values[2]
                        );
                // Subtracting the low-pass estimate leaves the fast-changing part of the signal;
                // the first event, against zero gravity, passes the full reading through.
                walkingSensor.acceleration = new Acceleration
                        (
                            event.values[0] - walkingSensor.gravity.x,
                            event.values[1] - walkingSensor.gravity.y,
                            event.values[2] - walkingSensor.gravity.z
                        );

                // keep only the most recent history entries
                while (walkingSensor.accelerationHistory.size() > kAccelerationHistorySize) {
                    walkingSensor.accelerationHistory.remove(0);
                }

                Acceleration cleanedAcceleration = createAcceleration
                        (
                            walkingSensor.acceleration.x * Math.sin(walkingSensor.gravity.x * Math.PI * 0.5),
                            walkingSensor.acceleration.y * Math.sin(walkingSensor.gravity.y * Math.PI * 0.5),
                            walkingSensor.acceleration.z * Math.sin(walkingSensor.gravity.z * Math.PI * 0.5)
                        );
                double sum = 0.0;
                double denominator = 0;
                double weight;
                for (int position = 0; position < walkingSensor.accelerationHistory.size(); position++) {
                    weight = walkingSensor.accelerationHistory.size() - position;
                    sum += weight * walkingSensor.accelerationHistory.get(position);
                    denominator += weight;
                }
                double average = (sum / denominator);

                double histSum = 0.0;
                for (double n : walkingSensor.accelerationHistory) {
                    histSum += Math.pow(n - average, 2);
                }
                double standardDeviation = Math.sqrt(histSum / walkingSensor.accelerationHistory.size());

                walkingSensor.currentWeightedAverage = new WeightedAverageAcceleration(average, standardDeviation, System.currentTimeMillis(),
                        cleanedAcceleration);
                walkingSensor.detectPeaks();
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }
        };
        // Zero start gives the accelerometer low-pass filter a defined previous value for its
        // first event.
        gravity = new Gravity(0.0, 0.0, 0.0);
        accelerationHistory = new ArrayList<>();
        maxPeaks = new ArrayList<>();
        minPeaks = new ArrayList<>();
    }

    @Override
    protected final void registerSensors() {
        // Gyroscope presence selects the fused gravity and linear acceleration sensors; without an
        // accelerometer nothing is registered.
        if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_ACCELEROMETER)) {
            if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_GYROSCOPE)) {
                sensorManager.registerListener(gravityListener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(linearAccelerationListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
                // The unused listeners are nulled; unregisterSensors still passes all three.
                accelerometerListener = null;
            } else {
                sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                linearAccelerationListener = null;
                gravityListener = null;
            }
        }


        // Resets the state, notifying only if it was previously true.
        setWalking(false);
    }

    @Override
    protected final void unregisterSensors() {
        sensorManager.unregisterListener(gravityListener);
        sensorManager.unregisterListener(linearAccelerationListener);
        sensorManager.unregisterListener(accelerometerListener);
        setWalking(false);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Called after every processed sample; implementations read currentWeightedAverage and the
     * peak fields and report through setWalking.
     */
    protected abstract void detectPeaks();
    /**
     * Receives the gravity-scaled axes of each sample before the statistics are computed.
     */
    protected abstract Acceleration createAcceleration(double x, double y, double z);

    /**
     * Immutable snapshot of one sample: weighted history average, standard deviation, wall-clock
     * milliseconds and the scaled axes.
     */
    public static class WeightedAverageAcceleration {
        public final double weightedAverage;
        public final double standardDeviation;
        public final double timestamp;
        public final Acceleration accelerationData;
        public WeightedAverageAcceleration(final double weightedAverage,
                                           final double standardDeviation,
                                           final double timestamp,
                                           final Acceleration accelerationData) {
            this.weightedAverage = weightedAverage;
            this.standardDeviation = standardDeviation;
            this.timestamp = timestamp;
            this.accelerationData = accelerationData;
        }
    }

    public static class Acceleration {
        public final double x;
        public final double y;
        public final double z;
        public Acceleration(final double x, final double y, final double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class Gravity {
        public final double x;
        public final double y;
        public final double z;
        public Gravity(final double x, final double y, final double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
