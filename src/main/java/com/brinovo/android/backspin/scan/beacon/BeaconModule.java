/*
 * Keeps one BeaconScanData for each known beacon, per scan configuration, all built once in init()
 * from the given beacon list and the configuration ids that ScanModule reports, so ScanModule must
 * be initialized first. processNewScanEntries feeds each scanned entry into the matching data
 * object of every configuration and ignores unknown beacons. The getters then read that data, and
 * getCurrentBeaconScanResults converts only data that reports itself valid. One static instance
 * holds the state until destroy() clears it, and every instance method synchronizes on it.
 */
package com.brinovo.android.backspin.scan.beacon;

import android.content.Context;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.model.BeaconScanData;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller class for all scan result data.
 */
public class BeaconModule extends BaseModule {

    private static BeaconModule instance;

    /**
     * The outer key is the configuration id and the inner key is the beacon identifier; each
     * configuration owns separate BeaconScanData objects for the same beacon.
     */
    private Map<String, Map<String, BeaconScanData>> scanDataByConfig;

    public static void init(Context context, List<Beacon> beacons) {
        // A second init() fails until destroy() has cleared the instance.
        if (instance != null) {
            throw new AlreadyInitializedException("BeaconModule");
        }

        Logger.Scan.i("initializing beacon-controller\namount of known beacons: " + beacons.size());
        instance = new BeaconModule();
        instance.setContext(context);
        instance.initKnownBeacons(beacons);
    }

    public static BeaconModule getInstance() {
        return instance;
    }

    private BeaconModule() {
    }

    @Override
    public synchronized void destroy() {
        instance = null;
        scanDataByConfig = null;
        super.destroy();
    }

    private synchronized void initKnownBeacons(List<Beacon> beacons) {
        // init beacon map for each config
        scanDataByConfig = new HashMap<>();
        Set<String> configs = ScanModule.getInstance().getConfigs().keySet();
        Map<String, BeaconScanData> scanBeaconsMap;
        for (String config : configs) {
            scanBeaconsMap = new HashMap<>();
            scanDataByConfig.put(config, scanBeaconsMap);
            for (Beacon beacon : beacons) {
                // Beacons that share an identifier leave only the last one in the map.
                scanBeaconsMap.put(beacon.getBeaconIdentifier(), new BeaconScanData(beacon, config));
            }
        }
    }

    public synchronized void processNewScanEntries(List<BeaconScanEntry> scanEntries) {
        String configId;
        int scannedKnownBeacons = 0;
        // process the scan-entries for each configuration
        for (String config : ScanModule.getInstance().getConfigs().keySet()) {
            // update beacon scan data with result of this scan
            for (BeaconScanEntry entry : scanEntries) {
                configId = entry.getBeaconIdentifier();

                if (isKnownBeacon(config, configId)) {
                    // Counted once per configuration, so with two configurations and three known
                    // entries the log below reports 6 while the total stays 3.
                    scannedKnownBeacons++;
                    scanDataByConfig.get(config)
                            .get(configId)
                            .addNewScanEntry(entry);
                }
            }
        }

        Logger.Scan.i("scanned " + scannedKnownBeacons + " known beacons ("
                      + scanEntries.size() + " total)");
    }

    public synchronized boolean isKnownBeacon(String configId, String beaconId) {
        return scanDataByConfig.get(configId)
                               .containsKey(beaconId);
    }

    public synchronized BeaconScanData getCurrentBeaconScanData(String configId, String beaconId) {
        // Returns null for a beacon that was not in the list given to init().
        return scanDataByConfig.get(configId)
                               .get(beaconId);
    }

    public synchronized BeaconScanData getCurrentBeaconScanData(String beaconId) {
        // Shorthand for the configuration id "default", which the parameterless
        // getCurrentBeaconScanResults also uses.
        return getCurrentBeaconScanData("default", beaconId);
    }

    public synchronized List<BeaconScanResult> getCurrentBeaconScanResults(String configId) {
        List<BeaconScanResult> results = new LinkedList<>();
        BeaconScanData beaconScanData;
        for (Map.Entry<String, BeaconScanData> entry : scanDataByConfig.get(configId)
                                                                       .entrySet()) {
            beaconScanData = entry.getValue();
            // Only valid data is converted, and iteration follows HashMap order, so the order of
            // the results is not defined.
            if (beaconScanData.isValid()) {
                results.add(beaconScanData.toResult());
            }
        }
        return results;
    }

    public synchronized List<BeaconScanResult> getCurrentBeaconScanResults() {
        return getCurrentBeaconScanResults("default");
    }
}
