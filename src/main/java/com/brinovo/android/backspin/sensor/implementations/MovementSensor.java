/*
 * Decides whether the device is moving by projecting acceleration onto one axis and scoring peaks
 * whose sign alternates quickly. With accelerometer and gyroscope, tiltListener stores tilt angles
 * from the gravity sensor and linearListener projects linear acceleration with them; with
 * accelerometer only, filteredListener estimates gravity itself by low-pass filtering. Both paths
 * run the same peak logic over the shared angle, score, sign and peak-time fields, and observers
 * hear of changes only through setMoving.
 */
package com.brinovo.android.backspin.sensor.implementations;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;

public class MovementSensor extends BaseSensor {

    /**
     * Written only by filteredListener; gravity starts at zero, so with alpha 0.8 a steady 9.81
     * reading is estimated as 1.96 after one event and 3.53 after two, inflating early linear
     * values.
     */
    float[] gravity = new float[3];
    float[] linear_acceleration = new float[3];
    private boolean moving;

    /**
     * Reset only when movement stops by timeout, not when a flip arrives too late.
     */
    private float peakAccumulator;
    private int lastSignum;
    private long lastPeakTime;

    /**
     * Radians between a device axis and gravity; while both are still 0 the projection reduces to
     * the raw x value.
     */
    private float angleY = 0;
    private float angleX = 0;

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Without an accelerometer no listener is registered and the state stays not-moving; the
     * unused path's listeners are nulled, and onStop passes all three fields to
     * unregisterListener.
     */
    @Override
    protected final void onStart() {

        // If no accelerometer -> movement very strange to detect
        if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_ACCELEROMETER)) {
            if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_GYROSCOPE)) {
                this.sensorManager.registerListener(this.tiltListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_UI);
                this.sensorManager.registerListener(this.linearListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);
                this.filteredListener = null;
            } else {
                this.sensorManager.registerListener(this.filteredListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                this.linearListener = null;
                this.tiltListener = null;
            }
        }

        // The constructor sets moving to true, so this is a real change and notifies observers
        // once at start.
        setMoving(false);
    }

    @Override
    protected final void onStop() {
        this.sensorManager.unregisterListener(this.tiltListener);
        this.sensorManager.unregisterListener(this.linearListener);
        this.sensorManager.unregisterListener(this.filteredListener);
    }

    public MovementSensor(SensorManager sensorManager, SensorConfigInternal config) {
        super(sensorManager, config);
        moving = true;
        // -1 means no peak seen yet; while it holds, eventTime minus -1 exceeds the stop timeout,
        // so the stop branch runs on each event.
        lastPeakTime = -1;
    }

    /**
     * Returns wheter the user is currently moving or not.
     *
     * @return moving or not
     */
    public boolean isUserMoving() {
        return moving;
    }

    private void setMoving(boolean isMoving) {
        // XOR is true only when the state actually changes, so repeated calls with the same value
        // notify nobody.
        if (moving ^ isMoving) {
            moving = isMoving;
            MovementSensor.this.notifyObservers();
        }
    }

    private SensorEventListener tiltListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float rotX = event.values[0];
            float rotY = event.values[1];

            // acos of a gravity component over 9.81 gives that axis's tilt; a component above 9.81
            // in magnitude yields NaN, which makes the threshold test false.
            angleY = (float) Math.acos(rotY / 9.81f);
            angleX = (float) Math.acos(rotX / 9.81f);

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private SensorEventListener linearListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            float x = event.values[0];
            float z = event.values[2];

            // Since cos(π/2 − angleY) equals sin(angleY), yT works out to x·cos(angleX) −
            // z·sin²(angleY).
            float xT = -z * (float) Math.sin(angleY);
            float xN = x * (float) Math.cos(angleX);
            float yT = xN + xT * (float) Math.cos(Math.PI / 2 - angleY);

            long eventTime = event.timestamp / 1000000;

            if (Math.abs(yT) > config.getMovementThreshold()) {
                if (lastPeakTime != -1) {
                    // lastSignum starts at 0 and the first peak only stamps its time, so for peaks
                    // +, −, + within 1500 ms only the third scores.
                    if (lastSignum * yT < 0 && eventTime - lastPeakTime < config.getMovementMaxMsTimeBetweenSignumChange()) {
                        peakAccumulator += Math.abs(yT) / 9.81f * config.getMovementPeakFactor();
                        if (peakAccumulator > config.getMovementNumberOfCorrectPeaksRequired()) {
                            setMoving(true);
                        }
                    }
                    if (yT > 0) lastSignum = 1;
                    else lastSignum = -1;
                }
                lastPeakTime = eventTime;
            }

            // Runs on every event, so once 750 ms pass after the last peak, movement stops.
            if (eventTime - lastPeakTime > config.getMovementTimeWithoutCorrectPeakTillStop()) {
                setMoving(false);
                peakAccumulator = 0f;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private SensorEventListener filteredListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Low pass filter the values to get gravity vectors with a nice filter
            float alpha = config.getMovementLowPassFilterAlpha();
            // Same projection, peak and stop logic as linearListener, but fed by this listener's
            // own gravity estimate.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

            linear_acceleration[0] = event.values[0] - gravity[0];
            linear_acceleration[1] = event.values[1] - gravity[1];
            linear_acceleration[2] = event.values[2] - gravity[2];

            angleY = (float) Math.acos(gravity[1] / 9.81f);
            angleX = (float) Math.acos(gravity[0] / 9.81f);

            float x = linear_acceleration[0];
            float z = linear_acceleration[2];

            float xT = -z * (float) Math.sin(angleY);
            float xN = x * (float) Math.cos(angleX);
            float yT = xN + xT * (float) Math.cos(Math.PI / 2 - angleY);

            long eventTime = event.timestamp / 1000000;

            if (Math.abs(yT) > config.getMovementThreshold()) {
                if (lastPeakTime != -1) {
                    if (lastSignum * yT < 0 && eventTime - lastPeakTime < config.getMovementMaxMsTimeBetweenSignumChange()) {
                        peakAccumulator += Math.abs(yT) / 9.81f * config.getMovementPeakFactor();
                        if (peakAccumulator > config.getMovementNumberOfCorrectPeaksRequired()) {
                            setMoving(true);
                        }
                    }
                    if (yT > 0) lastSignum = 1;
                    else lastSignum = -1;
                }
                lastPeakTime = eventTime;
            }

            if (eventTime - lastPeakTime > config.getMovementTimeWithoutCorrectPeakTillStop()) {
                setMoving(false);
                peakAccumulator = 0f;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
