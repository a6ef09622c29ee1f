package com.brinovo.android.backspin.sensor.implementations;

/**
 * One sensor value with its time in milliseconds.
 */
class Sample {

    private long timestamp;
    private float value;

    Sample(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    long getTimestamp() {
        return timestamp;
    }

    float getValue() {
        return value;
    }
}
