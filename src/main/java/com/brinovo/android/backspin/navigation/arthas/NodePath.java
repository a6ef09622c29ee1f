package com.brinovo.android.backspin.navigation.arthas;

import com.brinovo.android.backspin.navigation.model.graph.GraphNode;

import java.util.ArrayList;

/**
 * Stores a path in the Graph and the associated cost. A path is a ordered set of nodes that is recursively constructed from the first node,
 * i.e. the start position.
 */
public final class NodePath {
    private double cost;
    private ArrayList<GraphNode> nodes;

    public NodePath(GraphNode start) {
        nodes = new ArrayList<>();
        nodes.add(start);
        this.cost = 0.0;
    }

    /**
     * Copies the parent's node list, so extending a path never changes the parent. Cost
     * accumulates. For example, a parent cost of 3.0 plus an edge weight of 2.5 gives 5.5.
     */
    public NodePath(NodePath path, GraphNode node, double cost) {
        nodes = new ArrayList<>(path.nodes);
        nodes.add(node);
        this.cost = path.cost + cost;
    }

    /**
     * Returns the live list. ShortestPathFinder removes the start node from it in place.
     */
    public final ArrayList<GraphNode> getNodes() {
        return nodes;
    }

    public final double getCost() {
        return cost;
    }
}
