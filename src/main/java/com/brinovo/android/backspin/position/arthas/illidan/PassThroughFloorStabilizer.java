/*
 * Stabilizer that returns the incoming floor unchanged and has nothing to start or stop, so the
 * selector's estimate is used as is.
 */
package com.brinovo.android.backspin.position.arthas.illidan;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

public final class PassThroughFloorStabilizer implements FloorStabilizer {
    @Override
    public final Integer stabilize(List<BeaconScanResult> scans, Integer currentFloor) {
        return currentFloor;
    }
    @Override
    public final void start() {}
    @Override
    public final void stop() {}
}
