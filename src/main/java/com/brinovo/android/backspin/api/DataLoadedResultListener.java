package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.data.error.DataError;

/**
 * Interface definition for a callback to be invoked with the data that has been loaded.
 */
public interface DataLoadedResultListener<T> {

    void onSuccess(T result);

    void onError(DataError error);
}
