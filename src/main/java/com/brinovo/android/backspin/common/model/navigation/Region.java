package com.brinovo.android.backspin.common.model.navigation;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.venue.ScopeModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Every collection here is eager. Reading a region from the database also loads its neighbour
 * links, navigation points and barriers, and in turn each point's own eager collections.
 */
public class Region extends ScopeModel {
    
    /**
     * Transient keeps Gson from serializing the back-reference to the graph by default.
     */
    @DatabaseField(columnName = "parentNavigationGraphId", foreign = true,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    private transient NavigationGraph parentNavigationGraph;
    
    @DatabaseField
    private String name;
    
    /**
     * The JSON key "level" fills the link, not the Level itself. getLevel() resolves it.
     */
    @SerializedName("level")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private RegionLevelLink levelLink;
    
    /**
     * "mParent" must match the field name in RegionNeighbourLink.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mParent")
    private Collection<RegionNeighbourLink> neighbours;
    
    /**
     * Cache for getLevel(). It is neither stored by ORMLite nor serialized by Gson.
     */
    @DatabaseField(persisted = false)
    private transient Level level;
    
    @DatabaseField
    private double northEastLatitude;
    
    @DatabaseField
    private double northEastLongitude;
    
    @DatabaseField
    private double southWestLatitude;
    
    @DatabaseField
    private double southWestLongitude;
    
    /**
     * "parentRegion" must match the field names in NavigationPoint and Barrier.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "parentRegion")
    private Collection<NavigationPoint> navigationPoints;
    
    @ForeignCollectionField(eager = true, foreignFieldName = "parentRegion")
    private Collection<Barrier> barriers;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Getter for Property 'northEast'
     *
     * @return the north east corner
     */
    public LatLng getNorthEast() {
        // A new LatLng is made on every call. Unlike LevelPlan, nothing is cached.
        return new LatLng( northEastLatitude, northEastLongitude );
    }
    
    /**
     * Getter for Property 'southWest'
     *
     * @return the south west corner
     */
    public LatLng getSouthWest() {
        return new LatLng( southWestLatitude, southWestLongitude );
    }
    
    public double getNorthEastLatitude() {
        return northEastLatitude;
    }
    
    public void setNorthEastLatitude(double northEastLatitude) {
        this.northEastLatitude = northEastLatitude;
    }
    
    public double getNorthEastLongitude() {
        return northEastLongitude;
    }
    
    public void setNorthEastLongitude(double northEastLongitude) {
        this.northEastLongitude = northEastLongitude;
    }
    
    public double getSouthWestLatitude() {
        return southWestLatitude;
    }
    
    public void setSouthWestLatitude(double southWestLatitude) {
        this.southWestLatitude = southWestLatitude;
    }
    
    public double getSouthWestLongitude() {
        return southWestLongitude;
    }
    
    public void setSouthWestLongitude(double southWestLongitude) {
        this.southWestLongitude = southWestLongitude;
    }
    
    /**
     * Getter for Property 'navigationPoints'
     *
     * @return the navigationPoints
     */
    public Collection<NavigationPoint> getNavigationPoints() {
        // Gives callers an empty list instead of null. The plain ArrayList is not backed by the
        // database.
        if (navigationPoints == null) {
            navigationPoints = new ArrayList<>();
        }
        return navigationPoints;
    }
    
    /**
     * Getter for Property 'barriers'
     *
     * @return the barriers
     */
    public Collection<Barrier> getBarriers() {
        
        if (barriers == null) {
            barriers = new ArrayList<>();
        }
        
        return barriers;
    }
    
    /**
     * Getter for neighbourship links
     *
     * @return The region link neighbours
     */
    public Collection<RegionNeighbourLink> getNeighbours() {
        // Gives callers an empty list instead of null. The plain ArrayList is not backed by the
        // database.
        if (null == neighbours) {
            neighbours = new ArrayList<>();
        }
        
        return neighbours;
    }
    
    /**
     * Getter for Property 'parentNavigationGraph'
     *
     * @return the parent navigation graph
     */
    public NavigationGraph getParentNavigationGraph() {
        return parentNavigationGraph;
    }
    
    /**
     * Setter for Property 'parentNavigationGraph'
     *
     * @param parentNaviagationGraph the parentNavigationGraph to set
     */
    public void setParentNavigationGraph(NavigationGraph parentNaviagationGraph) {
        this.parentNavigationGraph = parentNaviagationGraph;
    }
    
    /**
     * Getter for Property 'levelLink'
     *
     * @return the level link
     */
    public RegionLevelLink getLevelLink() {
        return levelLink;
    }
    
    /**
     * Setter for Property 'levelLink'
     *
     * @param levelLink the levelLink to set
     */
    public void setLevelLink(RegionLevelLink levelLink) {
        // Clears the level cached by getLevel(), so the next call resolves the new link.
        this.levelLink = levelLink;
        this.level = null;
    }
    
    /**
     * Getter for Property 'level'
     *
     * @return The assigned level or null if none is assigned to this region
     */
    public Level getLevel() {
        // Returns null when there is no link. If the link's child is null, the next call tries
        // again. A non-null level is kept until setLevelLink() is called.
        if (level == null && levelLink != null) {
            this.level = levelLink.getChild();
        }
        return level;
    }
}
