/*
 * Loads beacons as part of a root-scope result. It picks the Beacons collection out of
 * RootScopeData and stores its items under this loader's scope id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.collection.Beacons;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

public class BeaconLoader extends RootScopeDataLoader<Beacon, Beacons> {
    public Class<Beacon> getModelClass() {
        return Beacon.class;
    }

    public Beacons pickServerResult(RootScopeData rootScopeData) {
        return rootScopeData.getBeacons();
    }

    /**
     * The scope id stays null unless setScopeId was called.
     */
    public void saveData(Beacons beacons) {
        DatabaseModule.getInstance().insertBeacons(beacons.getItems(), getScopeId());
    }
}
