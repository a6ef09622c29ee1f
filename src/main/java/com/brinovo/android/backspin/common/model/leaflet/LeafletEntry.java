package com.brinovo.android.backspin.common.model.leaflet;

/**
 * An element the user can put on the leaflet: venue offers and coupons.
 */
public interface LeafletEntry {

    int getId();

    String getType();
}
