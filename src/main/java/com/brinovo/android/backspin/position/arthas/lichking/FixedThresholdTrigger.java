/*
 * Trigger that fires on every threshold-th tick and then restarts its count; a threshold of 1 or
 * less fires on each tick.
 */
package com.brinovo.android.backspin.position.arthas.lichking;

public final class FixedThresholdTrigger implements Trigger {

    private final int threshold;

    private int count;

    public FixedThresholdTrigger(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public final boolean tick() {
        count += 1;

        if (count < threshold) {
            return false;
        }

        count = 0;
        return true;
    }
}
