package com.ralnoro.mkt.mobile.sdk.beacon;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.ralnoro.mkt.mobile.sdk.domain.SimpleBeacon;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.List;

/**
 * API21 implementation of BeaconScan.
 */
public class BeaconScanAPI21 extends BeaconScan {
    private final String TAG = BeaconScanAPI21.class.getSimpleName();
    private BluetoothLeScannerWrapper scannerWrapper;
    /**
     * Kept in a field so stopScan passes the same callback instance that started the scan.
     */
    private ScanCallback callback = new ScanCallback() {
        /**
         * Callback for a Bluetooth Le Scan.  Adds beacons to the list as they are discovered.
         * @param callbackType Callback type
         * @param result The scan result from API
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            SLog.d(TAG, "Single scan results.");
            processScanResult(result);
        }

        /**
         * Callback for a Bluetooth Le Scan.  Adds beacons to the list as they are discovered.
         * @param results List of scan result from API
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            SLog.d(TAG, "Batch results: " + results.size());
            for (ScanResult result : results) {
                processScanResult(result);
            }
        }

        /**
         * Log error
         * @param errorCode Error code from scan
         */
        @Override
        public void onScanFailed(int errorCode) {
            SLog.e(TAG, "BTLE Scan failed: " + errorCode);
        }
    };

    /**
     * Constructor of BeaconScanAPI21
     *
     * @param beaconList Beacon list to listen too
     * @param fenceId Id of the fence
     * @param bluetoothLeScannerWrapper Wrapper for sacn API
     * @param listener Listener to call when beacon is in range.
     */
    public BeaconScanAPI21(List<SimpleBeacon> beaconList, String fenceId, BluetoothLeScannerWrapper bluetoothLeScannerWrapper, BeaconScanListener listener) {
        super(beaconList, fenceId, listener);
        scannerWrapper = bluetoothLeScannerWrapper;
    }

    /**
     * Start a LeScan call using the BluetoothLeScanner.
     * @return True if scan was started successfully.
     */
    @Override
    protected boolean startScan() {
        scannerWrapper.startScan(callback);
        // Always true. Start failures arrive later through onScanFailed, which only logs.
        return true;
    }

    /**
     * Stop the scan
     * @return True if scan was stopped successfully.
     */
    @Override
    protected boolean stopScan() {
        scannerWrapper.stopScan(callback);
        return true;
    }

    /**
     * Helper to process scan result.
     *
     * @param result Scan result to process.
     */
    private void processScanResult(ScanResult result) {
        if (result.getScanRecord() == null) {
            return;
        }
        // 76 is 0x4C, the key ADMfgSpecParser builds as 0x4C00. The platform strips the company ID
        // bytes, so data starts at the indicator bytes.
        byte[] data = result.getScanRecord().getManufacturerSpecificData(76); // Beacons seem to use 76 for the mfg data id
        if (data == null) {
            // No manufacturer data for this id, so not a beacon
            return;
        }
        // That is why AppleParser is used directly, not ADMfgSpecParser. It returns null or a
        // plain ADMfgSpec for non-beacon data.
        ADMfgSpecInnerDataParser dataParser = new AppleParser();
        ADMfgSpec adMfgSpec = dataParser.parse(data);
        if (adMfgSpec instanceof ADMfgSpecBeacon) {
            ADMfgSpecBeacon beaconAd = (ADMfgSpecBeacon) adMfgSpec;
            Beacon beacon = new Beacon(beaconAd.uuid, beaconAd.major, beaconAd.minor, (float) result.getRssi());
            beacons.add(beacon);
        }
    }
}
