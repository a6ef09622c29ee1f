/*
 * Tests whether the straight segment between two LatLng points crosses any barrier, where each
 * barrier is a polyline of BarrierPoints. isBarrierInBetween does the real work for one barrier,
 * and the two list-level methods just run it over every barrier given to the constructor. Each
 * barrier's point list is turned into an array once and kept in pointsCache for later calls.
 */
package com.brinovo.android.backspin.common.utils.navigation;

import com.brinovo.android.backspin.common.model.navigation.Barrier;
import com.brinovo.android.backspin.common.model.navigation.BarrierPoint;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.MapUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BarrierDetector {

    private List<Barrier> barriers;
    /**
     * Keyed by Barrier through HashMap, so it relies on Barrier's equals and hashCode; an array is
     * built on a barrier's first check and reused, so later changes to that barrier's point list
     * are not seen.
     */
    private Map<Barrier, BarrierPoint[]> pointsCache;


    public BarrierDetector(List<Barrier> barriers) {
        this.barriers = barriers;
        pointsCache = new HashMap<>();
    }


    /**
     * Stops at the first barrier that crosses the segment; an empty barrier list gives false.
     */
    public boolean isAnyBarrierInBetween(LatLng latLng1, LatLng latLng2) {

        for (Barrier barrier : barriers) {
            if (isBarrierInBetween(barrier, latLng1, latLng2)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Unlike isAnyBarrierInBetween, this checks every barrier and keeps their list order; it
     * returns an empty list when none cross.
     */
    public List<Barrier> detectBarriersBetween(LatLng latLng1, LatLng latLng2) {

        List<Barrier> barriersBetween = new LinkedList<>();
        for (Barrier barrier : barriers) {
            if (isBarrierInBetween(barrier, latLng1, latLng2)) {
                barriersBetween.add(barrier);
            }
        }
        return barriersBetween;
    }


    public boolean isBarrierInBetween(Barrier barrier, LatLng latLng1, LatLng latLng2) {

        BarrierPoint[] barrierPoints = pointsCache.get(barrier);
        if (barrierPoints == null) {
            // converting list of barrier points to array
            barrierPoints = barrier.getBarrierPoints().toArray(new BarrierPoint[barrier.getBarrierPoints().size()]);

            // caching points
            pointsCache.put(barrier, barrierPoints);
        }

        BarrierPoint barrierPoint1;
        BarrierPoint barrierPoint2;
        LatLng latLng3, latLng4;

        // Starting at 1 pairs each point with the one before it, so n points give n-1 segments;
        // for points A, B and C the segments are A-B and B-C. A barrier with zero or one point has
        // no segments and never blocks.
        for (int i = 1; i < barrierPoints.length; i++) {
            barrierPoint1 = barrierPoints[i - 1];
            barrierPoint2 = barrierPoints[i];

            latLng3 = barrierPoint1.getLatLng();
            latLng4 = barrierPoint2.getLatLng();

            if (MapUtil.checkForLineIntersection(latLng1, latLng2, latLng3, latLng4)) {
                return true;
            }
        }

        return false;
    }
}
