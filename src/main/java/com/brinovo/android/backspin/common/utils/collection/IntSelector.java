package com.brinovo.android.backspin.common.utils.collection;

/**
 * Selects an int value of an element, see {@link CollectionUtil#toIntArray}.
 */
public interface IntSelector<T> {

    int select(T element);
}
