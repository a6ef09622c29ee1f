package com.brinovo.android.backspin.sensor.abstracts;

/**
 * Keeps the sensor of type T running and is called on each of its updates. SensorModule finds the
 * sensor by the type argument.
 */
public interface SensorObserver<T extends BaseSensor> {

    void notifySensorUpdate(BaseSensor sensor);
}
