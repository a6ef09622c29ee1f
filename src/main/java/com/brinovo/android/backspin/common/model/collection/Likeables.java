package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.likes.LikeableDownload;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * The likes of the user as the server returns them.
 */
public class Likeables {

    @SerializedName("dtos")
    private List<LikeableDownload> mItems;

    /**
     * Never returns null.
     */
    public List<LikeableDownload> getItems() {
        if (mItems == null) {
            mItems = new LinkedList<>();
        }
        return mItems;
    }
}
