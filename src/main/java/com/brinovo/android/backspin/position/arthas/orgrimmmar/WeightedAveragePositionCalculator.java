package com.brinovo.android.backspin.position.arthas.orgrimmmar;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

/**
 * This calculator takes a list of BeaconScanResults and calculates their weighted average position.
 */
public final class WeightedAveragePositionCalculator extends PositionCalculator {

    public WeightedAveragePositionCalculator(int maxBeacons) {
        super(maxBeacons);
    }


    @Override
    protected final LatLng calculate(List<BeaconScanResult> beacons) {
        Logger.Position.d("calculating position with weighted average");

        // Input arrives sorted by estimated RSSI descending, so index 0 holds the strongest and
        // the last index the weakest signal. Example: -60 and -90 give a factor of 2.5, weighting
        // the strongest 1.5 and the weakest 1.0.
        double minRssi = beacons.get(0).getEstimatedRssi();
        double maxRssi = beacons.get(beacons.size() - 1).getEstimatedRssi();
        // Normalize factor with 1.0 offset due to the
        // weight calculation.
        double normalizeFactor = 1.0 + maxRssi / minRssi;

        double lat = 0.0;
        double lng = 0.0;
        double sumWeights = 0.0;

        for (BeaconScanResult beaconScanResult : beacons) {
            // Calculate the weight based on the rssi.
            double weight = normalizeFactor - beaconScanResult.getEstimatedRssi() / minRssi;

            // Multiply latitude and longitude with the weight and
            // add the result to sum variables for latitude and longitude.
            lat += beaconScanResult.getBeacon().getLatitude() * weight;
            lng += beaconScanResult.getBeacon().getLongitude() * weight;

            sumWeights += weight;
        }

        // Divide the sums with the weight amount
        lat /= sumWeights;
        lng /= sumWeights;

        return new LatLng(lat, lng);
    }
}
