package com.brinovo.android.backspin.common.utils.collection;

/**
 * Decides whether two elements stand for the same item, see {@link CollectionUtil#compare}.
 */
public interface Comparer<S, T> {

    boolean match(S source, T target);
}
