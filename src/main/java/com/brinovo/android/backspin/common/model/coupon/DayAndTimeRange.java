/*
 * Stores one active period of a coupon as two date strings, filled from JSON by Gson and kept in
 * an ORMLite table, and tests whether a given date falls inside that period. A range belongs to
 * its coupon through either mParent or mVisibilityParent, which are set after parsing with
 * setParent or setVisibilityParent.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DayAndTimeRange extends BaseModel {
    
    /**
     * Marked transient so Gson skips this back-reference. ORMLite still stores it in couponId and
     * loads the coupon again when the row is read.
     */
    @DatabaseField(
            columnName = "couponId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true)
    protected transient Coupon mParent;
    
    /**
     * Back-reference of a visibility range, so that the coupon's two range collections keep
     * their own rows; mParent is left null for these ranges.
     */
    @DatabaseField(
            columnName = "visibilityCouponId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true)
    protected transient Coupon mVisibilityParent;
    
    @SerializedName("activeFrom")
    @DatabaseField(columnName = "activeFrom")
    private String mActiveFrom;
    
    @SerializedName("activeUntil")
    @DatabaseField(columnName = "activeUntil")
    private String mActiveUntil;
    
    /* Getters / Setters */
    
    public String getActiveFrom() {
        return mActiveFrom;
    }
    
    public String getActiveUntil() {
        return mActiveUntil;
    }
    
    public void setParent(final Coupon parent) {
        mParent = parent;
    }
    
    public void setVisibilityParent(final Coupon parent) {
        mVisibilityParent = parent;
    }
    
    /**
     * Parses both stored strings with DateUtil.getDate on every call and leaves the decision to
     * DateUtil.isDateInBetween. No parsed date is cached.
     */
    public boolean containsDate(Date date) {
        return DateUtil.isDateInBetween(date,
                DateUtil.getDate(mActiveFrom),
                DateUtil.getDate(mActiveUntil)
                                       );
    }
}
