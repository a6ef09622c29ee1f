/*
 * Derives yaw, pitch and roll in radians, plus a yaw value snapped to 16 sectors and averaged by a
 * ring filter, from either the rotation vector sensor or the accelerometer and magnetometer
 * together. registerSensors picks one source, registers its listeners at UI rate and builds the
 * ring filter. The event listeners then overwrite the angle fields and call notifyListeners. On
 * the accelerometer and magnetometer path, the accelerometer listener only feeds the low-pass
 * gravity array that the magnetometer listener reads, so magnetometer events alone drive
 * notifications.
 */
package com.brinovo.android.backspin.sensor.implementations;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;
import com.brinovo.android.backspin.sensor.filter.AverageRingFilter;

import java.util.List;

/**
 * Sensor implementation to collect data about orientation.
 */
public class OrientationSensor extends BaseSensor {

    /**
     * Set by the scan of the full sensor list in registerSensors; only unregisterSensors reads
     * them, to pick which listeners to remove.
     */
    private boolean hasMagnetometer = false;
    private boolean hasRotationVector = false;
    private boolean hasAccelerometer = false;

    /**
     * Built in registerSensors with arguments 8 and 2π, so both angle listeners depend on
     * registerSensors having run before they use it.
     */
    private AverageRingFilter ringFilter;

    /**
     * Raw azimuth from SensorManager.getOrientation, in the range -π..π.
     */
    private float yaw = 0f;
    /**
     * Ring filter output fed with yaw values shifted into 0..2π and snapped down to multiples of
     * π/8.
     */
    private float smoothedYaw = 0f;
    private float pitch = 0f;
    private float roll = 0f;
    /**
     * Low-pass estimate of the accelerometer vector in m/s²; left package-visible and read by the
     * magnetometer listener as the gravity input of getRotationMatrix, starting at zeros.
     */
    float[] gravity = new float[3];

    private SensorEventListener rotationVectorListener;

    private SensorEventListener accelerometerListener;

    private SensorEventListener magnetometerListener;

    public OrientationSensor(final SensorManager sensorManager, final SensorConfigInternal config) {
        super(sensorManager, config);
        // Alias through which the anonymous listeners reach config and gravity.
        OrientationSensor orientationSensor = this;
        rotationVectorListener = new SensorEventListener() {

            @Override
            public final void onSensorChanged(final SensorEvent event) {
                // 16 entries is the 4x4 layout accepted by both getRotationMatrixFromVector and
                // getOrientation.
                float[] rotationMatrix = new float[16];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                float compensatedYaw = orientation[0];

                // Azimuth is moved into 0..2π so the modulo below only sees non-negative values;
                // for example -π/2 becomes 3π/2.
                if (compensatedYaw < 0f) {
                    compensatedYaw = (float) (compensatedYaw + 2 * Math.PI);
                }
                // 2π/16 ≈ 0.3927 rad (22.5°), which gives 16 compass sectors.
                float directionResolution = (float) ((Math.PI * 2) / 16);

                // Subtracting the remainder floors to the sector start: 1.0 % 0.3927 = 0.2146, so
                // 1.0 snaps to 0.7854 (π/4, sector 2).
                float snappedCompensatedYaw = compensatedYaw - compensatedYaw % directionResolution;

                smoothedYaw = ringFilter.addNewValue(snappedCompensatedYaw);

                // The exposed yaw stays in -π..π, unlike smoothedYaw.
                yaw = orientation[0]; // no shifting here
                pitch = orientation[1];
                roll = orientation[2];

                notifyListeners();
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }

        };

        // Only updates gravity and never notifies, so this listener must also be registered or the
        // magnetometer listener works from a zero gravity vector.
        accelerometerListener = new SensorEventListener() {

            @Override
            public final void onSensorChanged(final SensorEvent event) {
                // Alpha is read on every event, so config changes take effect at once; with alpha
                // 0.8, old 9.0 and sample 10.0 the new value is 0.8·9.0 + 0.2·10.0 = 9.2.
                float alpha = orientationSensor.config.getOrientationLowPassFilterAlpha();

                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }
        };

        magnetometerListener = new SensorEventListener() {

            @Override
            public final void onSensorChanged(final SensorEvent event) {
                float[] rotationMatrix = new float[16];
                // The inclination matrix is not needed, so null is passed; tilt comes from the
                // filtered gravity and heading from the raw magnetic reading.
                SensorManager.getRotationMatrix(rotationMatrix,
                        null,
                        orientationSensor.gravity,
                        event.values);

                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                float compensatedYaw = orientation[0];

                if (compensatedYaw < 0f) {
                    compensatedYaw = (float) (compensatedYaw + 2 * Math.PI);
                }

                float directionResolution = (float) ((Math.PI * 2) / 16);

                float snappedCompensatedYaw = compensatedYaw - compensatedYaw % directionResolution;
                smoothedYaw = ringFilter.addNewValue(snappedCompensatedYaw);
                yaw = orientation[0];
                pitch = orientation[1];
                roll = orientation[2];

                notifyListeners();
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int i) {
            }

        };

    }

    @Override
    protected final void registerSensors() {

        // The flags this scan sets do not steer registration, which asks SensorModule below
        // instead.
        List<Sensor> availableSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int position = 0; position < availableSensors.size(); position++) {
            int type = availableSensors.get(position).getType();
            switch (type) {
                case Sensor.TYPE_ROTATION_VECTOR:
                    hasRotationVector = true;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasMagnetometer = true;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    hasAccelerometer = true;
                    break;
                default:
                    break;
            }
        }

        // Preference order: rotation vector, then accelerometer plus magnetometer, else nothing is
        // registered and ringFilter stays null.
        if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_ROTATION_VECTOR)) {
            Logger.Sensor.v("OrientationSensor using RotationVector");
            sensorManager.registerListener(rotationVectorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_UI);

            // Listeners of the unchosen path are dropped.
            accelerometerListener = null;
            magnetometerListener = null;
            ringFilter = new AverageRingFilter(8, (float) (2 * Math.PI));
        } else if (SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_MAGNETIC_FIELD)
                && SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_ACCELEROMETER)) {
            Logger.Sensor.v("OrientationSensor using Accelerometer&Compass");
            sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(magnetometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);

            rotationVectorListener = null;
            ringFilter = new AverageRingFilter(8, (float) (2 * Math.PI));
        } else {
            // With no listeners the angle fields keep their last values, 0 when nothing has
            // arrived.
            Logger.Sensor.v("using no sensors");

        }
    }

    @Override
    protected final void unregisterSensors() {
        // The branch is chosen from the full-list scan flags, not from the SensorModule checks
        // used when registering.
        if (hasRotationVector) {
            sensorManager.unregisterListener(rotationVectorListener);
        } else if (hasMagnetometer && hasAccelerometer) {
            sensorManager.unregisterListener(accelerometerListener);
            sensorManager.unregisterListener(magnetometerListener);
        }
    }

    public float getYaw() {
        return yaw;
    }

    /**
     * Comes from the ring filter over snapped 0..2π inputs, so its scale differs from getYaw.
     */
    public float getSmoothedYaw() {
        return smoothedYaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
