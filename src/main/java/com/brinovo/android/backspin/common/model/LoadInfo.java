/*
 * An immutable summary of one data load. It records the scope id, the refreshed model types,
 * whether the load ran offline or used the cache, an optional error, and the root scope data as
 * text. Fields are set only in the constructors and read through getters.
 */
package com.brinovo.android.backspin.common.model;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

/**
 * Information that are retrieved during load.
 */
public class LoadInfo {

    private int mScopeId;

    private int mRequestedModelTypes;

    private int mRefreshedModelTypes;

    private String mRootScopeDataToString;

    private boolean mIsInOfflineMode;

    private DataError mError;

    private boolean mAccountDataRefreshed;

    private boolean mIsCacheUsed;

    public LoadInfo(final int scopeId, final int refreshedModelTypes, final boolean isInOfflineMode, final boolean isCacheUsed, final DataError error) {
        // Passes null root scope data, so getRootScopeDataToString returns null for objects built
        // this way.
        this(scopeId, refreshedModelTypes, isInOfflineMode, isCacheUsed, error, null);
    }

    public LoadInfo(final int scopeId, final int refreshedModelTypes, final boolean isInOfflineMode, final boolean isCacheUsed, final DataError error, final RootScopeData rootScopeData) {
        mScopeId = scopeId;
        mRefreshedModelTypes = refreshedModelTypes;
        mIsInOfflineMode = isInOfflineMode;
        this.mIsCacheUsed = isCacheUsed;
        this.mError = error;

        // Keeps only the toString text taken at construction, so later changes to rootScopeData
        // are not reflected.
        if (rootScopeData != null) {
            mRootScopeDataToString = rootScopeData.toString();
        }
    }

    public int getScopeId()
    {
        return mScopeId;
    }

    public int getRefreshedModelTypes()
    {
        return mRefreshedModelTypes;
    }

    public String getRootScopeDataToString()
    {
        return mRootScopeDataToString;
    }

    public boolean isInOfflineMode() {
        return mIsInOfflineMode;
    }

    /**
     * True exactly when a non-null DataError was passed to the constructor.
     */
    public boolean hasError()
    {
        return mError != null;
    }

    public DataError getError() {
        return mError;
    }

    public boolean isCacheUsed() {
        return mIsCacheUsed;
    }
}
