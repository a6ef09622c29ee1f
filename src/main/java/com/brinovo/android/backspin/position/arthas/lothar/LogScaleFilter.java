/*
 * Keeps scans within a margin of the strongest one, the margin being 20·log10(factor) rounded to a
 * whole number. Example: factor 0.5 gives -6, so with a strongest reading of -55 only scans above
 * -61 survive.
 */
package com.brinovo.android.backspin.position.arthas.lothar;

import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class LogScaleFilter implements ScanFilter {

    private double factor;
    private double offset;

    public LogScaleFilter(double factor) {
        this.factor = factor;
        this.offset = (int) DoubleUtil.round(20 * Math.log10(factor), 0);
    }

    @Override
    public final List<BeaconScanResult> filter(List<BeaconScanResult> scans) {
        // Sorts the caller's list in place, strongest first, and needs at least one scan for
        // get(0).
        Collections.sort(scans, BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);
        double strongestSignal = scans.get(0).getEstimatedRssi();
        double threshold = strongestSignal + offset;

        LinkedList<BeaconScanResult> signalsAboveThreshold = new LinkedList<>();
        for (BeaconScanResult scan : scans) {
            if (scan.getEstimatedRssi() > threshold) {
                signalsAboveThreshold.add(scan);
            }
        }

        return signalsAboveThreshold;
    }
}
