/*
 * Describes one edge from a NavigationPoint: its kind, distance, weight and barrier-free flag,
 * plus a link to the neighbouring point. Rows belong to their point through mParent, which
 * NavigationPoint's detailedNeighbours collection names as its foreign field.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Scoped;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Details about a neighbour of a navigation point
 *
 */
public class NavigationPointNeighbourDetail extends BaseEntity implements Scoped {
    
    /**
     * Known neighbourType values. getNeighbourType returns the raw string, so other values can
     * still appear.
     */
    public static final String NEIGHBOUR_TYPE_STAIRS = "stairs";
    public static final String NEIGHBOUR_TYPE_ESCALATOR = "escalator";
    public static final String NEIGHBOUR_TYPE_ELEVATOR = "elevator";
    
    /**
     * allowGeneratedIdInsert lets ORMLite insert an id already read from JSON, and it generates an
     * id only while the field is still 0.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private int mId;
    
    @SerializedName("neighbourType")
    @DatabaseField(columnName = "neighbourType")
    private String mNeighbourType;
    
    /**
     * These boxed fields stay null when the JSON omits the key, so callers that unbox distance,
     * weight or barrierFree must check for null first.
     */
    @SerializedName("distance")
    @DatabaseField(columnName = "distance")
    private Double mDistance;
    
    @SerializedName("weight")
    @DatabaseField(columnName = "weight")
    private Double mWeight;
    
    @SerializedName("barrierFree")
    @DatabaseField(columnName = "barrierFree")
    private Boolean mBarrierFree;
    
    @DatabaseField(columnName = "parentNavigationPointId", foreign = true, foreignAutoCreate =
            true, foreignAutoRefresh = true)
    private transient NavigationPoint mParent;
    
    @SerializedName("neighbour")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private NavigationPointNeighbourDetailLink mNeighbour;
    
    /**
     * transient hides this field from Gson, so apart from loading from the table it only gets a
     * value through setScopeId.
     */
    @DatabaseField(columnName = "scopeId")
    private transient int mScopeId;
    
    public int getId() {
        return mId;
    }
    
    public String getNeighbourType() {
        return mNeighbourType;
    }
    
    public Double getDistance() {
        return mDistance;
    }
    
    public Double getWeight() {
        return mWeight;
    }
    
    public Boolean isBarrierFree() {
        return mBarrierFree;
    }
    
    public NavigationPoint getParent() {
        return mParent;
    }
    
    public void setParent(NavigationPoint parent) {
        this.mParent = parent;
    }
    
    public NavigationPointNeighbourDetailLink getNeighbour() {
        return mNeighbour;
    }
    
    @Override
    public String getServerId() {
        // Uses the local id as text. For example, id 42 gives "42", and an unassigned id gives
        // "0".
        return String.valueOf( getId() );
    }
    
    @Override
    public int getScopeId() {
        return mScopeId;
    }
    
    @Override
    public void setScopeId(int scopeId) {
        this.mScopeId = scopeId;
    }
}
