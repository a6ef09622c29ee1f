package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Object holding information regarding geo position of a {@link VenueLocation}
 */
public class VenueLocationGeoPoint extends BaseEntity {

    /**
     * transient, so Gson leaves it null. It must be set through setParentVenueLocation before
     * saving, because VenueLocation's collections join on this field by its name.
     */
    @DatabaseField(columnName = "parentVenueLocationId", foreign = true,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient VenueLocation mParentVenueLocation;
    /**
     * generatedId: the database assigns this on insert.
     */
    @DatabaseField(generatedId = true)
    @SerializedName("id")
    private int id;
    @DatabaseField
    @SerializedName("latitude")
    private double mLatitude;
    @DatabaseField
    @SerializedName("longitude")
    private double mLongitude;
    @DatabaseField
    @SerializedName("modifiedAt")
    private String mModifiedAt;

    /**
     * @hide
     */
    public int getId() {
        return id;
    }

    /**
     * Returns latitude of this point.
     *
     * @return latitude.
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns longitude of this point.
     *
     * @return longitude.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns geographic coordinates (latitude / longitude).
     *
     * @return geographic coordinates (latitude / longitude).
     */
    public LatLng getLatLng() {
        // Builds a new LatLng on every call.
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * @hide
     */
    public void setParentVenueLocation(VenueLocation parentVenueLocation) {
        mParentVenueLocation = parentVenueLocation;
    }

}
