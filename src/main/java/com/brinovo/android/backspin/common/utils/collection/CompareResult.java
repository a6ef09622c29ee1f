/*
 * Pairs the added and removed item lists that CollectionUtil.compare builds. The lists are stored
 * and returned as given, so callers share them.
 */
package com.brinovo.android.backspin.common.utils.collection;

import java.util.List;

/**
 * The result of {@link CollectionUtil#compare}.
 */
public class CompareResult<T> {

    private final List<T> addedItems;
    private final List<T> removedItems;

    public CompareResult(List<T> addedItems, List<T> removedItems) {
        this.addedItems = addedItems;
        this.removedItems = removedItems;
    }

    public List<T> getAddedItems() {
        return addedItems;
    }

    public List<T> getRemovedItems() {
        return removedItems;
    }
}
