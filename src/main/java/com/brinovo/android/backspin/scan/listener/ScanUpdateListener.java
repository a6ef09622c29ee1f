package com.brinovo.android.backspin.scan.listener;

import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.List;

/**
 * Receives the current results of one scan config after every scan.
 */
public interface ScanUpdateListener {

    void onScanUpdate(List<BeaconScanResult> scanResults);
}
