/*
 * Joins one Venue to one VenueCategory for ORMLite, keeping the venue in a parentId column marked
 * uniqueCombo.
 */
package com.brinovo.android.backspin.common.model.venue;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

public class VenueCategoryLink extends Link<Venue, VenueCategory> {

    /**
     * Named mParent to match foreignFieldName on Venue.venueCategoryLinks.
     */
    @DatabaseField(columnName = "parentId", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, uniqueCombo = true)
    protected transient Venue mParent;

    @Override
    public Venue getParent() {
        return mParent;
    }

    /**
     * Updates the base Link's parent as well as this column-backed field, so both hold the same
     * venue.
     */
    @Override
    public void setParent(Venue parent) {
        super.setParent(parent);
        mParent = parent;
    }

}
