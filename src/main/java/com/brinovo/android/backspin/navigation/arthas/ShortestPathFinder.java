package com.brinovo.android.backspin.navigation.arthas;

import com.brinovo.android.backspin.navigation.model.graph.Graph;
import com.brinovo.android.backspin.navigation.model.graph.GraphEdge;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the Dijkstra Algorithm.
 */
public final class ShortestPathFinder {

    /**
     * State is held in fields, so one instance must not run two searches at once. Each call resets
     * the state.
     */
    private List<GraphNode> targets;
    private NodePath bestPath;

    private HashMap<GraphNode, NodePath> paths;

    private List<GraphNode> frontier;

    /**
     * Finds the shortest path from start node to one of the target nodes.
     *
     * @param graph   The graph that all nodes are in.
     * @param start   Start node
     * @param targets Possible end nodes.
     * @return Shortest path, or null if no target is reachable
     */
    public final List<GraphNode> find(Graph graph, GraphNode start, GraphNode... targets) {

        // Returns null when no target is reachable, and also when start is itself a target,
        // because targets are never expanded. Edge weights must be non-negative, or improvements
        // can keep re-adding nodes indefinitely.
        this.targets = new LinkedList<>(Arrays.asList(targets));

        frontier = new LinkedList<>();
        frontier.add(start);

        List<GraphEdge> edges = graph.getEdges();

        bestPath = null;
        paths = new HashMap<>();
        paths.put(start, new NodePath(start));

        // Breitensuche
        while (!frontier.isEmpty()) {
            expandFrontier();
        }

        if (bestPath == null) {
            return null;
        } else {

            // The start node is not part of the returned path
            bestPath.getNodes().remove(0);
            return bestPath.getNodes();
        }
    }

    /**
     * Method to expand the frontier in order to find the shortest path
     */
    private void expandFrontier() {

        // Define the list of all nodes in the next frontier
        List<GraphNode> unexplored = new ArrayList<>();

        // loop over all nodes in the current frontier
        for (GraphNode node : frontier) {

            // If we found a target node, i.e. the end node for the route calculation, we will not
            // explore any further nodes. The number of nodes in a graph is finite and as we are all
            // using positive costs for the edges between the nodes, this behaviour is valid
            if (isTarget(node)) {
                continue;
            }

            // Loop over all edges from the current node
            for (GraphEdge edge : node.getEdgesToNeighbours()) {

                // Define the current destination node
                GraphNode destination = edge.getDestination();

                // Get the path to the current node
                NodePath nodePath = paths.get(node);

                // Create a new path using the edge and the destination node
                NodePath p = new NodePath(nodePath, destination, edge.getWeight());

                // Get the best path currently defined between the current destination node and
                // the start position
                NodePath bestPath = paths.get(destination);

                // Strict comparison keeps the first path found among equal-cost alternatives. A
                // node re-enters the frontier whenever its cost improves, so later rounds can
                // correct earlier paths.
                if (bestPath == null || p.getCost() < bestPath.getCost()) {

                    // The list is searched linearly. The check keeps a node from appearing twice
                    // in the next frontier.
                    if (unexplored.contains(destination) == false) {
                        unexplored.add(destination);
                    }

                    // Store the current path as the new best path as it has lower costs than
                    // exist before
                    paths.put(destination, p);

                    // Update the current best path for the route if the current node is the
                    // end point of the route and this path is better than all other paths
                    if (isTarget(destination) && (this.bestPath == null || p.getCost() < this.bestPath.getCost())) {
                        this.bestPath = p;
                    }
                }
            }
        }

        // after we finished expanding the frontier, we should define it as the new frontier
        frontier = unexplored;
    }

    /**
     * Loop over all targets, i.e. allowed end nodes, in order to decide whether the node is a
     * target node or not
     *
     * @param node The node to check
     * @return True if the node is a target node otherwise false
     */
    private boolean isTarget(GraphNode node) {

        return targets.contains(node);
    }
}
