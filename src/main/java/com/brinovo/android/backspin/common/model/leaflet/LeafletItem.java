package com.brinovo.android.backspin.common.model.leaflet;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.field.DatabaseField;

/**
 * Model class which is used to persist leaflet items
 *
 */
public class LeafletItem extends BaseEntity {
    
    /**
     * The database assigns this on insert. Until the item has been created, getId() returns 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    
    @DatabaseField(columnName = "scopeId")
    private int mScopeId;
    
    @DatabaseField(columnName = "itemId")
    private int mItemId;
    
    @DatabaseField(columnName = "itemType")
    private String mItemType;
    
    /**
     * Default constructor for ormlite
     */
    public LeafletItem() {
        super();
    }
    
    /**
     * Constructor
     *
     * @param scopeId   the scope id
     * @param itemId    the id of the item
     * @param itemType  the type of the item
     */
    public LeafletItem(int scopeId, int itemId, String itemType) {
        // The id is not set here. It is left to the database's generated id.
        super();
        mScopeId = scopeId;
        mItemId = itemId;
        mItemType = itemType;
    }
    
    /**
     * Returns the id of this leaflet item
     *
     * @return the id of this leaflet item
     */
    public int getId() {
        return mId;
    }
    
    /**
     * Returns the scope id
     *
     * @return the scope id
     */
    public int getScopeId() {
        return mScopeId;
    }
    
    /**
     * Returns the id of the item
     *
     * @return the id of the item
     */
    public int getItemId() {
        return mItemId;
    }
    
    /**
     * Returns the type of the item
     *
     * @return the type of the item
     */
    public String getItemType() {
        return mItemType;
    }
}
