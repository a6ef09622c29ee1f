/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

import java.util.Collection;

/**
 * Called after every scan cycle with the beacons of the region seen in it (possibly none).
 */
public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
