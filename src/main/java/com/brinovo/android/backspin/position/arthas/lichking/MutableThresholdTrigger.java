/*
 * Trigger whose threshold can change between ticks. The count is kept across the change, so
 * lowering the threshold from 5 to 3 when the count is 4 fires on the next tick.
 */
package com.brinovo.android.backspin.position.arthas.lichking;

public final class MutableThresholdTrigger implements Trigger {

    private int threshold;

    private int count;

    public MutableThresholdTrigger(int threshold) {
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

    public final void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
