/*
 * Reduces one round of beacon scan results to a subset of them.
 */
package com.brinovo.android.backspin.position.arthas.lothar;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

public interface ScanFilter {

    List<BeaconScanResult> filter(List<BeaconScanResult> scans);
}
