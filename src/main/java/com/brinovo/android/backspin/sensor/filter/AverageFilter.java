/*
 * A list holds the window and a running sum tracks its total, so each new value costs constant
 * time.
 */
package com.brinovo.android.backspin.sensor.filter;

import java.util.LinkedList;

/**
 * Moving average over the last size values.
 */
public class AverageFilter {

    private int size;
    private LinkedList<Float> values = new LinkedList<>();
    private float sum;

    public AverageFilter(int size) {
        this.size = size;
    }

    public float addNewValue(float value) {
        values.add(value);
        sum += value;
        if (values.size() > size) {
            sum -= values.removeFirst();
        }
        // Example with size 3 and inputs 1, 2, 3, 4: the fourth call sums 10, drops 1 and returns
        // 9 / 3 = 3.
        return sum / values.size();
    }
}
