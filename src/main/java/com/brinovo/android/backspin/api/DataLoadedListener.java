package com.brinovo.android.backspin.api;

import com.brinovo.android.backspin.common.data.error.DataError;

/**
 * Interface definition for a callback to be invoked when data has been loaded.
 */
public interface DataLoadedListener {

    void onSuccess();

    void onError(DataError error);
}
