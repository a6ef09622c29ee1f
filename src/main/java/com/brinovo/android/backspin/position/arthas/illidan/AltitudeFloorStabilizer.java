/*
 * Smooths a per-round floor estimate by holding the previous floor for a few rounds after it
 * changes, unless a floor change is signalled. The signal comes from the scan faker's current
 * snapshot when one exists, otherwise from the altitude sensor. The hold state lives in lastFloor,
 * pending and pendingCount across calls, and a held floor is kept only while some scan in the
 * round lies on it. start() must run before stabilize() needs the sensor, since start() is what
 * sets altitudeSensor.
 */
package com.brinovo.android.backspin.position.arthas.illidan;

import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.SensorReader;
import com.brinovo.android.backspin.sensor.implementations.AltitudeSensor;

import java.util.List;

public final class AltitudeFloorStabilizer implements FloorStabilizer, SensorReader<AltitudeSensor> {

    private AltitudeSensor altitudeSensor;
    private Integer lastFloor;
    private boolean pending = false;
    private int pendingCount;

    @Override
    public final Integer stabilize(List<BeaconScanResult> scans, Integer currentFloor) {
        // Hold the last floor for up to 3 rounds unless a floor change is detected.
        Integer calculatedFloor = currentFloor;
        // A first differing floor with no detected change starts the hold: pendingCount goes from
        // 0 to 1 and the old floor is returned.
        if (!pending && lastFloor != null && !lastFloor.equals(currentFloor)) {
            if (!isFloorChangeDetected()) {
                pendingCount++;
                pending = true;
                calculatedFloor = lastFloor;
            }
        } else {
            if (pending) {
                // After the first held round the count is 1, so the old floor is held again at
                // counts 1 and 2, and at 3 the hold ends; at most three rounds are held. A
                // detected change or a return to the old floor also ends the hold and resets the
                // count.
                if (!isFloorChangeDetected() && !lastFloor.equals(currentFloor) && pendingCount < 3) {
                    pendingCount++;
                    calculatedFloor = lastFloor;
                } else {
                    pending = false;
                    pendingCount = 0;
                }
            }
        }

        // An empty scan list leaves this true, so currentFloor is returned and any hold is
        // dropped.
        boolean floorIsInvalid = true;
        for (BeaconScanResult scan : scans) {
            if (scan.getBeacon().getLevelNumber() == calculatedFloor.intValue()) {
                floorIsInvalid = false;
                break;
            }
        }

        if (floorIsInvalid) {
            calculatedFloor = currentFloor;
        }

        // A held round stores the old floor again, so later rounds keep comparing against it.
        lastFloor = calculatedFloor;
        return calculatedFloor;
    }

    @Override
    public final void start() {
        altitudeSensor = SensorModule.getInstance().registerReader(this);
    }

    @Override
    public final void stop() {
        SensorModule.getInstance().unregisterReader(this);
    }

    private boolean isFloorChangeDetected() {
        if (ScanModule.getInstance().getScanEntryFaker() != null
                && ScanModule.getInstance().getScanEntryFaker().getCurrentSnapshot() != null) {
            return ScanModule.getInstance().getScanEntryFaker().getCurrentSnapshot().isFloorChanged();
        }
        return altitudeSensor.isFloorChangePossible();
    }
}
