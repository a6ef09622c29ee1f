/*
 * Tracks whether the device is walking and how long that state has held. Sensor updates only
 * record the latest walking flag. isWalking prefers the moving flag of the current snapshot from
 * the scan module's getScanEntryFaker() when one exists. tick compares that answer with the
 * previous tick to grow or restart the streak read by getSameStateCount. start must run before the
 * first tick so the streak begins from the sensor's current state, not the default false.
 */
package com.brinovo.android.backspin.position.arthas.durotar;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

public final class MovementDetector implements SensorObserver<WalkingSensorAccelerationPeak> {

    private boolean previousWalking;
    private int sameStateCount;
    private boolean lastWalking;

    @Override
    public final void notifySensorUpdate(BaseSensor sensor) {
        final WalkingSensorAccelerationPeak walkingSensor = (WalkingSensorAccelerationPeak) sensor;
        this.lastWalking = walkingSensor.isWalking();
        Logger.DebugVisualizer.post("walking", String.valueOf(this.lastWalking));
    }

    // Counts how many consecutive ticks the walking state stayed the same.
    public final void tick() {
        if (this.isWalking() != this.previousWalking) {
            // After a change the count drops to 0 and the increment below makes it 1, so walking,
            // walking, standing gives counts 1, 2, 1.
            this.sameStateCount = 0;
        }
        this.previousWalking = this.isWalking();
        this.sameStateCount += 1;
    }

    public final int getSameStateCount() {
        return this.sameStateCount;
    }

    public final boolean isWalking() {
        if (ScanModule.getInstance().getScanEntryFaker() != null &&
                ScanModule.getInstance().getScanEntryFaker().getCurrentSnapshot() != null) {
            return ScanModule
                    .getInstance()
                    .getScanEntryFaker()
                    .getCurrentSnapshot()
                    .isMoving();
        }
        return this.lastWalking;
    }

    public final void start() {
        this.lastWalking = SensorModule.getInstance().registerObserver(this).isWalking();
        this.previousWalking = this.lastWalking;
        Logger.DebugVisualizer.post("walking", String.valueOf(this.lastWalking));
    }
}
