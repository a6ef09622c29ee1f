/*
 * Keeps scans whose estimated RSSI is strictly above the strongest reading times factor, returning
 * them strongest first in a new list. Example: a strongest reading of -60 and a factor of 1.2 give
 * a threshold of -72.
 */
package com.brinovo.android.backspin.position.arthas.lothar;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class RelativeFilter implements ScanFilter {

    private double factor;

    public RelativeFilter(double factor) {
        this.factor = factor;
    }

    @Override
    public final List<BeaconScanResult> filter(List<BeaconScanResult> scans) {
        // Sorts the caller's list in place and needs a non-empty list for get(0).
        Collections.sort(scans, BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);
        double strongestSignal = scans.get(0).getEstimatedRssi();
        double threshold = strongestSignal * factor;

        LinkedList<BeaconScanResult> signalsAboveThreshold = new LinkedList<>();
        for (BeaconScanResult scan : scans) {
            if (scan.getEstimatedRssi() > threshold) {
                signalsAboveThreshold.add(scan);
            }
        }

        return signalsAboveThreshold;
    }
}
