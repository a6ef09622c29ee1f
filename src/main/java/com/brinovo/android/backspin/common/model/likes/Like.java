package com.brinovo.android.backspin.common.model.likes;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.field.DatabaseField;

/**
 * Model class which is used to persist likes
 *
 */
public class Like extends BaseEntity {
    
    /**
     * The database assigns this on insert. A Like made with the constructor has id 0 until it is
     * created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    
    @DatabaseField(columnName = "scopeId")
    private int mScopeId;
    
    @DatabaseField(columnName = "likedId")
    private int mLikedId;
    
    @DatabaseField(columnName = "likedType")
    private String mLikedType;
    
    /**
     * Default constructor for ormlite
     */
    public Like() {
        super();
    }
    
    /**
     * Constructor
     *
     * @param scopeId   the scope id
     * @param likedId   the id of the liked item
     * @param likedType the type of the liked item
     */
    public Like(int scopeId, int likedId, String likedType) {
        // The id is not set here. It is left to the database's generated id.
        super();
        mScopeId = scopeId;
        mLikedId = likedId;
        mLikedType = likedType;
    }
    
    public int getId() {
        return mId;
    }
    
    public int getScopeId() {
        return mScopeId;
    }
    
    public int getLikedId() {
        return mLikedId;
    }
    
    public String getLikedType() {
        return mLikedType;
    }
}
