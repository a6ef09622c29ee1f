package com.brinovo.android.backspin.position.arthas.muradin;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.navigation.Barrier;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.utils.navigation.BarrierDetector;
import com.brinovo.android.backspin.common.utils.navigation.RegionFinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the position back at region barriers until repeated crossings show a barrier has really
 * been passed.
 */
public final class BarrierFilter {

    private RegionFinder             regionFinder;
    private Region                   lastRegion;
    private IndoorLocation           lastLocation;
    private Map<Barrier, Integer>    barrierCounters;
    private int                      sameLevelCount;


    public BarrierFilter() {
        regionFinder = new RegionFinder(DatabaseModule.getInstance().getAll(Region.class));
        barrierCounters = new HashMap<Barrier, Integer>();
        sameLevelCount = 0;
    }


    public final LatLng filter(LatLng position, int level) {
        Region region = regionFinder.find(position, level);
        // Positions outside every region pass through and leave the stored history unchanged.
        if (region == null) {
            // out of region, so no filter will be applied
            return position;
        }

        // Counters only make sense against a previous position on the same level, so a level
        // change starts over.
        if (lastLocation == null || lastLocation.getLevel() != level) {
            // this is our first position assessment or we've changed levels so:
            // clear the barrier map and continue with that position
            sameLevelCount = 0;
            barrierCounters.clear();
        } else {
            // we're still on the same level so we pile barriers and decide
            // if we'll block the calculated position of go through with it
            sameLevelCount++;
            BarrierDetector detector = new BarrierDetector(getBarriersFor(region));
            List<Barrier> crossedBarriers = detector.detectBarriersBetween(position,
                    lastLocation.getLatLng());
            Logger.Position.d("detected " + crossedBarriers.size() + " barriers between the old and the new position");
            // Counters must be updated before isBreached, which unboxes the count of each crossed
            // barrier; this update puts every crossed barrier in the map.
            updateBarrierCounters(crossedBarriers);
            if (crossedBarriers.size() > 0) {
                if (isBreached(crossedBarriers)) {
                    // one or more barriers have been breached, so we will continue that position
                    Logger.Position.d("barrier(s) breached - latest position will be accepted");
                } else {
                    // no barrier has been breached, so we block the calculated position
                    // by keeping our previous position
                    Logger.Position.d("barrier(s) not breached - latest position will be blocked");
                    // A blocked position is replaced by the previous one, which then stays the
                    // reference.
                    position = lastLocation.getLatLng();
                }
            }
        }

        lastLocation = new IndoorLocation(position, level);
        // lastRegion is set together with lastLocation, so getBarriersFor can read it whenever a
        // same-level previous position exists.
        lastRegion = region;
        return lastLocation.getLatLng();
    }


    /**
     * Every crossed barrier must exceed its required count. Example: after 10 same-level updates
     * the threshold is 40; strength 50 then requires more than 20, so a counter of at least 25.
     */
    private boolean isBreached(List<Barrier> barriers) {
        float threshold = 4.0f * sameLevelCount;
        if (threshold > 100) {
            threshold = 100;
        }

        for (Barrier b : barriers) {
            Integer barrierCounter = barrierCounters.get(b);
            float counterRequired = threshold * (b.getStrength() / 100f);

            Logger.Position.v("barrier " + b.getId() + ": " + barrierCounter + "/" + (int)
                    counterRequired);

            if (barrierCounter <= counterRequired) {
                return false;
            }
        }
        return true;
    }


    private void updateBarrierCounters(List<Barrier> barriers) {
        for (Barrier b : barriers) {
            changeCounter(b, 5);
        }

        // decrement the counters of all other barriers currently in the map
        Iterator<Barrier> iterator = new HashSet<Barrier>(barrierCounters.keySet()).iterator();
        while (iterator.hasNext()) {
            Barrier barrier = iterator.next();
            if (!barriers.contains(barrier)) {
                changeCounter(barrier, -10);
            }
        }

        if (barrierCounters.size() > 0) {
            Logger.Position.v("updated barrier counters - " + barrierCounters.size() + " still in map");
        }
    }

    /**
     * Stored counts stay within 1..100; reaching zero or below drops the barrier from the map.
     */
    private void changeCounter(Barrier barrier, int change) {
        Integer count = barrierCounters.get(barrier);
        if (count == null) {
            count = 0;
        }
        count += change;
        if (count > 100) {
            count = 100;
        }
        if (count <= 0) {
            barrierCounters.remove(barrier);
        } else {
            barrierCounters.put(barrier, count);
        }

        Logger.Position.v("changed barrier " + barrier.getId() + " counter to " + count);
    }


    private List<Barrier> getBarriersFor(Region region) {
        List<Barrier> barriers = new LinkedList<Barrier>();

        // add all barriers from the current region
        barriers.addAll(region.getBarriers());

        // if we are still in the same region dont add the barriers again
        if (!region.equals(lastRegion)) {
            // After a region change the previous region's barriers are checked too, since the path
            // between both positions may cross them.
            barriers.addAll(lastRegion.getBarriers());
        }

        // now make sure to remove all barriers with a strength of 0 or less
        List<Barrier> filtered = new LinkedList<Barrier>();
        for (Barrier b : barriers) {
            if (b.getStrength() > 0) {
                filtered.add(b);
            }
        }

        return filtered;
    }
}
