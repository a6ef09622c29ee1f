package com.ralnoro.mkt.mobile.sdk.beacon;

/**
 * Told of each registered beacon that comes into range during a scan.
 */
public interface BeaconScanListener {

    void newBeaconInRange(String region, Beacon beacon);
}
