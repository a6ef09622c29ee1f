package com.brinovo.android.backspin.sensor.filter;

import java.util.LinkedList;

/**
 * Moving average over the last size values on a ring of the given size (such as 2π for angles),
 * so values on both sides of the wrap point average to a value near it.
 */
public class AverageRingFilter {

    private int size;
    private float ringSize;
    private LinkedList<Float> values = new LinkedList<>();

    public AverageRingFilter(int size, float ringSize) {
        this.size = size;
        this.ringSize = ringSize;
    }

    public float addNewValue(float value) {
        values.add(value);
        if (values.size() > size) {
            values.removeFirst();
        }
        double sin = 0;
        double cos = 0;
        for (float v : values) {
            double angle = v / ringSize * 2 * Math.PI;
            sin += Math.sin(angle);
            cos += Math.cos(angle);
        }
        double mean = Math.atan2(sin, cos);
        if (mean < 0) {
            mean += 2 * Math.PI;
        }
        return (float) (mean / (2 * Math.PI) * ringSize);
    }
}
