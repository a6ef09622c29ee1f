package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.log.Logger;

/**
 * Wraps the caller's callback for app registration and stops the "app registration" stopwatch on
 * both outcomes before forwarding.
 */
final class DataModule$1 implements Callback {
    private Callback callback;

    DataModule$1(Callback callback) {
        this.callback = callback;
    }

    public final void onSuccess() {
        Logger.Stopwatch.stop("app registration");
        DataModule.notifySuccess(callback);
    }

    public final void onError(DataError error) {
        Logger.Stopwatch.stop("app registration");
        if (callback != null) {
            callback.onError(error);
        }
    }
}
