package com.brinovo.android.backspin.common.model.leaflet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ids of the coupons on the user's leaflet, as they are sent to the server.
 */
public class CouponLeafletUpload {

    @SerializedName("ids")
    private List<Integer> mIds;

    public CouponLeafletUpload(List<Integer> ids) {
        mIds = ids;
    }
}
