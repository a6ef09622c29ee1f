package com.brinovo.android.backspin.common.model.likes;

import com.google.gson.annotations.SerializedName;

/**
 * A like as the server returns it: a link to the liked element.
 */
public class LikeableDownload {

    @SerializedName("link")
    private Link mLink;

    public Link getLink() {
        return mLink;
    }

    public static class Link {

        @SerializedName("id")
        private int mId;

        @SerializedName("type")
        private String mType;

        public int getId() {
            return mId;
        }

        public String getType() {
            return mType;
        }
    }
}
