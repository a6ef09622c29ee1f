/*
 * Links a Region to its Level. Region.getLevel reads the child of this link and caches it.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.Link;
import com.j256.ormlite.field.DatabaseField;

/**
 * Link between region and level.
 *
 */
public class RegionLevelLink extends Link<Region, Level> {
    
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
    
    /**
     * Sets the parent both in the base class and in this field, which backs the parentId column.
     */
    @Override
    public void setParent(Region mParent) {
        super.setParent( mParent );
        this.mParent = mParent;
    }
}
