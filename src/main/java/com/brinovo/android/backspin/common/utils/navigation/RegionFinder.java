package com.brinovo.android.backspin.common.utils.navigation;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;

import java.util.LinkedList;
import java.util.List;

/**
 * Lookups never return a region from another level. A point outside every region on its level
 * still gets the nearest region by corner distance.
 */
public class RegionFinder {

    private List<Region> regions;


    public RegionFinder(List<Region> regions) {
        // Copied so that later changes to the caller's list do not change lookups.
        this.regions = new LinkedList<>(regions);
    }


    /**
     * Finds a region by IndoorLocation
     *
     * @param location A location containing latitude and longitude
     * @return Either a region containing or close to the location, or null in case no regions are registered at the location's level
     */
    public Region find(IndoorLocation location) {
        return find(location.getLatLng(), location.getLevel());
    }


    /**
     * Finds a region closest to a given point
     *
     * @param latLng LatLng point
     * @param level  Level number
     * @return Either a region close to the point or null in case no regions are registered at the given level
     */
    public Region find(LatLng latLng, int level) {

        Region regionContaining = null;
        // The first region in list order whose bounding box holds the point wins. List order
        // therefore decides between overlapping regions.
        for (Region r : regions) {
            if (!isOnLevel(r, level)) {
                continue;
            }
            if (latLng.isInBounds(r.getSouthWestLatitude(), r.getSouthWestLongitude(),
                    r.getNorthEastLatitude(), r.getNorthEastLongitude())) {
                regionContaining = r;
                break;
            }
        }
        if (regionContaining != null) {
            Logger.Navigation.v("found region (id=" + regionContaining.getId() + ") containing " + latLng + ";" + level);
            return regionContaining;
        }
        Region closestRegion = findClosestRegion(latLng, level);
        if (closestRegion != null) {
            Logger.Navigation.v("found region (id=" + closestRegion.getId() + ") close to " + latLng + ";" + level);
            return closestRegion;
        }
        Logger.Navigation.e("no region close to " + latLng + ";" + level + " found");
        return null;
    }


    /**
     * Only the south-west and north-east corners are measured, not the box edges. A region whose
     * nearer side has neither corner can lose to another. Strict comparison keeps the earlier
     * region on ties. Returns null when no region is on the level.
     */
    private Region findClosestRegion(LatLng latLng, int level) {

        Region closestRegion = null;
        double minDistance = Double.MAX_VALUE;

        for (Region r : regions) {
            if (isOnLevel(r, level)) {

                double distanceToSouthWest = latLng.distanceTo(r.getSouthWest());
                double distanceToNorthEast = latLng.distanceTo(r.getNorthEast());

                // distance to southWest corner
                if (distanceToSouthWest < minDistance) {
                    minDistance = distanceToSouthWest;
                    closestRegion = r;
                }

                // distance to northEast corner
                if (distanceToNorthEast < minDistance) {
                    minDistance = distanceToNorthEast;
                    closestRegion = r;
                }
            }
        }

        return closestRegion;
    }


    private static boolean isOnLevel(Region region, int levelNumber) {
        // Every region must have a level, or this throws.
        return region.getLevel().getLevelNumber() == levelNumber;
    }
}
