/*
 * Records a snap point that falls on one graph node, keeping that node with the distances and
 * position held by Intersection, as opposed to a point between two nodes.
 */
package com.brinovo.android.backspin.navigation.model.intersection;

import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;

/**
 * An intersection at a node of the graph.
 */
public class SingleNodeIntersection extends Intersection {

    private GraphNode node;

    public SingleNodeIntersection(double edgeDistance, double intersectionDistance, LatLng intersectionLatLng,
                                  GraphNode node) {
        super(edgeDistance, intersectionDistance, intersectionLatLng);
        this.node = node;
    }

    public GraphNode getNode() {
        return node;
    }
}
