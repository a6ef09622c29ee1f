/*
 * A link row that ties one VenueOffer to a Venue. Its mParent column is the foreign key that the
 * offer's eager collection follows. setParent stores the offer both in Link and in this field.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * @hide
 */
public class VenueOfferLink extends Link<VenueOffer, Venue> {

    @DatabaseField(columnName = "parentId", foreign = true,
            foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    protected transient VenueOffer mParent;

    /**
     * @hide
     */
    @Override
    public VenueOffer getParent() {
        return mParent;
    }

    /**
     * @hide
     */
    @Override
    public void setParent(VenueOffer parent) {
        super.setParent(parent);
        mParent = parent;
    }

}
