package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.Beacon;

/**
 * The beacons of a root scope data response.
 */
public class Beacons extends RootScopeDataCollection<Beacon> {
}
