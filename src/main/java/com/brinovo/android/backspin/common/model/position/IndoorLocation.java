package com.brinovo.android.backspin.common.model.position;

import java.io.Serializable;

/**
 * Representation of an indoor location.
 */
public class IndoorLocation implements Serializable {

    private LatLng mLatLng;
    private int mLevel;

    public IndoorLocation(LatLng latLng, int level) {
        mLatLng = latLng;
        mLevel = level;
    }

    /**
     * Get the distance in meters to the given {@link IndoorLocation}.
     * <p>
     * This function estimates the distance between two points on different {@link Level}s by adding
     * 3 meters per {@link Level}.
     *
     * @param other the other {@link IndoorLocation} to which distance should be estimated
     * @return The distance in meters
     */
    public double getDistanceTo(IndoorLocation other) {
        // Reads the other location's fields directly, so other must not be null.
        return getDistanceTo(other.mLatLng, other.mLevel);
    }

    /**
     * Get the distance in meters to the given {@link LatLng} and {@link Level}.
     * <p>
     * This function estimates the distance between two points on different {@link Level}s by adding
     * 3 meters per {@link Level}.
     *
     * @param latLng the {@link LatLng}, to which distance should be estimated
     * @param level the {@link Level} of the point
     * @return The distance in meters
     */
    public double getDistanceTo(LatLng latLng, int level) {
        // Levels add a fixed 3 m per floor on top of the horizontal distance. For example, 10 m
        // apart on levels 1 and 3 gives 10 + 3 * 2 = 16 m. The absolute value makes the result the
        // same from either side.
        double distance = mLatLng.distanceTo(latLng);
        if (mLevel != level) {
            distance += 3.0 * Math.abs(mLevel - level);
        }
        return distance;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof IndoorLocation) {
            IndoorLocation loc = (IndoorLocation) o;
            // Coordinates must match exactly (LatLng.equals compares doubles with ==) and levels
            // must match. This instance's LatLng must not be null.
            if (this.mLatLng.equals(loc.mLatLng) && this.mLevel == loc.mLevel) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = mLevel;
        if (mLatLng != null) {
            // Adding 0.0 maps -0.0 to 0.0, which == treats as equal.
            result = 31 * result + Double.valueOf(mLatLng.getLatitude() + 0.0).hashCode();
            result = 31 * result + Double.valueOf(mLatLng.getLongitude() + 0.0).hashCode();
        }
        return result;
    }

    /**
     * Returns the {@link LatLng} part of the {@link IndoorLocation}
     * 
     * @return The {@link LatLng}
     * 
     */
    public LatLng getLatLng() {
        return mLatLng;
    }

    /**
     * Returns the latitude part of the {@link IndoorLocation}
     * 
     * @return The latitude.
     * 
     */
    public double getLatitude() {
        return mLatLng.getLatitude();
    }

    /**
     * Returns the longitude part of the {@link IndoorLocation}
     * 
     * @return The longitude.
     * 
     */
    public double getLongitude() {
        return mLatLng.getLongitude();
    }

    /**
     * Returns the {@link Level} part of the {@link IndoorLocation}
     * 
     * @return The {@link Level}.
     * 
     */
    public int getLevel() {
        return mLevel;
    }

    @Override
    public String toString() {
        return "IndoorLocation{" +
               "mLatLng=" + mLatLng +
               ", mLevel=" + mLevel +
               '}';
    }

}
