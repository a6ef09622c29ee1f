/*
 * Models one node of a navigation graph: a latitude and longitude belonging to a Region, with its
 * edges held as link rows. ORMLite loads both edge collections eagerly together with the point. It
 * matches each row by the child's mParent field. getNeighbours turns the links into
 * NavigationPoint objects on demand through Link.resolve, and the result is cached in a field that
 * is neither stored nor serialized.
 */
package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.Link;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A point in a geospatial navigation network/graph with links to its neighbours.
 *
 */
public class NavigationPoint extends ScopeModel {
    
    @DatabaseField(columnName = "parentRegionId", foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private transient Region parentRegion;
    
    /**
     * The JSON key neighbours fills these link objects, not the neighbours list below.
     * foreignFieldName must match the mParent field of NavigationPointNeighbourLink.
     */
    @SerializedName("neighbours")
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<NavigationPointNeighbourLink> neighbourLinks;
    
    /**
     * Detailed information about the neighbours
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<NavigationPointNeighbourDetail> detailedNeighbours;
    
    /**
     * persisted = false keeps this list out of the table and transient keeps it out of JSON, so it
     * exists only as the cache for getNeighbours.
     */
    @DatabaseField(persisted = false)
    private transient List<NavigationPoint> neighbours;
    
    @DatabaseField
    private double longitude;
    
    @DatabaseField
    private double latitude;
    
    public double getLongitude() {
        return longitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public Region getParentRegion() {
        return parentRegion;
    }
    
    public void setParentRegion(Region parent) {
        this.parentRegion = parent;
    }
    
    /**
     * Returns the collection of neighbour links
     *
     * @return the neighbour links
     */
    public Collection<NavigationPointNeighbourLink> getNeighbourLinks() {
        if (neighbourLinks == null) {
            this.neighbourLinks = new ArrayList<>();
        }
        return neighbourLinks;
    }
    
    /**
     * Lazy read of the neighbors
     */
    public List<NavigationPoint> getNeighbours() {
        // Passes the raw link field, not getNeighbourLinks(), together with the current cache, and
        // keeps whatever Link.resolve returns as the new cache.
        neighbours = Link.resolve(neighbourLinks, neighbours);
        return this.neighbours;
    }
    
    /**
     * Detailed information about the neighbours
     *
     * @return the detailed neighbours
     */
    public Collection<NavigationPointNeighbourDetail> getDetailedNeighbours() {
        if (null == detailedNeighbours) {
            detailedNeighbours = new ArrayList<>();
        }
        return detailedNeighbours;
    }
}
