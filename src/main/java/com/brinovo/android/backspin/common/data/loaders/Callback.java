package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.error.DataError;

/**
 * Interface definition for a callback to be invoked when a load or synchronization has finished.
 */
public interface Callback {

    void onSuccess();

    void onError(DataError error);
}
