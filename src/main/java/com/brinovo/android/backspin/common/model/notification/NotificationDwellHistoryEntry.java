/*
 * One stored sample of whether the user was inside the area at a given moment, tied to the
 * Notification it belongs to. A sequence of these entries gives a history of presence over time.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.field.DatabaseField;

public class NotificationDwellHistoryEntry extends BaseEntity {

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Transient keeps the back-reference out of Gson; ORMLite still stores it as parentId.
     */
    @DatabaseField(columnName = "parentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    protected transient Notification mParent;

    @DatabaseField(columnName = "timestamp")
    private long mTimestamp;

    @DatabaseField(columnName = "inside")
    private boolean mInside;

    /**
     * No-argument constructor needed by ORMLite when it reads rows.
     */
    public NotificationDwellHistoryEntry()
    {

    }

    public NotificationDwellHistoryEntry(Notification parent, long timestamp, boolean inside)
    {
        mParent = parent;
        mTimestamp = timestamp;
        mInside = inside;
    }

    public int getId() {
        return mId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean isInside() {
        return mInside;
    }

    public Notification getParent() {
        return mParent;
    }

    @Override
    public String toString() {
        // Prints only the flag and the timestamp, leaving out the id and the parent.
        return "NotificationDwellHistoryEntry{" +
                "mInside=" + mInside +
                ", mTimestamp=" + mTimestamp +
                '}';
    }
}
