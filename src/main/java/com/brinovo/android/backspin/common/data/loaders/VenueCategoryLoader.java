/*
 * Binds VenueCategory to the root scope data flow. pickServerResult takes the venue category
 * collection from the full RootScopeData response, and saveData stores its items for the current
 * scope through insertVenueCategories.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.VenueCategories;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;
import com.brinovo.android.backspin.common.model.venue.VenueCategory;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link VenueCategory}.
 */
public class VenueCategoryLoader extends RootScopeDataLoader<VenueCategory, VenueCategories> {

    @Override
    public Class<VenueCategory> getModelClass() {
        return VenueCategory.class;
    }

    @Override
    public VenueCategories pickServerResult(RootScopeData rootScopeData) {
        // A null collection here counts as no new data in isNewDataAvailable.
        return rootScopeData.getVenueCategories();
    }

    @Override
    public void saveData(VenueCategories venueCategories) {
        DatabaseModule.getInstance().insertVenueCategories(venueCategories.getItems(), getScopeId());
    }

}
