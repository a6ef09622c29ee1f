/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

/**
 * The beacons to range: those whose first three identifiers equal the given ones; a null
 * identifier matches any value. Regions are equal when their unique ids are.
 */
public class Region {

    private final String uniqueId;
    private final Identifier[] identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = new Identifier[]{id1, id2, id3};
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean matchesBeacon(Beacon beacon) {
        Identifier[] beaconIds = {beacon.getId1(), beacon.getId2(), beacon.getId3()};
        for (int i = 0; i < identifiers.length; i++) {
            if (identifiers[i] != null && !identifiers[i].equals(beaconIds[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }
}
