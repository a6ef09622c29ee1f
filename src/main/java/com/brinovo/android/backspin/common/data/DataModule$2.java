package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.log.Logger;

/**
 * Wraps the callback for loading root venues. It stops the "loading root venues" stopwatch on both
 * outcomes, then forwards only when a callback was given.
 */
final class DataModule$2 implements Callback {
    private Callback callback;

    DataModule$2(Callback callback) {
        this.callback = callback;
    }

    public final void onSuccess() {
        Logger.Stopwatch.stop("loading root venues");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public final void onError(DataError error) {
        Logger.Stopwatch.stop("loading root venues");
        if (callback != null) {
            callback.onError(error);
        }
    }
}
