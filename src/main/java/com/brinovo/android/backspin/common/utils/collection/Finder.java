package com.brinovo.android.backspin.common.utils.collection;

/**
 * Decides whether an element is kept by {@link CollectionUtil#where}.
 */
public interface Finder {

    boolean match(Object subject);
}
