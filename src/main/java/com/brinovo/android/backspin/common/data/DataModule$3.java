package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.account.AppRegistrationResult;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;

/**
 * Handles the app registration reply by storing the returned account id and app id in DataModule.
 */
final class DataModule$3 extends BackspinCallback<AppRegistrationResult> {
    private Callback callback;
    private DataModule module;

    DataModule$3(DataModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    public final void onResponse(AppRegistrationResult serverResult) {
        AppRegistrationResult registerResult = serverResult;
        // The ids are stored before the callback fires, so code run from onSuccess already sees
        // them.
        DataModule.setAccountId(registerResult.getAccountId());
        DataModule.setAppId(registerResult.getAppId());
        Logger.Network.d("app registration successful - own account id: " + registerResult.getAccountId() + " and app id: " + registerResult.getAppId());
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public final void onError() {
        Logger.Network.e("app registration request failed");
        if (callback != null) {
            // A failed request still reports success when account info is already cached. Only
            // without it does the caller get SERVER_REQUEST_FAILED.
            if (module.isAccountInfoCached()) {
                callback.onSuccess();
            } else {
                callback.onError(DataError.SERVER_REQUEST_FAILED);
            }
        }
    }
}
