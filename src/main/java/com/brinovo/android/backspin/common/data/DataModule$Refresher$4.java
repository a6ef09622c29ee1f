package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.AccountDataLoader;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.log.Logger;

import java.util.List;

/**
 * Per-loader callback for account loaders. It counts the pending list like the entity variant, but
 * saves nothing, because AccountDataLoader has no saveData step.
 */
final class DataModule$Refresher$4 implements Callback {
    private Callback callback;
    private AccountDataLoader loader;
    private List loaders;
    private DataModule.Refresher refresher;

    DataModule$Refresher$4(DataModule.Refresher refresher, List list, AccountDataLoader accountDataLoader, Callback callback) {
        this.refresher = refresher;
        this.loaders = list;
        this.loader = accountDataLoader;
        this.callback = callback;
    }

    public final void onSuccess() {
        // A missing application context goes through onError, so continueOnError still decides
        // whether the batch can finish.
        if (this.refresher.dataModule.getApplicationContext() == null) {
            onError(DataError.NETWORK_NOT_AVAILABLE);
            return;
        }
        this.loaders.remove(this.loader);
        if (this.loaders.isEmpty() && this.callback != null) {
            this.callback.onSuccess();
        }
    }

    public final void onError(DataError error) {
        // AccountProfileLoader sets this flag, so its failures count as finished and never fail
        // the batch.
        if (this.loader.continueOnError()) {
            Logger.Network.w("loader for model type " + this.loader.getModelClass() + " failed but loading will be continued");
            this.loaders.remove(this.loader);
            if (this.loaders.isEmpty() && this.callback != null) {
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
