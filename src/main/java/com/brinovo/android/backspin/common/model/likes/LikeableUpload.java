package com.brinovo.android.backspin.common.model.likes;

import com.google.gson.annotations.SerializedName;

/**
 * A like as it is sent to the server.
 */
public class LikeableUpload {

    @SerializedName("likedId")
    private int mLikedId;

    @SerializedName("likedType")
    private String mLikedType;

    public LikeableUpload(int likedId, String likedType) {
        mLikedId = likedId;
        mLikedType = likedType;
    }
}
