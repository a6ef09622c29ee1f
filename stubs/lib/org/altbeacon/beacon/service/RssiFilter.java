/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon.service;

/**
 * Smooths the RSSI measurements of one beacon.
 */
public interface RssiFilter {

    void addMeasurement(Integer rssi);

    boolean noMeasurementsAvailable();

    double calculateRssi();
}
