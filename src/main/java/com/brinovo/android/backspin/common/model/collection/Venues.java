package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.venue.Venue;

/**
 * The venues of a root scope data response.
 */
public class Venues extends RootScopeDataCollection<Venue> {
}
