package com.brinovo.android.backspin.common.model.position;

import android.os.Parcel;

import com.brinovo.android.backspin.common.utils.MapUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Representation of an latitude / longitude tuple.
 */
public class LatLng implements Serializable {

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    /**
     * Transient, so neither Java serialization nor Gson keeps it. It is rebuilt on the first
     * getPoint2D call after restoring.
     */
    private transient Point mPoint2D;

    /**
     * Retrieve latitude.
     *
     * @return latitude in degrees.
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Retrieve longitude.
     *
     * @return longitude in degrees.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Retrieve 2D Coordinates.
     *
     * @return 2D coordinate.
     */
    public Point getPoint2D() {
        // Coordinates are only assigned in the constructor, so the cached projection stays valid
        // once computed.
        if (mPoint2D == null) {
            mPoint2D = MapUtil.convertLatLngTo2D(this);
        }

        return mPoint2D;
    }

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Returns the distance in meters to the given {@link LatLng}.
     *
     * @param other LatLng object to which the distance should be estimated
     * @return distance in meters.
     */
    public double distanceTo(LatLng other) {
        return MapUtil.distanceBetweenLatLng(this, other);
    }

    /**
     * Returns the difference from this {@link LatLng} to the given {@link LatLng}.
     *
     * @param latLng object to which the difference should be estimated to.
     * @return difference to the given {@link LatLng}.
     */
    public double differenceTo(LatLng latLng) {
        return MapUtil.differenceBetweenLatLng(this, latLng);
    }

    /**
     * Returns the information, if this {@link LatLng} is within the given bounds.
     *
     * @param minLat minimal latitude
     * @param maxLat maximal latitude
     * @param minLng minimal longitude
     * @param maxLng maximal longitude
     * @return true, if the latitude is between minLat and maxLat and the longitude is between
     * minLng and maxLng, false otherwise.
     */
    public boolean isInBounds(double minLat, double maxLat, double minLng, double maxLng) {
        return MapUtil.isLatLngInBounds(this, minLat, maxLat, minLng, maxLng);
    }

    @Override
    public String toString() {
        // Negative values keep their sign after the dash: 52.5 and -1.25 give "52.5--1.25".
        return mLatitude + "-" + mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof LatLng) {
            LatLng latLng = (LatLng) o;
            // Plain == means a NaN coordinate never equals anything, not even itself. 0.0 and -0.0
            // count as equal.
            if (this.mLatitude == latLng.mLatitude && this.mLongitude == latLng.mLongitude) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so values that equals treats as equal hash alike.
        long lat = Double.doubleToLongBits(mLatitude + 0.0);
        long lng = Double.doubleToLongBits(mLongitude + 0.0);
        return 31 * (int) (lat ^ (lat >>> 32)) + (int) (lng ^ (lng >>> 32));
    }

    /**
     * Returns the validity of the LatLng.
     *
     * @return true if neither latitude nor longitude is NaN
     */
    public boolean isValid() {
        return !Double.isNaN(mLatitude) && !Double.isNaN(mLongitude);
    }

    public static LatLng fromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the first double read is the latitude. This
        // must match the write order in toParcel.
        return new LatLng(in.readDouble(), in.readDouble());
    }

    public void toParcel(Parcel out) {
        // Latitude first, then longitude, matching fromParcel.
        out.writeDouble(getLatitude());
        out.writeDouble(getLongitude());

    }

}
