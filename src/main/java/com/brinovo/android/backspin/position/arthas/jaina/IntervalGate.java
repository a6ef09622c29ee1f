/*
 * Counts calls and lets every interval-th one through: with interval 3, tick() returns false,
 * false, true, then repeats. An interval of 1 or less passes every call.
 */
package com.brinovo.android.backspin.position.arthas.jaina;

public final class IntervalGate {

    private final int interval;

    private int count;

    public IntervalGate(int interval) {
        this.interval = interval;
    }

    public final boolean tick() {
        count += 1;

        if (count < interval) {
            return false;
        }

        count = 0;
        return true;
    }
}
