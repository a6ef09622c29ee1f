/*
 * Synchronizes the account profile between the server and the local database through a chain of
 * asynchronous Retrofit calls. synchronize fetches the server profile first. A 404 or 500 leads to
 * creating a profile on the server. A success either stores the server copy, when no local profile
 * exists, or uploads the local one. Most branches end by calling the optional callback with
 * onSuccess or onError, and a successful upload is written back to the database.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.account.AccountProfile;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.AccountService;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.utils.android.NetworkUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public final class AccountProfileLoader extends AccountDataLoader<AccountProfile> {
    public final Class<AccountProfile> getModelClass() {
        return AccountProfile.class;
    }

    public final void synchronize(final Callback callback) {
        // Set before any request, so continueOnError() reports true for this loader whether or not
        // the sync succeeds.
        super.mContinueOnError = true;
        // With no network the sync is skipped and reported as a success, not as an error.
        if (!NetworkUtil.isNetworkAvailable(DataModule.getInstance().getApplicationContext())) {
            if (callback != null) {
                callback.onSuccess();
                return;
            }
            return;
        }
        super.getService(AccountService.class).getAccountProfile().enqueue(new retrofit2.Callback<AccountProfile>() {
            public void onResponse(Call<AccountProfile> call, Response<AccountProfile> response) {
                String errorMessage;
                // Returns without calling the callback when NetworkModule has no instance by the
                // time the response arrives.
                if (NetworkModule.getInstance() == null) {
                    return;
                }
                // This check runs before isSuccessful, so a 404 or 500 never reaches the error
                // branch and instead starts profile creation on the server.
                if (response.code() == 404 || response.code() == 500) {
                    createProfileOnServer(callback);
                } else if (response.isSuccessful()) {
                    syncServerProfileWithLocalDatabase(response.body(), callback);
                } else {
                    // Logs the raw error body when it can be read, and otherwise the HTTP status
                    // message, together with the request URL and status code.
                    errorMessage = getErrorMessage(response);
                    StringBuilder stringBuilder = new StringBuilder("request failed for url ");
                    stringBuilder.append(call.request().url().toString());
                    stringBuilder.append(" \nhttp error ");
                    stringBuilder.append(response.code());
                    stringBuilder.append(" returned\nerror: ");
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    stringBuilder.append(errorMessage);
                    Logger.Network.e(stringBuilder.toString());
                    if (callback != null) {
                        callback.onError(DataError.SERVER_REQUEST_FAILED);
                    }
                }
            }

            public void onFailure(Call<AccountProfile> call, Throwable th) {
                if (callback != null) {
                    callback.onError(DataError.NETWORK_NOT_AVAILABLE);
                }
            }
        });
    }

    /**
     * Reads the whole error body as text. An IOException is printed and turned into null, so the
     * caller falls back to the status message.
     */
    private String getErrorMessage(Response<AccountProfile> response) {
        String errorMessage;
        try {
            errorMessage = response.errorBody().string();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * A local profile takes priority: if one exists it is uploaded and the server body is dropped;
     * otherwise the server profile is stored as it is.
     */
    private void syncServerProfileWithLocalDatabase(AccountProfile accountProfile, Callback callback) {
        AccountProfile accountProfile2 = DatabaseModule.getInstance().getAccountProfile();
        if (accountProfile2 == null) {
            DatabaseModule.getInstance().insertAccountProfile(accountProfile);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        uploadProfileToServer(accountProfile2, callback);
    }

    /**
     * Ignores the profile that the create call returns. Any local profile is then uploaded, and
     * with no local profile the sync reports success without storing anything.
     */
    private void createProfileOnServer(final Callback callback) {
        super.getService(AccountService.class).createAccountProfile().enqueue(new BackspinCallback<AccountProfile>() {
            public void onResponse(AccountProfile accountProfile) {
                accountProfile = DatabaseModule.getInstance().getAccountProfile();
                if (accountProfile != null) {
                    uploadProfileToServer(accountProfile, callback);
                } else if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void onError() {
                if (callback != null) {
                    callback.onError(DataError.SERVER_REQUEST_FAILED);
                }
            }
        });
    }

    /**
     * Sends the given profile as an update and stores the profile the server returns, so after a
     * successful upload the database holds the server's version.
     */
    private void uploadProfileToServer(AccountProfile accountProfile, final Callback callback) {
        super.getService(AccountService.class).updateAccountProfile(accountProfile).enqueue(new BackspinCallback<AccountProfile>() {
            public void onResponse(AccountProfile accountProfile) {
                DatabaseModule.getInstance().insertAccountProfile(accountProfile);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void onError() {
                if (callback != null) {
                    callback.onError(DataError.SERVER_REQUEST_FAILED);
                }
            }
        });
    }
}
