package com.calterix.android.fraapp.parkingassistent;

/**
 * These strings differ from the PARKASS.LOCATION.* keys that ParkLocationActivity stores in
 * ParkValue.
 */
public class ParkLocationValues {
    public static String terminal1 = "TERMINAL1";
    public static String terminal2 = "TERMINAL2";
    public static String conferenceCenter = "CONFERENCECENTER";
    public static String mainLineStation = "MAINLINESTATION";
}
