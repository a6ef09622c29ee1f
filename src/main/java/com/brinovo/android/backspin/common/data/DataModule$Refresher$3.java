package com.brinovo.android.backspin.common.data;

import com.brinovo.android.backspin.common.data.loaders.BaseLoader;
import com.brinovo.android.backspin.common.data.loaders.RootScopeDataLoader;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.LoadInfo;
import com.brinovo.android.backspin.common.model.ModificationDate;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Saves each root-scope loader's slice of the given RootScopeData and records a modification date
 * for every slice that changed.
 */
final class DataModule$Refresher$3 implements Callable {
    private RootScopeData rootScopeData;
    private DataModule.Refresher refresher;

    DataModule$Refresher$3(DataModule.Refresher refresher, RootScopeData rootScopeData) {
        this.refresher = refresher;
        this.rootScopeData = rootScopeData;
    }

    public final Object call() throws Exception {
        return loadRootScopeData();
    }

    private Void loadRootScopeData() throws Exception {
        List<ModificationDate> linkedList = new LinkedList<>();
        for (BaseLoader baseLoader : this.refresher.loaders) {
            if (baseLoader instanceof RootScopeDataLoader) {
                RootScopeDataLoader rootScopeDataLoader = (RootScopeDataLoader) baseLoader;
                try {
                    RootScopeDataCollection pickServerResult = rootScopeDataLoader.pickServerResult(this.rootScopeData);
                    if (rootScopeDataLoader.isNewDataAvailable(pickServerResult)) {
                        rootScopeDataLoader.saveData(pickServerResult);
                        // Dates are recorded only for saved slices, so unchanged types keep their
                        // earlier stamp.
                        linkedList.add(new ModificationDate(this.refresher.accountId, pickServerResult.getType(), pickServerResult.getModifiedAt()));
                    }
                } catch (Exception e) {
                    Logger.Network.e("loader for model type " + baseLoader.getModelClass() + " failed", e);
                    // A failing loader is skipped only when data for this account is already
                    // cached. Otherwise the exception is rethrown, the remaining loaders do not
                    // run and loadInfo is not set.
                    if (!this.refresher.dataModule.isDataCached(this.refresher.accountId)) {
                        throw e;
                    }
                }
            }
        }
        // The count is the number of saved slices. For example, if beacons and coupons changed but
        // categories did not, the count is 2.
        this.refresher.loadInfo = new LoadInfo(this.refresher.accountId, linkedList.size(), false, false, null, this.rootScopeData);
        // All dates are written in one batch after every loader has run, and the write is skipped
        // when nothing changed.
        if (linkedList.size() > 0) {
            DatabaseModule.getInstance().insertModificationDates(linkedList);
        }
        return null;
    }
}
