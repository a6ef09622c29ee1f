package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A barrier defines the boundaries of a level. Can be used to check whether a point is inside a
 * valid area or not.
 *
 */
public class Barrier extends ScopeModel {
    
    /**
     * Internal: reference to the parent region
     */
    @DatabaseField(columnName = "parentRegionId", foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private transient Region parentRegion;
    
    /**
     * The type of this barrier
     */
    @DatabaseField
    private String barrierType;
    
    /**
     * A value describing the penalty of passing this barrier.
     */
    @DatabaseField
    private int strength;
    
    /**
     * Eager, so all points are loaded whenever the barrier is read from the database.
     */
    @ForeignCollectionField(eager = true)
    private Collection<BarrierPoint> barrierPoints;
    
    /**
     * Getter for Property 'barrierType'
     *
     * @return the barrierType
     */
    public String getBarrierType() {
        return barrierType;
    }
    
    /**
     * Setter for Property 'barrierType'
     *
     * @param barrierType the barrierType to set
     */
    public void setBarrierType(String barrierType) {
        this.barrierType = barrierType;
    }
    
    /**
     * Getter for Property 'barrierStrength'
     *
     * @return the barrierStrength
     */
    public int getStrength() {
        return strength;
    }
    
    /**
     * Setter for Property 'barrierStrength'
     *
     * @param strength the barrierStrength to set
     */
    public void setStrength(int strength) {
        this.strength = strength;
    }
    
    /**
     * Getter for Property 'barrierPoints'
     *
     * @return the barrierPoints
     */
    public Collection<BarrierPoint> getBarrierPoints() {
        // A barrier built without the database, such as one made by Gson or new, may have a null
        // collection. Callers always get a list. The fallback is a plain ArrayList, so adding to
        // it writes nothing to the database.
        if (barrierPoints == null) {
            barrierPoints = new ArrayList<BarrierPoint>();
        }
        return barrierPoints;
    }
    
    /**
     * Getter for Property 'region'
     *
     * @return the region this barrier belongs to
     */
    public Region getParentRegion() {
        return parentRegion;
    }
    
    /**
     * Setter for Property 'region'
     *
     * @param parentRegion the region to set
     */
    public void setParentRegion(Region parentRegion) {
        // Region's barriers collection names this field "parentRegion" as its foreign field.
        // Renaming the field breaks that mapping.
        this.parentRegion = parentRegion;
    }
}
