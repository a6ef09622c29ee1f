/*
 * Link row joining a NotificationConfig to a Beacon. The parentId column is the foreign key that
 * NotificationConfig's eager beacon collection reads through mParent.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

public class NotificationConfigBeaconLink extends Link<NotificationConfig, Beacon> {

    @DatabaseField(columnName = "parentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    protected transient NotificationConfig mParent;

    @Override
    public NotificationConfig getParent()
    {
        return mParent;
    }

    @Override
    public void setParent(NotificationConfig parent) {
        // Updates the base class and this column field together, so getParent and the stored
        // parentId stay in agreement.
        super.setParent(parent);

        mParent = parent;
    }
}
