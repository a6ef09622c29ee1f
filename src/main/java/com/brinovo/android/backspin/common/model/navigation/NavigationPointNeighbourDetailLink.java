/*
 * Links a NavigationPointNeighbourDetail to the NavigationPoint it points at, and keeps the owning
 * detail in its own parentId column.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * A link from a navigation point neighbour detail to a navigation point
 *
 */
public class NavigationPointNeighbourDetailLink
        extends Link<NavigationPointNeighbourDetail, NavigationPoint> {
    
    @DatabaseField(
            columnName = "parentId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    protected transient NavigationPointNeighbourDetail mParent;
    
    @Override
    public NavigationPointNeighbourDetail getParent() {
        return mParent;
    }
    
    /**
     * Sets the base class first and then this subclass's mParent, so both copies agree. The
     * parameter shadows the field, which is why this. is needed.
     */
    @Override
    public void setParent(NavigationPointNeighbourDetail mParent) {
        super.setParent( mParent );
        this.mParent = mParent;
    }
}
