/*
 * Tags a VenueLocationGeoPoint with a category string such as CATEGORY_CENTER or CATEGORY_ENTRANCE
 * and links it back to its owning VenueLocation. The geo point arrives under the JSON key
 * "geoPoint" and is stored as a foreign row. Gson skips the transient parent, so after parsing it
 * stays null until setParentVenueLocation is called.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class TypedGeoPoint extends BaseEntity {

    public static final String CATEGORY_CENTER = "center";
    public static final String CATEGORY_ENTRANCE = "entrance";

    @SerializedName("modifiedAt")
    @DatabaseField
    private String mModifiedAt;

    @SerializedName("pointCategory")
    @DatabaseField
    private String mPointCategory;

    /**
     * foreignAutoCreate makes ORMLite insert the referenced VenueLocation if it has no id yet;
     * foreignAutoRefresh loads it when this row is queried.
     */
    @DatabaseField(columnName = "parentVenueLocationId", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private transient VenueLocation mParentVenueLocation;
    /**
     * Generated by the database on insert; it is a local key, not a server id.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    @SerializedName("geoPoint")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private VenueLocationGeoPoint mGeoPoint;

    public int getId() {
        return mId;
    }

    public String getModifiedAt() {
        return mModifiedAt;
    }

    public String getPointCategory() {
        return mPointCategory;
    }

    public VenueLocationGeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    public VenueLocation getParentVenueLocation() {
        return mParentVenueLocation;
    }

    public void setParentVenueLocation(VenueLocation parentVenueLocation) {
        mParentVenueLocation = parentVenueLocation;
    }

}
