/*
 * Fakes beacon scans along a path of indoor locations. The constructor interpolates points between
 * each pair of consecutive locations and precomputes, for every point, a snapshot of entries from
 * known beacons nearby. Their RSSI comes from distance, scaled by floor difference, plus a random
 * error, so the randomness is fixed at construction. Each inject call advances to the next
 * snapshot and refreshes its timestamps. Once all snapshots are used, inject notifies the listener
 * and getCurrentSnapshot returns null.
 */
package com.brinovo.android.backspin.api.fingerprint;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.common.utils.MapUtil;
import com.brinovo.android.backspin.scan.listener.ScanEntryFaker;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BeaconScanSimulator implements ScanEntryFaker
{
    /**
     * The random RSSI error is uniform between -15 and +11.
     */
    protected static final double ALLOWED_RSSI_DEVIATION_TOP = 11;
    protected static final double ALLOWED_RSSI_DEVIATION_BOTTOM = 15;
    /**
     * Each floor of difference multiplies distances by 3, making cross-floor beacons weaker and
     * cross-floor segments denser in points.
     */
    protected static final double SIMULATION_LEVEL_HEIGHT = 3;
    protected static final double TX_POWER = -65;
    protected int mStateCounter;
    protected Random mRandom = new Random();
    protected List<Beacon> mKnownBeacons;
    protected List<ScanSnapshot> mSnapshots;
    protected ScanSnapshot mCurrentSnapshot;
    protected List<IndoorLocation> mSimulatedLocations;
    protected OnSimulationFinishedListener mSimulationFinishedListener;

    public BeaconScanSimulator(List<Beacon> knownBeacons, List<IndoorLocation> simulatedLocations, OnSimulationFinishedListener listener){
        mKnownBeacons = knownBeacons;
        mSnapshots = new ArrayList<>();
        mSimulatedLocations = simulatedLocations;
        mSimulationFinishedListener = listener;

        // Fewer than two locations give no snapshots, so the first inject already finishes the
        // simulation.
        List<IndoorLocation> locations = calculateContinuousIntermediateLocations(simulatedLocations);
        for (IndoorLocation location : locations) {
            List<BeaconScanEntry> entries = beaconsForPosition(location);
            ScanSnapshot snapshot = new ScanSnapshot(entries, true, false, 0);
            mSnapshots.add(snapshot);
        }
    }

    @Override
    public void inject(List<BeaconScanEntry> normalScan) {
        // The finished listener fires on every inject past the end, not just once.
        if(mSnapshots.size() <= mStateCounter)
        {
            if(mSimulationFinishedListener != null)
            {
                mSimulationFinishedListener.onSimulationFinished();
            }
            mCurrentSnapshot = null;
            return;
        }

        // Snapshots are replayed as stored, so their entries get a current timestamp each time
        // they are handed out.
        mCurrentSnapshot = mSnapshots.get(mStateCounter++);

        for(BeaconScanEntry entry:mCurrentSnapshot.getScanEntries())
        {
            entry.setTimestamp(System.currentTimeMillis());
        }
    }

    @Override
    public ScanSnapshot getCurrentSnapshot() {
        return mCurrentSnapshot;
    }

    protected List<IndoorLocation> calculateContinuousIntermediateLocations(List<IndoorLocation> locations){
        List<IndoorLocation> result = new ArrayList<>();
        if(locations.size() > 1){
            for(int i=0; i<locations.size()-1; i++){
                IndoorLocation start = locations.get(i);
                IndoorLocation end = locations.get(i+1);
                // The point count is max(2, ceil(levelK * distance / 2)). A distance of 10 on one
                // level gives 5 points, and with a one-floor change gives 15. Both endpoints are
                // included, so each inner location appears twice, as the end of one segment and
                // the start of the next.
                double maxSteps = start.getDistanceTo(end);
                double levelK = Math.max(1, SIMULATION_LEVEL_HEIGHT * Math.abs(start.getLevel()-end.getLevel()));
                double stepsIncrements = Math.max(2, Math.ceil(levelK * maxSteps / 2));
                for (int j=0;j<stepsIncrements;j++){
                    // weights run from the start point (j = 0) to the end point (last j)
                    double percentageStart = (stepsIncrements - 1 - j) / (stepsIncrements - 1);
                    double percentageEnd = j / (stepsIncrements - 1);
                    double latitude = percentageStart * start.getLatitude() + percentageEnd * end.getLatitude();
                    double longitude = percentageStart * start.getLongitude() + percentageEnd * end.getLongitude();
                    // The level switches past the midpoint. With 5 points, percentageStart runs 1,
                    // 0.75, 0.5, 0.25, 0, so the first two points take the start level and the
                    // rest take the end level.
                    int level = percentageStart > 0.5 ? start.getLevel() : end.getLevel();
                    result.add(new IndoorLocation(new LatLng(latitude, longitude), level));
                }
            }
        }
        return result;
    }

    protected List<BeaconScanEntry> beaconsForPosition(IndoorLocation location)
    {
        List<BeaconScanEntry> entries = new ArrayList<>();
        for(Beacon mock:mKnownBeacons)
        {
            LatLng mockPosition = new LatLng(mock.getLatitude(), mock.getLongitude());
            // Beacons 75 or more away horizontally are skipped. The -110 floor below also drops
            // the Integer.MIN_VALUE that simulatedRssiForBeacon returns for distant beacons.
            if(location.getLatLng().distanceTo(mockPosition) < 75.0)
            {
                int mockedRssi = simulatedRssiForBeacon(mock, location);
                if(mockedRssi >= -110)
                {
                    // Every simulated entry carries the same fixed first four fields, and only the
                    // RSSI and beacon identifiers vary.
                    entries.add(new BeaconScanEntry(
                            64255,
                            "brinovo",
                            "brinovo",
                            (int) TX_POWER,
                            mockedRssi,
                            System.currentTimeMillis(),
                            mock.getUuid(),
                            mock.getMajor(),
                            mock.getMinor()
                    ));
                }
            }
        }
        return entries;
    }

    protected int simulatedRssiForBeacon(Beacon mBeaconDummy, IndoorLocation inputPosition)
    {
        int level = inputPosition.getLevel();
        LatLng position = new LatLng(mBeaconDummy.getLatitude(), mBeaconDummy.getLongitude());
        double distance = position.distanceTo(inputPosition.getLatLng());
        // A beacon 20 away on another floor counts as 60 away. One 40 away on another floor counts
        // as 120, hits the cutoff below and is dropped.
        double effectiveDistance = distance * Math.max(1, SIMULATION_LEVEL_HEIGHT * Math.abs(mBeaconDummy.getLevelNumber() - level));

        if(effectiveDistance >= 100)
        {
            return Integer.MIN_VALUE;
        }

        // nextDouble() in [0, 1) is scaled to [-15, 11): a draw of 0.5 gives 0.5 * 26 - 15 = -2.
        double error = mRandom.nextDouble() * (ALLOWED_RSSI_DEVIATION_BOTTOM + ALLOWED_RSSI_DEVIATION_TOP) - ALLOWED_RSSI_DEVIATION_BOTTOM;
        double simulatedRssi = rssiForDistance(effectiveDistance);
        // A NaN from the distance model falls back to the transmit power of -65 before the error
        // is added and the sum rounded to an integer.
        double correctedRssi = Double.isNaN(simulatedRssi) ? TX_POWER : simulatedRssi;
        correctedRssi += Double.isNaN(error) ? 0 : error;
        return (int) DoubleUtil.round(correctedRssi, 0);
    }

    protected double rssiForDistance(double distance)
    {
        return MapUtil.rssiForDistance(distance, TX_POWER);
    }

    public interface OnSimulationFinishedListener
    {
        void onSimulationFinished();
    }
}
