package com.brinovo.android.backspin.sensor.abstracts;

/**
 * Keeps the sensor of type T running; the reader polls it. SensorModule finds the sensor by the
 * type argument.
 */
public interface SensorReader<T extends BaseSensor> {
}
