package com.ralnoro.mkt.mobile.sdk.beacon;

import android.bluetooth.BluetoothAdapter;

/**
 * Wraps BluetoothAdapter for use in the BeaconScan class.
 */
public class BluetoothAdapterWrapper {
    /**
     * BeaconScanAPI19 reaches the adapter only through this class, and every call is passed
     * through unchanged. A null adapter fails on first use.
     */
    private BluetoothAdapter adapter = null;

    public BluetoothAdapterWrapper(BluetoothAdapter bluetoothAdapter) {
        this.adapter = bluetoothAdapter;
    }

    /**
     * Wraps {@link android.bluetooth.BluetoothAdapter#startLeScan(BluetoothAdapter.LeScanCallback)}
     * @param callback LeScanCallback
     * @return True if the scan was started
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return adapter.startLeScan(callback);
    }

    /**
     * Wraps {@link android.bluetooth.BluetoothAdapter#stopLeScan(BluetoothAdapter.LeScanCallback)}
     * @param callback LeScanCallback
     */
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        adapter.stopLeScan(callback);
    }
}
