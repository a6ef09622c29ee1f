package com.calterix.android.fraapp.location;

/**
 * One position fix: latitude/longitude in degrees, the floor level, the accuracy in meters and
 * the heading in degrees (NaN when unknown).
 */
public class FRALocation {
    public double latitude;
    public double longitude;
    public int level;
    public double accuracy;
    public double heading = Double.NaN;

    // set by FRALocationProvider
    boolean indoor;
    long time;

    /**
     * Indoor (beacon) fixes exist only inside the airport, so only they count as on site.
     */
    public boolean isOnSite() {
        return indoor;
    }
}
