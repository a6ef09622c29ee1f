package com.brinovo.android.backspin.common.model.leaflet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The coupon leaflet of the user as the server returns it.
 */
public class CouponLeafletDownload {

    @SerializedName("links")
    private List<Link> mLinks;

    public List<Link> getLinks() {
        return mLinks;
    }

    public static class Link {

        @SerializedName("id")
        private int mId;

        public int getId() {
            return mId;
        }
    }
}
