/*
 * Gson wrapper for a response carrying a type, a modifiedAt string and a "dtos" array whose
 * elements become entities of type T.
 */
package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class RootScopeDataCollection<T extends BaseEntity> {

    @SerializedName("type")
    private String mType;

    @SerializedName("modifiedAt")
    private String mModifiedAt;

    @SerializedName("dtos")
    private List<T> mItems;

    public String getType() {
        return mType;
    }

    public String getModifiedAt() {
        return mModifiedAt;
    }

    public List<T> getItems() {

        // If the JSON had no "dtos" or it was null, an empty LinkedList is created and kept, so
        // callers always get a list they can iterate and add to.
        if (mItems == null) {

            mItems = new LinkedList<>();
        }

        return mItems;
    }
}
