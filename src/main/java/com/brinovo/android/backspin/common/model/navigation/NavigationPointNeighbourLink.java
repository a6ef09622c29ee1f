/*
 * Records one directed edge from a NavigationPoint to a neighbouring NavigationPoint, with the
 * owner kept in parentId.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * A link between two neighbour navigation points
 *
 */
public class NavigationPointNeighbourLink extends Link<NavigationPoint, NavigationPoint> {
    
    /**
     * NavigationPoint's neighbourLinks collection finds these rows through this field by its name,
     * mParent, so renaming the field breaks eager loading.
     */
    @DatabaseField(
            columnName = "parentId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    protected transient NavigationPoint mParent;
    
    @Override
    public NavigationPoint getParent() {
        return mParent;
    }
    
    @Override
    public void setParent(NavigationPoint mParent) {
        super.setParent( mParent );
        this.mParent = mParent;
    }
}
