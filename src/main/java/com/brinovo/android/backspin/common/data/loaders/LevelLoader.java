/*
 * Plugs Level into the root scope data flow: pickServerResult takes the levels collection out of a
 * RootScopeData response, and saveData stores its items for the current scope id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.Levels;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link Level}.
 */
public class LevelLoader extends RootScopeDataLoader<Level, Levels> {

    @Override
    public Class<Level> getModelClass() {
        return Level.class;
    }

    @Override
    public Levels pickServerResult(RootScopeData rootScopeData) {
        // May return null; isNewDataAvailable treats a null collection as no new data.
        return rootScopeData.getLevels();
    }

    @Override
    public void saveData(Levels levels) {
        DatabaseModule.getInstance().insertLevels(levels.getItems(), getScopeId());
    }

}
