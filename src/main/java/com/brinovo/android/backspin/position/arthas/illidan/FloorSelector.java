/*
 * Picks the most likely floor from one round of beacon scans by grouping the scans by level
 * number, sorting each group strongest first and scoring each floor. Floors with at least three
 * scans compete on the average of their three strongest readings. When no floor has three scans,
 * the floor of the strongest accepted single scan wins. Apart from the case of a single three-scan
 * floor, candidates pass isFloorAccepted, which uses lastFloor and lastEstimateTime from the
 * previous call to damp flips between floors on close scores.
 */
package com.brinovo.android.backspin.position.arthas.illidan;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FloorSelector {

    private Integer lastFloor;
    private long lastEstimateTime;

    public final Integer estimateFloor(List<BeaconScanResult> scans) {
        // Each group is created on its floor's first scan, so every list holds at least one entry,
        // which collectFloorScores relies on for get(0).
        Map<Integer, List<BeaconScanResult>> scansByFloor = new HashMap<>();
        for (BeaconScanResult scan : scans) {
            List<BeaconScanResult> floorScans = scansByFloor.get(scan.getBeacon().getLevelNumber());
            if (floorScans == null) {
                floorScans = new LinkedList<>();
                scansByFloor.put(scan.getBeacon().getLevelNumber(), floorScans);
            }
            floorScans.add(scan);
        }

        sortScansByRssi(scansByFloor);
        List<Integer> floorsWithThreeOrMoreBeacons = new LinkedList<>();
        // Also fills floorsWithThreeOrMoreBeacons as it builds the scores.
        Map<Integer, Double> scoreByFloor = collectFloorScores(scansByFloor, floorsWithThreeOrMoreBeacons);

        Logger.Position.v("there are " + floorsWithThreeOrMoreBeacons.size() + " floors with 3 or more beacons");
        Integer floor =
                floorsWithThreeOrMoreBeacons.size() > 0
                        ? pickBestFloor(scansByFloor, floorsWithThreeOrMoreBeacons, scoreByFloor)
                        : pickStrongestFloor(scansByFloor, scoreByFloor);

        // These are set only after picking, so isFloorAccepted compared against the previous
        // call's floor. A null result clears lastFloor and turns off the margin check next round.
        lastFloor = floor;
        lastEstimateTime = System.currentTimeMillis();
        return floor;
    }

    private static void sortScansByRssi(Map<Integer, List<BeaconScanResult>> scansByFloor) {
        for (List<BeaconScanResult> floorScans : scansByFloor.values())
            Collections.sort(floorScans, BeaconScanResult.ESTIMATED_RSSI_COMPARATOR_DESCENDING);
    }

    private Integer pickBestFloor(Map<Integer, List<BeaconScanResult>> scansByFloor,
                                  List<Integer> floorsWithThreeOrMoreBeacons,
                                  Map<Integer, Double> scoreByFloor) {
        Integer winningFloor;
        // A lone floor with three or more scans wins outright, with no acceptance check even
        // against a recent last floor.
        if (floorsWithThreeOrMoreBeacons.size() == 1) {
            Logger.Position.v("only one floor with 3 or more beacons was found");
            winningFloor = floorsWithThreeOrMoreBeacons.get(0);
        } else {
            String scoreString = "";
            for (Map.Entry<Integer, Double> mapItem : scoreByFloor.entrySet())
                scoreString += "floor " + mapItem.getKey() + ": " + mapItem.getValue() + "\n";
            Logger.Position.v(scoreString);
            winningFloor = null;
            double highestScore = -Double.MAX_VALUE;
            for (Map.Entry<Integer, Double> entry : scoreByFloor.entrySet()) {
                // Only floors with three or more scans can win here. A tie keeps whichever entry
                // HashMap iterates first, and if every candidate is rejected the result is null.
                if (floorsWithThreeOrMoreBeacons.contains(entry.getKey()) && entry.getValue() > highestScore
                        && isFloorAccepted(entry.getKey(), scansByFloor, scoreByFloor)) {
                    highestScore = entry.getValue();
                    winningFloor = entry.getKey();
                }
            }
        }
        return winningFloor;
    }

    private Integer pickStrongestFloor(Map<Integer, List<BeaconScanResult>> scansByFloor,
                                       Map<Integer, Double> scoreByFloor) {
        Integer mostProbableFloor = null;
        Double strongestRssi = -Double.MAX_VALUE;
        String scoreString = "";
        for (Map.Entry<Integer, Double> mapItem : scoreByFloor.entrySet()) {
            scoreString += "floor " + mapItem.getKey() + ": " + mapItem.getValue() + "\n";
        }
        Logger.Position.v(scoreString);

        // Walks every scan on every floor. A scan stronger than the best so far is skipped when
        // its floor fails acceptance, so a weaker scan on an accepted floor can still win. Empty
        // input, or no accepted floor, gives null.
        for (Map.Entry<Integer, List<BeaconScanResult>> floorEntry : scansByFloor.entrySet()) {
            for (BeaconScanResult scan : floorEntry.getValue()) {
                if (scan.getEstimatedRssi() > strongestRssi) {
                    if (!isFloorAccepted(floorEntry.getKey(), scansByFloor, scoreByFloor)) continue;
                    strongestRssi = (double) scan.getEstimatedRssi();
                    mostProbableFloor = floorEntry.getKey();
                }
            }
        }
        return mostProbableFloor;
    }

    private static Map<Integer, Double> collectFloorScores(Map<Integer, List<BeaconScanResult>> scansByFloor,
                                                           List<Integer> accumulator) {
        Map<Integer, Double> scoreByFloor = new HashMap<>();
        for (Integer floorNumber : scansByFloor.keySet()) {
            // Example: a floor read at -60, -65, -70 and -90 scores the average of its first three
            // sorted entries, -60, -65 and -70.
            if (scansByFloor.get(floorNumber).size() >= 3) {
                accumulator.add(floorNumber);
                scoreByFloor.put(
                        floorNumber,
                        CollectionUtil.average(scansByFloor.get(floorNumber).get(0).getEstimatedRssi(),
                                               scansByFloor.get(floorNumber).get(1).getEstimatedRssi(),
                                               scansByFloor.get(floorNumber).get(2).getEstimatedRssi())
                );
            } else {
                // A floor with one or two scans scores its strongest reading alone.
                scoreByFloor.put(floorNumber, (double) scansByFloor.get(floorNumber).get(0).getEstimatedRssi());
            }
        }
        return scoreByFloor;
    }

    // A recent switch away from the last floor needs a score difference of at least 5.
    private boolean isFloorAccepted(Integer floorCandidate,
                                    Map<Integer, List<BeaconScanResult>> scansByFloor,
                                    Map<Integer, Double> scoreByFloor) {
        boolean isAccepted = true;
        // The margin is waived when lastFloor is absent from this round, when the candidate has
        // three or more scans but lastFloor has fewer, or when more than 4000 has passed since the
        // last estimate. Example: lastFloor at -70 and a candidate at -67 differ by 3 and the
        // candidate is rejected; a candidate at -64 differs by 6 and is accepted.
        if (lastFloor != null && !lastFloor.equals(floorCandidate) && scoreByFloor.containsKey(lastFloor)
                && !(scansByFloor.get(floorCandidate).size() >= 3 && scansByFloor.get(lastFloor).size() < 3)
                && DateUtil.getTimeSpanBetweenTimestampAndNow(lastEstimateTime) <= 4000) {
            isAccepted = Math.abs(scoreByFloor.get(floorCandidate) - scoreByFloor.get(lastFloor)) >= 5;
        }
        return isAccepted;
    }
}
