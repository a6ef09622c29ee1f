package com.brinovo.android.backspin.position.arthas.orgrimmmar;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

/**
 * This calculator takes a list of BeaconScanResults and calculates their plain average position.
 */
public final class PlainAveragePositionCalculator extends PositionCalculator {

    public PlainAveragePositionCalculator(int maxBeacons) {
        super(maxBeacons);
    }


    /**
     * Unweighted mean of the beacon coordinates; signal strength plays no part.
     */
    @Override protected final LatLng calculate(List<BeaconScanResult> scanResults) {
        Logger.Position.v("calculating position with plain average");
        double averageLatitude = 0d;
        double averageLongitude = 0d;

        int count = 0;
        for (BeaconScanResult result : scanResults) {
            averageLatitude += result.getBeacon().getLatitude();
            averageLongitude += result.getBeacon().getLongitude();
            count++;
        }
        // An empty list has no average, so no position is returned.
        if (count == 0) {
            return null;
        }
        averageLatitude /= count;
        averageLongitude /= count;

        return new LatLng(averageLatitude, averageLongitude);
    }
}
