/*
 * Records a snap point that lies on an edge between two graph nodes. It keeps both end nodes along
 * with the distances and position held by Intersection.
 */
package com.brinovo.android.backspin.navigation.model.intersection;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;

/**
 * An intersection on the edge between two nodes.
 */
public class EdgeIntersection extends Intersection {

    /**
     * The edge's two end nodes, in the order passed to the constructor; nothing here checks that
     * they are adjacent.
     */
    private GraphNode enclosingNodeOne;
    private GraphNode enclosingNodeTwo;

    public EdgeIntersection(double edgeDistance, double intersectionDistance, LatLng intersectionLatLng,
                            GraphNode enclosingNodeOne, GraphNode enclosingNodeTwo) {
        super(edgeDistance, intersectionDistance, intersectionLatLng);
        this.enclosingNodeOne = enclosingNodeOne;
        this.enclosingNodeTwo = enclosingNodeTwo;
    }

    public GraphNode getEnclosingNodeOne() {
        return enclosingNodeOne;
    }

    public GraphNode getEnclosingNodeTwo() {
        return enclosingNodeTwo;
    }
}
