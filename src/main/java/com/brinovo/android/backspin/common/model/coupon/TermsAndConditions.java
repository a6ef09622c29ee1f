/*
 * Holds one terms-and-conditions entry of a coupon: a value string and a valueType that says how
 * to read it. The entry is filled from JSON and stored by ORMLite with a back-reference to the
 * coupon.
 */
package com.brinovo.android.backspin.common.model.coupon;

import com.brinovo.android.backspin.common.model.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class TermsAndConditions extends BaseModel {
    
    /**
     * Known valueType string. getValueType returns the raw value, so callers compare it with this
     * constant.
     */
    public static final String TYPE_TEXT = "text";
    
    @DatabaseField(
            columnName = "couponId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true)
    protected transient Coupon mParent;
    
    @SerializedName("value")
    @DatabaseField(columnName = "value")
    private String mValue;
    
    @SerializedName("valueType")
    @DatabaseField(columnName = "valueType")
    private String mValueType;   
    
    
    /* Getters / Setters */
    
    public String getValueType() {
        return mValueType;
    }
    
    public String getValue() {
        return mValue;
    }
    
    
    public void setParent(final Coupon parent) {
        mParent = parent;
    }
}
