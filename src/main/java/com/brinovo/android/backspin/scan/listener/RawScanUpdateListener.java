package com.brinovo.android.backspin.scan.listener;

import com.brinovo.android.backspin.scan.model.BeaconScanEntry;

import java.util.List;

/**
 * Receives the entries of every scan as the scanner delivered them.
 */
public interface RawScanUpdateListener {

    void onBeaconScan(List<BeaconScanEntry> scanEntries);
}
