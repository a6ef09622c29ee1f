/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon.distance;

/**
 * Estimates a beacon's distance in meters from its calibrated tx power and an RSSI.
 */
public interface DistanceCalculator {

    double calculateDistance(int txPower, double rssi);
}
