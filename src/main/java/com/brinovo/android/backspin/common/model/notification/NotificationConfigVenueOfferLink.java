/*
 * Link row joining a NotificationConfig to a VenueOffer, referenced by the config's single offer
 * column and resolved in getVenueOffer.
 */
package com.brinovo.android.backspin.common.model.notification;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;
import com.j256.ormlite.field.DatabaseField;

public class NotificationConfigVenueOfferLink extends Link<NotificationConfig, VenueOffer> {

    @DatabaseField(columnName = "parentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    protected transient NotificationConfig mParent;

    @Override
    public NotificationConfig getParent()
    {
        return mParent;
    }

    @Override
    public void setParent(NotificationConfig parent) {
        // Sets both the base class copy and the persisted field, so either parent accessor gives
        // the same value.
        super.setParent(parent);

        mParent = parent;
    }
}
