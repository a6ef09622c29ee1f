package com.ralnoro.mkt.mobile.sdk.beacon;

import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;

import java.util.List;

/**
 * Always builds the BluetoothAdapter-based BeaconScanAPI19. BeaconScanAPI21 is never returned from
 * here.
 */
public class BeaconScanFactory {

    /**
     * Return a BeaconScan object using a BluetoothAdapter Wrapper
     * @param beaconList Beacon list to listen too
     * @param fenceId Id of the fence
     * @param adapterWrapper Wrapper for BluetoothAdapter
     * @param listener Listener to call when beacon is in range.
     * @return BeaconScan object.
     */
    public static BeaconScan newBeaconScan(List<SimpleBeacon> beaconList, String fenceId,
                                           BluetoothAdapterWrapper adapterWrapper, BeaconScanListener listener) {
        return new BeaconScanAPI19(beaconList, fenceId, adapterWrapper, listener);
    }
}
