/*
 * Scores how far the estimated RSSI of the strongest beacons on one floor strays from their latest
 * RSSI, measured as distance. Results from other floors are dropped, the rest are sorted by
 * estimated RSSI and cut to bestBeaconCount through CollectionUtil.take. For each one kept, the
 * distances that DistanceCalculator gives for the estimated and the latest RSSI are compared.
 */
package com.brinovo.android.backspin.position.arthas.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.scan.util.DistanceCalculator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class AccuracyCalculator {

    private int bestBeaconCount;

    public AccuracyCalculator(int bestBeaconCount) {
        this.bestBeaconCount = bestBeaconCount;
    }

    public double calculate(List<BeaconScanResult> scanResults, int floorNumber) {
        List<BeaconScanResult> floorScanResults = new LinkedList<BeaconScanResult>();
        for (BeaconScanResult scanResult : scanResults) {
            if (scanResult.getBeacon().getLevelNumber() == floorNumber) {
                floorScanResults.add(scanResult);
            }
        }
        Collections.sort(floorScanResults, BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);
        floorScanResults = CollectionUtil.take(this.bestBeaconCount, floorScanResults, new LinkedList<BeaconScanResult>());
        // The sum of absolute gaps is never negative and stays 0.0 when no beacon is on the floor.
        // The log shows it rounded to two places, but the unrounded sum is returned.
        double differenceSum = 0.0;
        for (BeaconScanResult floorScanResult : floorScanResults) {
            differenceSum += Math.abs(DistanceCalculator.calculate(floorScanResult.getTxPower(), floorScanResult.getEstimatedRssi())
                    - DistanceCalculator.calculate(floorScanResult.getTxPower(), floorScanResult.getLatestRssi()));
        }
        Logger.DebugVisualizer.post("accuracy", String.valueOf(DoubleUtil.round(differenceSum, 2)));
        return differenceSum;
    }
}
