/*
 * Loads one server result through a Retrofit call supplied by the subclass and keeps it in memory.
 * synchronize enqueues that call and routes the outcome to the overridable onResponse and onError
 * hooks. Storing the result is left to saveData, which this class does not call itself.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;

import retrofit2.Call;

public abstract class EntityLoader<TEntity extends BaseEntity, TServerResult> extends BaseLoader<TEntity> {
    /**
     * Null until a successful response arrives; after that it holds the result of the latest
     * success.
     */
    private TServerResult mResult;

    protected abstract Call<TServerResult> getServiceCall();

    public abstract void saveData(TServerResult tServerResult);

    public TServerResult getResult() {
        return this.mResult;
    }

    protected void setResult(TServerResult tServerResult) {
        this.mResult = tServerResult;
    }

    public void synchronize(final Callback callback) {
        getServiceCall().enqueue(new BackspinCallback<TServerResult>() {
            @Override
            public void onResponse(TServerResult serverResult) {
                EntityLoader.this.onResponse(serverResult, callback);
            }

            @Override
            public void onError() {
                EntityLoader.this.onError(callback);
            }
        });
    }

    /**
     * An override that does not call this method or setResult leaves getResult returning null.
     */
    protected void onResponse(TServerResult serverResult, Callback callback) {
        setResult(serverResult);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Every failure maps to SERVER_REQUEST_FAILED, because BackspinCallback's onError passes no
     * detail.
     */
    protected void onError(Callback callback) {
        if (callback != null) {
            callback.onError(DataError.SERVER_REQUEST_FAILED);
        }
    }
}
