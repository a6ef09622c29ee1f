/*
 * Binds Venue to the root scope data flow: pickServerResult selects the venue collection from a
 * RootScopeData response, and saveData inserts its items under the current scope id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.Venues;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;
import com.brinovo.android.backspin.common.model.venue.Venue;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link Venue}.
 */
public class VenueLoader extends RootScopeDataLoader<Venue, Venues> {

    @Override
    public Class<Venue> getModelClass() {
        return Venue.class;
    }

    @Override
    public Venues pickServerResult(RootScopeData rootScopeData) {
        // May be null, which isNewDataAvailable reads as no new data.
        return rootScopeData.getVenues();
    }

    @Override
    public void saveData(Venues venues) {
        DatabaseModule.getInstance().insertVenues(venues.getItems(), getScopeId());
    }

}
