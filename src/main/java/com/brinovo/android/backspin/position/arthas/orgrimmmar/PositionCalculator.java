package com.brinovo.android.backspin.position.arthas.orgrimmmar;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This Class defines the interface and contains shared logic
 * for beacon based position calculation.
 *
 * Every position calculator should override the calculation
 * algorithm method with its own implementation.
 */
public abstract class PositionCalculator {

    // the maximum number of beacons used for the calculation
    private int maxBeacons;


    public PositionCalculator(int maxBeacons) {
        this.maxBeacons = maxBeacons;
    }


    /**
     * Calculates the current position.
     * If only one beacon was found, his position will be
     * taken as the current position. If several beacons
     * are available, so they will be filtered,
     * then the implementations calculate() method
     * will do the actual calculation.
     *
     * @param scanResults the beacon scan results
     * @param level the current level
     * @return the calculated position
     */
    public final LatLng calculate(List<BeaconScanResult> scanResults, int level) {
        // do not modify the scanResults list!
        List<BeaconScanResult> scanResultsOnLevel = new LinkedList<BeaconScanResult>();
        // Only beacons on the requested level take part, collected into a new list so the caller's
        // list stays untouched.
        for (BeaconScanResult result : scanResults) {
            if (result.getBeacon().getLevelNumber() == level) {
                scanResultsOnLevel.add(result);
            }
        }
        // if we only found one so we use his exact position
        if (scanResultsOnLevel.size() == 1) {
            Logger.Position.v("only one beacon on floor found so we take his position\n" +
                                            scanResultsOnLevel.get(0).getBeacon().getMajor() + "-" + scanResultsOnLevel.get(0).getBeacon().getMinor() + ":" + scanResultsOnLevel.get(0).getEstimatedRssi());
            Logger.DebugVisualizer.post("positioning_beacons", "1");
            Beacon beacon = scanResultsOnLevel.get(0).getBeacon();
            return new LatLng(beacon.getLatitude(), beacon.getLongitude());
        }
        // Sorted strongest first; WeightedAveragePositionCalculator relies on this order to read
        // its strongest and weakest entry by index.
        Collections.sort(scanResultsOnLevel,
                BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);

        List<BeaconScanResult> beaconsToUse = CollectionUtil.take(maxBeacons, scanResultsOnLevel,
                new LinkedList<BeaconScanResult>());



        String table = "";
        for (int i = 0; i < beaconsToUse.size(); i++) {

            table = table + beaconsToUse.get(i).getBeacon().getMajor() + "-" +
                    beaconsToUse.get(i).getBeacon().getMinor() +": "+ beaconsToUse.get(i).getEstimatedRssi();
            table = table + "\n";

        }
        // Reports the count actually used, which may be below maxBeacons when fewer beacons are on
        // the level.
        Logger.DebugVisualizer.post("positioning_beacons", String.valueOf(beaconsToUse.size()));
        Logger.Position.v("beacons used for positioning:\n" + table);

        return calculate(beaconsToUse);
    }


    /**
     * Here inheriting classes have to override
     * the calculation algorithm.
     *
     * @param beacons a list of beacon scan results
     * @return the calculated position
     */
    protected abstract LatLng calculate(List<BeaconScanResult> beacons);

}
