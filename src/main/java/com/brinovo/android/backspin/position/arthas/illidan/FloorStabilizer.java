/*
 * Contract for adjusting a round's floor estimate, with start() and stop() bracketing an
 * implementation's resources.
 */
package com.brinovo.android.backspin.position.arthas.illidan;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

public interface FloorStabilizer {

    Integer stabilize(List<BeaconScanResult> scans, Integer currentFloor);

    void start();

    void stop();
}
