/*
 * Adapts Retrofit's callback into one success hook and an optional error hook. onResponse(Call,
 * Response) splits HTTP outcomes by status, and onFailure covers transport errors. Both drop the
 * event silently when NetworkModule has no instance. The latest call and response are kept so a
 * subclass can read them from inside its hooks.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.network.NetworkModule;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BackspinCallback<T> implements Callback<T> {

    private Call<T> mCall;
    private Response<T> mResponse;

    public Call<T> getCall() {
        return mCall;
    }

    public Response<T> getResponse() {
        return mResponse;
    }

    @Override
    public final void onResponse(final Call<T> call, final Response<T> response) {

        // ignore responses once the network module is no longer available
        if (NetworkModule.getInstance() == null) {
            return;
        }

        // These are stored before dispatch, so getCall and getResponse already hold this request
        // while onResponse(T) or onError runs; onFailure does not update them.
        mCall = call;
        mResponse = response;

        if (!response.isSuccessful()) {

            String error = null;
            try {

                // On an IOException, error stays null and the log falls back to
                // response.message().
                error = response.errorBody().string();

            } catch (IOException exception) {
                exception.printStackTrace();
            }

            Logger.Network.e("request failed for url " + call.request().url().toString() + " \nhttp error "
                    + response.code() + " returned\nerror: " + (error != null ? error : response.message()));
            onError();

        } else {
            onResponse(response.body());
        }
    }

    @Override
    public final void onFailure(final Call<T> call, final Throwable t) {

        // ignore failures once the network module is no longer available
        if (NetworkModule.getInstance() == null) {
            return;
        }

        Logger.Network.w("Server request failed for URL: " + call.request().url().toString() + " \n" + t.getMessage());
        onError();
    }

    public void onError() {
    }
    
    public abstract void onResponse(T result);
}
