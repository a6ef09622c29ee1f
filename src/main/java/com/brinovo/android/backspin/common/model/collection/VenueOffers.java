package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.venue.VenueOffer;

/**
 * The venue offers of a root scope data response.
 */
public class VenueOffers extends RootScopeDataCollection<VenueOffer> {
}
