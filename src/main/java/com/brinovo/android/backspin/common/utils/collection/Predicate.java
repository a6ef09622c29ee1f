package com.brinovo.android.backspin.common.utils.collection;

/**
 * Decides whether an element is the one {@link CollectionUtil#find} looks for.
 */
public interface Predicate<T> {

    boolean f(T element);
}
