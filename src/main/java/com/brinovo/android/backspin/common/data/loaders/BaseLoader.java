/*
 * Shared plumbing for entity loaders. Each subclass names its model class, and the base uses it to
 * look up the database entry and the stored modification date. An optional scope id, set through
 * the chainable setScopeId, narrows the modification-date lookup and selects the root venue.
 * Account and app ids come from DataModule, and network services come from NetworkModule.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseEntityEntry;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.ModificationDate;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.utils.DateUtil;

public abstract class BaseLoader<TEntity extends BaseEntity> {
    /**
     * Exposed through continueOnError(); subclasses set it, as AccountProfileLoader does.
     */
    protected boolean mContinueOnError;
    /**
     * Null until setScopeId is called. Null means the loader is unscoped, and then getRootVenue
     * returns null.
     */
    private Integer mScopeId;

    public abstract Class<TEntity> getModelClass();

    protected DatabaseEntityEntry<TEntity> getDatabaseEntityEntry() {
        return DatabaseModule.getInstance().getEntityEntry(getModelClass());
    }

    protected <TService> TService getService(Class<TService> serviceInterface) {
        return NetworkModule.getInstance().getService(serviceInterface);
    }

    public boolean continueOnError() {
        return this.mContinueOnError;
    }

    public Integer getScopeId() {
        return this.mScopeId;
    }

    public BaseLoader<TEntity> setScopeId(int scopeId) {
        this.mScopeId = Integer.valueOf(scopeId);
        return this;
    }

    public RootVenue getRootVenue() {
        if (getScopeId() != null) {
            return DatabaseModule.getInstance().getRootVenue(this.mScopeId);
        }
        return null;
    }

    /**
     * Counts as registered only when both ids are non-zero; for example, account 12 with app 0
     * counts as unregistered.
     */
    protected boolean isRegisteredAccount() {
        return (getAccountId() == 0 || getAppId() == 0) ? false : true;
    }

    protected int getAccountId() {
        return DataModule.getInstance().getAccountId();
    }

    protected int getAppId() {
        return DataModule.getInstance().getAppId();
    }

    /**
     * Returns the stored modification date as epoch milliseconds, or 0 when there is no record, so
     * any server date after the epoch then counts as newer.
     */
    protected long getLastModifiedFromLocalDatabase() {
        ModificationDate modificationDate;
        if (this.mScopeId == null) {
            modificationDate = DatabaseModule.getInstance().getModificationDateByType(getModelClass());
        } else {
            modificationDate = DatabaseModule.getInstance().getModificationDateByType(getModelClass(), this.mScopeId.intValue());
        }
        if (modificationDate != null) {
            return DateUtil.getDate(modificationDate.getModifiedAt()).getTime();
        }
        return 0;
    }

    /**
     * Strictly greater, so equal timestamps mean the local data is current.
     */
    protected boolean isServerLastModifiedNewer(String str) {
        return DateUtil.getDate(str).getTime() > getLastModifiedFromLocalDatabase();
    }
}
