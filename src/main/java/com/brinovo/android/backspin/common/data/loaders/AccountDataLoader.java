/*
 * Marks loaders whose data is synchronized on demand, reporting the outcome through a Callback.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.model.BaseEntity;

public abstract class AccountDataLoader<TEntity extends BaseEntity> extends BaseLoader<TEntity> {
    public abstract void synchronize(Callback callback);
}
