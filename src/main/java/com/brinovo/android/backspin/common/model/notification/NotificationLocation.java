/*
 * Describes one geographic area attached to a NotificationConfig: a floor level number, a polygon
 * of points and a center point. The points are separate rows that point back here, and the config
 * links to this area through the parentNotificationConfigId column.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;
import java.util.LinkedList;

public class NotificationLocation extends BaseModel
{
    @DatabaseField(columnName = "parentNotificationConfigId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient NotificationConfig mParent;

    @DatabaseField
    @SerializedName("levelNumber")
    private int mLevelNumber;

    /**
     * Filled from the mParent field of each point row; eager loading brings the whole polygon in
     * with the location.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    @SerializedName("polygon")
    private Collection<NotificationLocationGeoPoint> mPolygon;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @SerializedName("center")
    private NotificationLocationGeoPoint mCenter;

    public NotificationConfig getParent() {
        return mParent;
    }

    public void setParent(NotificationConfig parent)
    {
        mParent = parent;
    }

    public int getLevelNumber() {
        return mLevelNumber;
    }

    public Collection<NotificationLocationGeoPoint> getPolygon()
    {
        // Lazily creates an empty collection, so callers never receive null.
        if (mPolygon == null)
        {
            mPolygon = new LinkedList<>();
        }
        return mPolygon;
    }

    public NotificationLocationGeoPoint getCenter()
    {
        return mCenter;
    }
}
