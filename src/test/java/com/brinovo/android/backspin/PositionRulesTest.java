package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.position.arthas.illidan.FloorSelector;
import com.brinovo.android.backspin.position.arthas.lothar.LogScaleFilter;
import com.brinovo.android.backspin.position.arthas.lothar.RelativeFilter;
import com.brinovo.android.backspin.position.arthas.thrall.KalmanFilter;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;
import com.brinovo.android.backspin.sensor.filter.AverageRingFilter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rules the position pipeline rests on: Kalman step, floor switching and the RSSI and ring filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PositionRulesTest {

    private static int minor;

    /** A beacon as the backend sends it. */
    private static Beacon beacon(int level) {
        return new Gson().fromJson("{\"uuid\":\"f7826da6-4fa2-4e98-8024-bc5b71e0893e\",\"major\":1,\"minor\":" + (++minor)
                + ",\"txPower\":-59,\"latitude\":50.05,\"longitude\":8.57,\"levelNumber\":" + level + "}", Beacon.class);
    }

    private static List<BeaconScanResult> scans(int level, int... rssis) {
        List<BeaconScanResult> results = new ArrayList<>();
        for (int rssi : rssis) {
            results.add(new BeaconScanResult(beacon(level), System.currentTimeMillis(), rssi, rssi, -59, 1.0, 1));
        }
        return results;
    }

    private static List<BeaconScanResult> round(List<BeaconScanResult> floor0, List<BeaconScanResult> floor1) {
        List<BeaconScanResult> all = new ArrayList<>(floor0);
        all.addAll(floor1);
        return all;
    }

    @Test
    public void kalmanStepMovesByGainAndTakesAccuracyAsAtLeastOneMeter() {
        LatLng start = new LatLng(50.0, 8.0);
        LatLng moved = new LatLng(50.001, 8.0);

        KalmanFilter filter = new KalmanFilter(1.7);
        assertEquals(50.0, filter.filter(start, 3).getLatitude(), 1e-12);
        // variance 9 halves to 4.5 on the first call; the next gain is 4.5 / (4.5 + 9) = 1/3 plus
        // the little the variance grows in the milliseconds between the calls
        double gain = (filter.filter(moved, 3).getLatitude() - 50.0) / 0.001;
        assertTrue("gain " + gain, gain > 0.33 && gain < 0.37);

        KalmanFilter precise = new KalmanFilter(1.7);
        precise.filter(start, 0.1);
        // an accuracy of 0.1 m counts as 1 m, so the estimate hardly moves (gain about 0.01, not 0.5)
        double preciseGain = (precise.filter(moved, 0.1).getLatitude() - 50.0) / 0.001;
        assertTrue("gain " + preciseGain, preciseGain < 0.05);
    }

    @Test
    public void floorSwitchNeedsFiveDecibelsMore() {
        FloorSelector selector = new FloorSelector();
        assertEquals(Integer.valueOf(0), selector.estimateFloor(round(scans(0, -60, -62, -64), scans(1, -70, -71, -72))));
        // floor 1 now scores -64 against -67: 3 dB are not enough to leave floor 0
        assertEquals(Integer.valueOf(0), selector.estimateFloor(round(scans(0, -66, -67, -68), scans(1, -63, -64, -65))));
        // -59 against -67 is
        assertEquals(Integer.valueOf(1), selector.estimateFloor(round(scans(0, -66, -67, -68), scans(1, -58, -59, -60))));
    }

    @Test
    public void aSingleStrongBeaconDoesNotOutvoteFloorsWithThreeBeacons() {
        // floors 0 and 1 score -71 and -76 over their three strongest beacons; floor 2 has only
        // one beacon, at -50, and takes no part while two floors have three or more
        List<BeaconScanResult> round = round(scans(0, -70, -71, -72), scans(1, -75, -76, -77));
        round.addAll(scans(2, -50));
        assertEquals(Integer.valueOf(0), new FloorSelector().estimateFloor(round));
    }

    @Test
    public void rssiFiltersKeepSignalsNearTheStrongest() {
        // sensible filter: above 1.1 times the strongest, -60 * 1.1 = -66 (not included)
        List<BeaconScanResult> kept = new RelativeFilter(1.1).filter(scans(0, -70, -60, -66, -65));
        assertEquals(2, kept.size());
        assertEquals(-60, kept.get(0).getEstimatedRssi());
        assertEquals(-65, kept.get(1).getEstimatedRssi());

        // ratio filter: a tenth of the strongest signal is 20 dB below it
        kept = new LogScaleFilter(0.1).filter(scans(0, -85, -60, -79, -80));
        assertEquals(2, kept.size());
        assertEquals(-79, kept.get(1).getEstimatedRssi());
    }

    @Test
    public void ringFilterAveragesAcrossTheWrapPoint() {
        float ring = (float) (2 * Math.PI);
        AverageRingFilter filter = new AverageRingFilter(8, ring);
        filter.addNewValue(0.1f);
        float mean = filter.addNewValue(ring - 0.1f);
        // the plain mean would be pi, the opposite direction
        assertTrue("mean " + mean, Math.min(mean, ring - mean) < 0.01);
    }
}
