package com.brinovo.android.backspin.sensor.implementations;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;
import com.brinovo.android.backspin.sensor.filter.AverageFilter;

import java.util.LinkedList;

public class AltitudeSensor extends BaseSensor {

    /**
     * Despite holding altitude in its name, this stores a filtered pressure. -1 means no reading
     * yet.
     */
    private float groundAltitude = -1;
    private float relativeAltitude = 0;
    private float filteredPressure = -1;

    private AverageFilter averageFilter;

    private LinkedList<Sample> samples;

    private int groundFloor = 0;

    @Override
    public boolean isAvailable() {
        return SensorModule.getInstance().isSensorAvailable(Sensor.TYPE_PRESSURE);
    }

    @Override
    protected final void onStart() {
        this.sensorManager.registerListener(this.listener, this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);

        // Recreated on every start, so filter state and history do not survive a stop/start.
        averageFilter = new AverageFilter(20);
        samples = new LinkedList<>();
    }

    @Override
    protected final void onStop() {
        this.sensorManager.unregisterListener(listener);
    }

    public AltitudeSensor(SensorManager sensorManager, SensorConfigInternal config) {
        super(sensorManager, config);
    }

    private final SensorEventListener listener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Events still queued after the module is destroyed are ignored.
            if (SensorModule.getInstance() == null) return;

            filteredPressure = averageFilter.addNewValue(event.values[0]);
            if (groundAltitude == -1) {
                groundAltitude = filteredPressure;
            }
            // Converts the pressure drop to meters at about 0.12 hPa per meter. For example, 0.36
            // hPa below ground gives 3 m.
            relativeAltitude = (groundAltitude - filteredPressure) / 0.120f;

            // Observers run before the current sample is appended, so the history they read lacks
            // it.
            AltitudeSensor.this.notifyObservers();

            // Event timestamps are nanoseconds; dividing by 1000000 gives milliseconds. The age
            // limit comes from the default config, not this sensor's config. The newest sample is
            // never older than a non-negative cutoff, so getFirst always finds an element.
            synchronized (AltitudeSensor.this) {
                samples.add(new Sample(event.timestamp / 1000000, relativeAltitude));

                // Drop samples older than the configured maximum age
                while (samples.getFirst().getTimestamp() < ((event.timestamp / 1000000) - SensorModule.getInstance().getConfig().getAltitudeMaxValueAgeMs())) {
                    samples.removeFirst();
                }
            }
        }
    };

    /**
     * Compares current altitude against altitude history.
     * Will return true if a floor changed is possible (viable).
     * Meaning that there was a change in altitude over a certain amount that could be classified as a floor change.
     *
     * @return if a floor change is possible
     */
    public boolean isFloorChangePossible() {
        synchronized (this) {
            Logger.Sensor.d(Thread.currentThread() + ": isFloorChangePossible");

            // Without a barometer a floor change is never ruled out.
            if (!isAvailable()) return true;
            if (samples.isEmpty()) return false;

            float min = samples.getFirst().getValue(), max = samples.getFirst().getValue();
            // Find minimum and maximum heights that we have in our history
            for (Sample sample : samples) {
                if (sample.getValue() > max) max = sample.getValue();
                else if (sample.getValue() < min) min = sample.getValue();
            }

            // Both extremes are offset by 50000 before their difference is taken
            return ((max + 50000) - (min + 50000)) > SensorModule.getInstance().getConfig().getAltitudeFloorHeight();
        }
    }

    /**
     * Returns the current Altitude over sea level.
     *
     * @return altitude in meter
     */
    public float getEstimatedAltitude() {
        return SensorManager.getAltitude(config.getAltitudePressureSeaLevel(), filteredPressure);
    }

    /**
     * Returns the current Altitude relative to the ground altitude.
     *
     * @return relative altitude in meter
     */
    public float getRelativeAltitude() {
        return relativeAltitude;
    }

    /**
     * Set the current altitude as the ground altitude. This will set the relative distance to 0m.
     */
    public void setRelativeAltitudeGround() {
        // Before the first event this copies the -1 sentinel, so the next reading becomes the
        // ground.
        groundAltitude = filteredPressure;
    }

    /**
     * Set the current altitude as the ground altitude. This will set the floor level to 0.
     */
    public void setCurrentGroundFloor() {
        setCurrentGroundFloor(0);
    }

    /**
     * Set the current altitude as the ground altitude and the floor level to the given level.
     */
    public void setCurrentGroundFloor(int level) {
        groundFloor = level;
        if (filteredPressure != -1) {
            groundAltitude = filteredPressure;
        }
    }

    /**
     * Get the floor the user is currently in.
     *
     * @return floor level
     */
    public int getCurrentFloor() {
        // The int cast truncates toward zero. With 3 m floors, 5.9 m gives +1 and -2.9 m gives 0,
        // not -1.
        return groundFloor + (int) (relativeAltitude / config.getAltitudeFloorHeight());
    }
}
