/*
 * A graph node holding an optional navigation point id, coordinates with a planar point derived
 * from them once, a region id, and its neighbours and outgoing edges. The region is transient and
 * is loaded from DatabaseModule by region id the first time it is asked for, including after
 * deserialization. getLevel and getIndoorLocation both go through that load. The setters keep the
 * list they are given, so Graph and NavigationUtils change neighbour lists in place. Since equals
 * is not overridden, nodes match only by identity, in HashMap keys too.
 */
package com.brinovo.android.backspin.navigation.model.graph;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.position.Point;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GraphNode implements Serializable {

    private List<GraphNode> neighbours;
    private List<GraphEdge> edgesToNeighbours;

    private Integer navigationPointId;
    private LatLng latLng;
    private Point point;
    private transient Region region;
    private int regionId;

    /**
     * Starts with empty modifiable lists, so a new node always has non-null neighbours and edges.
     */
    private GraphNode() {
        edgesToNeighbours = new LinkedList<>();
        neighbours = new LinkedList<>();
    }

    public GraphNode(Integer navigationPointId, double latitude, double longitude, int regionId) {
        this();
        this.navigationPointId = navigationPointId;
        this.latLng = new LatLng(latitude, longitude);
        this.regionId = regionId;
        // The point is fixed at construction and is not recomputed from latLng later.
        this.point = this.latLng.getPoint2D();
    }

    public GraphNode(double latitude, double longitude, int regionId) {
        // Creates a node with no navigation point id, so getNavigationPointId returns null for it.
        this(null, latitude, longitude, regionId);
    }

    @Override
    public String toString() {
        return "GraphNode{" +
                "mNavigationPointId=" + navigationPointId +
                ", mLatLng=" + latLng +
                '}';
    }

    public Integer getNavigationPointId() {
        return navigationPointId;
    }

    public int getRegionId() {
        return regionId;
    }

    public Region getRegion() {
        if (region == null) {
            region = DatabaseModule.getInstance().getForId(Region.class, this.regionId);
        }
        return region;
    }

    public Level getLevel() {
        return getRegion().getLevel();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Point getPoint() {
        return point;
    }

    public IndoorLocation getIndoorLocation() {
        return new IndoorLocation(latLng, getRegion().getLevel().getLevelNumber());
    }
    public List<GraphNode> getNeighbours() {
        return neighbours;
    }

    public void setNeighbours(List<GraphNode> neighbours) {
        this.neighbours = neighbours;
    }

    public List<GraphEdge> getEdgesToNeighbours() {
        return edgesToNeighbours;
    }

    public void setEdgesToNeighbours(List<GraphEdge> edgesToNeighbours) {
        this.edgesToNeighbours = edgesToNeighbours;
    }
}
