/*
 * Records one neighbourship from a Region to another Region, stored with its owner in parentId.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * Link between regions.
 *
 */
public class RegionNeighbourLink extends Link<Region, Region> {
    
    /**
     * Region's neighbours collection names mParent as its foreign field, so this field's name must
     * not change. uniqueCombo adds parentId to the table's combined unique constraint.
     */
    @DatabaseField(
            columnName = "parentId",
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            uniqueCombo = true)
    protected transient Region mParent;
    
    @Override
    public Region getParent() {
        return mParent;
    }
    
    @Override
    public void setParent(Region mParent) {
        super.setParent( mParent );
        this.mParent = mParent;
    }
}
