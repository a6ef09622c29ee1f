package com.brinovo.android.backspin.common.model.likes;

/**
 * An element the user can like: venues, venue offers and coupons.
 */
public interface Likeable {

    int getId();

    String getType();
}
