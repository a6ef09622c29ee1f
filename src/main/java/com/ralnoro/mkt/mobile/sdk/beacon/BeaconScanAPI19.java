package com.ralnoro.mkt.mobile.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.List;

/**
 * API19 implementation of BeaconScan.
 */
public class BeaconScanAPI19 extends BeaconScan implements BluetoothAdapter.LeScanCallback {
    private final String TAG = BeaconScanAPI19.class.getSimpleName();
    private BluetoothAdapterWrapper adapterWrapper;

    /**
     * Package-private, so it is created through BeaconScanFactory.
     */
    BeaconScanAPI19(List<SimpleBeacon> beaconList, String fenceId, BluetoothAdapterWrapper bluetoothAdapterWrapper, BeaconScanListener listener) {
        super(beaconList, fenceId, listener);
        adapterWrapper = bluetoothAdapterWrapper;
    }

    /**
     * Start a LeScan call using the BluetoothAdapter.
     * @return True if scan was started successfully.
     */
    @Override
    protected boolean startScan() {
        // The same instance is passed to stopLeScan so that this scan is the one stopped.
        return adapterWrapper.startLeScan(this);
    }

    /**
     * Stop a LeScan call using the BluetoothAdapter.
     * @return True if scan was stopped successfully.
     */
    @Override
    protected boolean stopScan() {
        // Always true, because the wrapper's stop returns no result.
        adapterWrapper.stopLeScan(this);
        return true;
    }

    /**
     * Handle scan results.
     * @param device the Bluetooth Device
     * @param rssi The RSSI value for the Bluetooth Device
     * @param scanRecord The scan record from directly from the API
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // If anything throws an exception here, just eat it as we can't do anything about it.
        try {
            // Parses the whole raw advertisement, including structure headers, unlike the API21
            // path.
            List<ADStructure> records = parser.parse(scanRecord);
            for (ADStructure as : records) {
                if (as instanceof ADMfgSpecBeacon) {
                    ADMfgSpecBeacon beaconAd = (ADMfgSpecBeacon) as;
                    Beacon beacon = new Beacon(beaconAd.uuid, beaconAd.major, beaconAd.minor, (float) rssi);
                    beacons.add(beacon);
                    // Only the first beacon in one advertisement is recorded.
                    break;
                }
            }
        } catch (Exception e) {
            SLog.d(TAG, "Unexpected exception while parsing LE bluetooth data: " + e.getLocalizedMessage(), e);
        }
    }
}
