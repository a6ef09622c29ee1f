/*
 * A directed edge from a start node to a destination node with a cost, an optional type and a
 * barrier-free flag. Graph builds region edges with a cost equal to a distance times an optional
 * weight factor. The shorter constructors leave the type null, and the shortest also marks the
 * edge barrier free.
 */
package com.brinovo.android.backspin.navigation.model.graph;

import java.io.Serializable;

public class GraphEdge implements Serializable {
    private GraphNode start;
    private GraphNode destination;

    private double weight;
    private String type;
    private boolean barrierFree;

    public GraphEdge(GraphNode start, GraphNode destination, String type, double weight, boolean barrierFree) {
        this.start = start;
        this.destination = destination;
        this.type = type;
        this.weight = weight;
        this.barrierFree = barrierFree;
    }

    public GraphEdge(GraphNode start, GraphNode destination, double weight, boolean barrierFree) {
        this(start, destination, null, weight, barrierFree);
    }

    public GraphEdge(GraphNode start, GraphNode destination, double weight) {
        this(start, destination, weight, true);
    }

    @Override
    public String toString() {
        return getStart().getNavigationPointId() + " -> " + getDestination().getNavigationPointId() + " : " + weight;
    }

    public String getType() {
        return type;
    }

    public GraphNode getStart() {
        return start;
    }

    public GraphNode getDestination() {
        return destination;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isBarrierFree() {
        return barrierFree;
    }
}
