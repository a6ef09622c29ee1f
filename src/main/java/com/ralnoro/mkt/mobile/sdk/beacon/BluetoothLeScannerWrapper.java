package com.ralnoro.mkt.mobile.sdk.beacon;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

/**
 * Wraps BluetoothLeScanner for use in the BeaconScan class.
 */
public class BluetoothLeScannerWrapper {
    /**
     * Pass-through for BeaconScanAPI21. stopScan must get the same callback object that was given
     * to startScan.
     */
    private BluetoothLeScanner scanner;

    public BluetoothLeScannerWrapper(BluetoothLeScanner btLeScanner) {
        this.scanner = btLeScanner;
    }

    /**
     * Wraps {@link android.bluetooth.le.BluetoothLeScanner#startScan(ScanCallback)}
     * @param callback Scan callback
     */
    public void startScan(ScanCallback callback) {
        scanner.startScan(callback);
    }

    /**
     * Wraps {@link android.bluetooth.le.BluetoothLeScanner#stopScan(ScanCallback)}
     * @param callback Scan callback
     */
    public void stopScan(ScanCallback callback) {
        scanner.stopScan(callback);
    }
}
