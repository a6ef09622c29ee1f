package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.log.Logger;

import java.util.List;

/**
 * Per-loader callback in a batch. Each finished loader removes itself from the shared pending
 * list, and the batch callback succeeds once that list is empty.
 */
final class DataModule$Refresher$2 implements Callback {
    private Callback callback;
    private EntityLoader loader;
    private List pendingLoaders;
    private DataModule.Refresher refresher;

    DataModule$Refresher$2(DataModule.Refresher refresher, EntityLoader entityLoader, List list, Callback callback) {
        this.refresher = refresher;
        this.loader = entityLoader;
        this.pendingLoaders = list;
        this.callback = callback;
    }

    public final void onSuccess() {
        // A missing application context goes through onError, so a loader that continues on error
        // still counts as done.
        if (this.refresher.dataModule.getApplicationContext() == null) {
            onError(DataError.NETWORK_NOT_AVAILABLE);
            return;
        }
        if (this.loader.getResult() != null) {
            this.loader.saveData(this.loader.getResult());
        }
        // Removal follows saving, so the batch success fires only after this loader's result is
        // stored.
        this.pendingLoaders.remove(this.loader);
        if (this.pendingLoaders.isEmpty() && this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public final void onError(DataError error) {
        // A loader marked continueOnError is dropped from the pending list as if it had succeeded.
        // Any other failure goes straight to the callback.
        if (this.loader.continueOnError()) {
            Logger.Network.w("loader for model type " + this.loader.getModelClass() + " failed but loading will be continued");
            this.pendingLoaders.remove(this.loader);
            if (this.pendingLoaders.isEmpty() && this.callback != null) {
                this.callback.onSuccess();
                return;
            }
            return;
        }
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
