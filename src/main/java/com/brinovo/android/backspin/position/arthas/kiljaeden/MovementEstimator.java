/*
 * Keeps a rolling eight-second window of positions and, when asked, estimates heading by comparing
 * the centroid of samples older than four seconds with the centroid of newer ones. Each call
 * records the position first, so calls with emitDebugLog false still feed the window but return
 * null. A direction is returned, and posted to the debug visualizer, only when the two centroids
 * are at least 2.4 apart.
 */
package com.brinovo.android.backspin.position.arthas.kiljaeden;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.DoubleUtil;
import com.brinovo.android.backspin.common.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

public final class MovementEstimator {

    private List<LocationSample> samples = new ArrayList<>();

    public final Double estimateDirection(LatLng currentLatLng, boolean emitDebugLog) {
        // Iterates over a copy so that entries can be removed from samples during the loop.
        List<LocationSample> oldSamples = new ArrayList<>(samples);
        for (LocationSample sample : oldSamples) {
            if (System.currentTimeMillis() - sample.getTimestamp() > 8000) {
                samples.remove(sample);
            }
        }

        samples.add(new LocationSample(currentLatLng, System.currentTimeMillis()));

        if (!emitDebugLog) {
            return null;
        }

        double firstCentroidLatitude = 0;
        double secondCentroidLatitude = 0;
        double firstCentroidLongitude = 0;
        double secondCentroidLongitude = 0;
        double firstCentroidCount = 0;
        double secondCentroidCount = 0;

        for (LocationSample sample : samples) {
            // Samples older than 4000 ms go to the first centroid and the rest to the second. With
            // no older sample, the first centroid divides zero by zero and gets NaN coordinates.
            if (sample.getTimestamp() < System.currentTimeMillis() - 4000) {
                firstCentroidCount++;
                firstCentroidLatitude += sample.getLatitude();
                firstCentroidLongitude += sample.getLongitude();
            } else {
                secondCentroidCount++;
                secondCentroidLatitude += sample.getLatitude();
                secondCentroidLongitude += sample.getLongitude();
            }
        }

        LatLng oldestCentroid = new LatLng(firstCentroidLatitude / firstCentroidCount, firstCentroidLongitude / firstCentroidCount);
        LatLng latestCentroid = new LatLng(secondCentroidLatitude / secondCentroidCount, secondCentroidLongitude / secondCentroidCount);
        double distance = MapUtil.distanceBetweenLatLng(oldestCentroid, latestCentroid);
        Logger.DebugVisualizer.post("movement_speed", String.valueOf(DoubleUtil.round(distance, 2)));

        if (distance >= 2.4) {
            double direction = MapUtil.getBearingBetweenLatLng(oldestCentroid, latestCentroid);
            // Negative bearings are wrapped into 0 to 360, so -90 becomes 270.
            if (direction < 0) {
                direction += 360;
            }
            Logger.DebugVisualizer.post("movement_direction", String.valueOf(DoubleUtil.round(direction, 2)));
            return direction;
        }

        Logger.DebugVisualizer.post("movement_direction", "none");
        return null;
    }
}
