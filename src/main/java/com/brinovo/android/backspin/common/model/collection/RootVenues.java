package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.venue.RootVenue;

/**
 * The root venues of the account, with their modification date.
 */
public class RootVenues extends RootScopeDataCollection<RootVenue> {
}
