/*
 * A single latitude and longitude pair stored as its own row. It serves both as a polygon vertex
 * and as the center of a NotificationLocation, and is linked back to that location through
 * parentNotificationLocationId.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class NotificationLocationGeoPoint extends BaseEntity {

    /**
     * Generated by the database on insert, yet also mapped to the JSON "id" key.
     */
    @DatabaseField(generatedId = true)
    @SerializedName("id")
    private int id;

    @DatabaseField(columnName = "parentNotificationLocationId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient NotificationLocation mParent;

    @DatabaseField
    @SerializedName("latitude")
    private double mLatitude;

    @DatabaseField
    @SerializedName("longitude")
    private double mLongitude;

    public NotificationLocationGeoPoint()
    {

    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public LatLng getLatLng()
    {
        // Builds a new LatLng on each call, so changes to the returned object do not affect this
        // point.
        return new LatLng(mLatitude, mLongitude);
    }

    public void setParent(NotificationLocation parent)
    {
        mParent = parent;
    }
}
