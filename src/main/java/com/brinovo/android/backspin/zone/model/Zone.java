package com.brinovo.android.backspin.zone.model;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;

import java.util.List;

/**
 * A polygon on one level. Zones with the same corners on the same level are equal.
 */
public class Zone {

    private List<LatLng> polygon;
    private int levelNumber;

    public Zone(List<LatLng> polygon, int levelNumber) {
        this.polygon = polygon;
        this.levelNumber = levelNumber;
    }

    /**
     * Ray casting on latitude and longitude: a location is inside when a ray from it crosses the
     * border an odd number of times.
     */
    public boolean contains(IndoorLocation location) {
        if (location.getLevel() != levelNumber) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.getLatitude() > lat) != (b.getLatitude() > lat)
                    && lng < (b.getLongitude() - a.getLongitude()) * (lat - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Zone)) return false;
        Zone zone = (Zone) o;
        return levelNumber == zone.levelNumber && polygon.equals(zone.polygon);
    }

    @Override
    public int hashCode() {
        int result = levelNumber;
        for (LatLng corner : polygon) {
            result = 31 * result + Double.hashCode(corner.getLatitude());
            result = 31 * result + Double.hashCode(corner.getLongitude());
        }
        return result;
    }

    @Override
    public String toString() {
        return "Zone{level " + levelNumber + ", " + polygon + "}";
    }
}
