package com.brinovo.android.backspin.common.utils.android;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth state of the device.
 */
public class BluetoothUtil {

    /**
     * Whether the device has a Bluetooth adapter.
     */
    public static boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}
