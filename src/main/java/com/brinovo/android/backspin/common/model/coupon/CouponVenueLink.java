/*
 * Link row joining a Coupon to a Venue; the coupon is stored in this class's own parentId column.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.j256.ormlite.field.DatabaseField;

public class CouponVenueLink extends Link<Coupon, Venue> {

    /**
     * Coupon.mVenueLinks locates these rows by the field name mParent; uniqueCombo adds parentId
     * to the table's unique column combination.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "parentId", uniqueCombo = true)
    protected transient Coupon mParent;

    @Override
    public Coupon getParent() {
        return mParent;
    }

    @Override
    public void setParent(Coupon parent) {
        // The base class is told first, then the field that ORMLite writes to parentId is set.
        super.setParent(parent);

        mParent = parent;
    }
}
