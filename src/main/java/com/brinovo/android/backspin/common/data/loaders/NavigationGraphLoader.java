/*
 * Binds NavigationGraph to the root scope data flow. pickServerResult selects the navigation graph
 * collection from the complete RootScopeData response, and saveData writes that collection's items
 * through insertNavigationGraphs under the current scope id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.NavigationGraphs;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link NavigationGraph}.
 */
public class NavigationGraphLoader extends RootScopeDataLoader<NavigationGraph, NavigationGraphs> {

    @Override
    public Class<NavigationGraph> getModelClass() {
        return NavigationGraph.class;
    }


    @Override
    public NavigationGraphs pickServerResult(RootScopeData rootScopeData) {
        // A null result here makes isNewDataAvailable answer false.
        return rootScopeData.getNavigationGraphs();
    }


    @Override
    public void saveData(NavigationGraphs navigationGraphs) {
        DatabaseModule.getInstance().insertNavigationGraphs(navigationGraphs.getItems(), getScopeId());
    }

}
