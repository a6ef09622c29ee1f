package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

/**
 * This is the generic root scope data {@link com.brinovo.android.backspin.common.data.loaders.BaseLoader}
 * implementation. Concrete root scope loader implementations only need to define what elements of
 * the response of the backspin server should be persisted in the database.
 */
public abstract class RootScopeDataLoader <TEntity extends BaseEntity, TServerResult extends RootScopeDataCollection> extends BaseLoader<TEntity> {

    /**
     * Compares the last modified properties of the specified <code>RootScopeDataCollection</code>
     * and the currently loaded entity data from the database.
     * @param serverResult collection received from the backspin server, may be null
     * @return false if there is no result or both the result and the database are empty,
     * otherwise whether the server data is newer
     */
     public boolean isNewDataAvailable(RootScopeDataCollection serverResult) {
        DatabaseModule dbModule = DatabaseModule.getInstance();

        // A response without this loader's collection leaves nothing to compare or save.
        if (serverResult == null) {
            return false;
        }
        // When both the database and the server list are empty, nothing needs writing, even if the
        // server timestamp moved.
        if (dbModule.count(getModelClass(), getScopeId()) == 0 && serverResult.getItems().size() == 0) {
            return false;
        }

        // Otherwise only the timestamp decides. An empty server list with a newer modifiedAt still
        // counts as new data.
        return isServerLastModifiedNewer(serverResult.getModifiedAt());
    }

    /**
     * Must be implemented to save the specific entity collection in the database.
     * @param serverResult the entity collection to save
     */
    public abstract void saveData(TServerResult serverResult);

    /**
     * Must be implemented to pick the specific entity collection from the server result.
     * @param rootScopeData the complete server result
     * @return the entity collection of this loader
     */
    public abstract TServerResult pickServerResult(RootScopeData rootScopeData);
}
