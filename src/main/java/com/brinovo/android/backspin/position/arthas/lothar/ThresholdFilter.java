/*
 * Keeps scans whose estimated RSSI is strictly above a fixed threshold, in input order, in a new
 * list that leaves the input untouched. With a threshold of -80, a scan at -80 is dropped and one
 * at -79 is kept.
 */
package com.brinovo.android.backspin.position.arthas.lothar;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.LinkedList;
import java.util.List;

public final class ThresholdFilter implements ScanFilter {

    private int threshold;

    public ThresholdFilter(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public final List<BeaconScanResult> filter(List<BeaconScanResult> scans) {
        LinkedList<BeaconScanResult> signalsAboveThreshold = new LinkedList<>();
        for (BeaconScanResult scan : scans)
            if (scan.getEstimatedRssi() > threshold)
                signalsAboveThreshold.add(scan);

        return signalsAboveThreshold;
    }
}
