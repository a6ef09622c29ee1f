/*
 * Holds the four location keys as static strings with the same text as the literals that
 * selectButtonWithId writes.
 */
package com.calterix.android.fraapp.parkingassistent;

/**
 * The PARKASS.LOCATION.* keys that ParkLocationActivity stores in ParkValue.
 */
public class ParkLocationValues {
    public static String terminal1 = "PARKASS.LOCATION.TERMINAL1";
    public static String terminal2 = "PARKASS.LOCATION.TERMINAL2";
    public static String conferenceCenter = "PARKASS.LOCATION.FAC";
    public static String mainLineStation = "PARKASS.LOCATION.MAINLINE";
}
