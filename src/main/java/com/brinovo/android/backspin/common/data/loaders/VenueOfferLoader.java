/*
 * Binds VenueOffer to the root scope data flow. pickServerResult extracts the venue offer
 * collection from the RootScopeData response, and saveData hands its items with the current scope
 * id to insertVenueOffers.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.VenueOffers;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link VenueOffer}.
 */
public class VenueOfferLoader extends RootScopeDataLoader<VenueOffer, VenueOffers> {

    @Override
    public Class<VenueOffer> getModelClass() {
        return VenueOffer.class;
    }

    @Override
    public VenueOffers pickServerResult(RootScopeData rootScopeData) {
        // Passed back unchanged; a null value makes isNewDataAvailable return false.
        return rootScopeData.getVenueOffers();
    }

    @Override
    public void saveData(VenueOffers venueOffers) {
        DatabaseModule.getInstance().insertVenueOffers(venueOffers.getItems(), getScopeId());
    }

}
