/*
 * Link row joining a Coupon to a CouponCategory, with the coupon kept in its own parentId column.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

public class CouponCategoryLink extends Link<Coupon, CouponCategory> {

    /**
     * Coupon.mCategoryLinks finds these rows through this field's name, mParent; uniqueCombo puts
     * parentId in the table's unique column combination.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "parentId", uniqueCombo = true)
    protected transient Coupon mParent;

    @Override
    public Coupon getParent() {
        return mParent;
    }

    @Override
    public void setParent(Coupon parent) {
        // Calls the base class first, then stores the coupon in the field ORMLite maps to
        // parentId.
        super.setParent(parent);

        mParent = parent;
    }
}
