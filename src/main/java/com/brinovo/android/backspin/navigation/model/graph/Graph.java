/*
 * Builds a directed navigation graph of GraphNode and GraphEdge objects, either from given nodes
 * and edges, from regions of navigation points, or as a deep copy of another graph. Every
 * constructor leaves each node holding its outgoing edges and its neighbour list. The region path
 * resolves neighbour links through nodesById and turns each link's optional detail into an edge
 * cost, barrier flag and type. Subclasses can drop edges through isNeighbourAllowed.
 */
package com.brinovo.android.backspin.navigation.model.graph;

import android.util.SparseArray;

import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.navigation.NavigationPoint;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourDetail;
import com.brinovo.android.backspin.common.model.navigation.NavigationPointNeighbourLink;
import com.brinovo.android.backspin.common.model.navigation.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graph implements Serializable {

    private List<GraphNode> nodes;
    private List<GraphEdge> edges;
    private SparseArray<GraphNode> nodesById;

    public Graph(List<GraphNode> nodes, List<GraphEdge> edges) {
        this();

        this.nodes.addAll(nodes);
        this.edges.addAll(edges);

        // For each node, scans every edge, which costs nodes times edges; a node with no outgoing
        // edge gets empty lists.
        for (GraphNode node : this.nodes) {
            List<GraphNode> neighbours = new ArrayList<>();
            List<GraphEdge> neighbourLinks = new ArrayList<>();

            for (GraphEdge edge: this.edges) {
                // GraphNode does not override equals, so this matches the same node object, not
                // one with equal coordinates.
                if (edge.getStart().equals(node)) {
                    neighbours.add(edge.getDestination());
                    neighbourLinks.add(edge);
                }
            }

            node.setNeighbours(neighbours);
            node.setEdgesToNeighbours(neighbourLinks);
        }
    }

    public Graph(List<NavigationGraph> navigationGraphs) {
        this(collectRegions(navigationGraphs));
    }

    public Graph(Region... regions) {
        this();

        // The first pass creates and indexes every node before any link is resolved, so a
        // neighbour can sit in a later region. A duplicate point id overwrites the index entry,
        // while both nodes stay in the nodes list.
        for (Region region: regions) {
            for (NavigationPoint navigationPoint : region.getNavigationPoints()) {
                GraphNode node = new GraphNode(navigationPoint.getId(), navigationPoint.getLatitude(), navigationPoint.getLongitude(), region.getId());
                this.nodes.add(node);
                this.nodesById.put(navigationPoint.getId(), node);
            }
        }

        for (Region region: regions) {

            for (NavigationPoint navigationPoint : region.getNavigationPoints()) {
                GraphNode graphNode = this.nodesById.get(navigationPoint.getId());
                assert (graphNode != null);

                Map<GraphNode, NavigationPointNeighbourDetail> neighbourMap = getNeighbourMap(navigationPoint);
                // Neighbours come from a HashMap key set, so their order is not fixed, and two
                // links to the same node leave one entry.
                graphNode.setNeighbours(new ArrayList<>(neighbourMap.keySet()));

                List<GraphEdge> localEdges = new ArrayList<>();
                for (Map.Entry<GraphNode, NavigationPointNeighbourDetail> entry : neighbourMap.entrySet()) {
                    GraphNode neighbour = entry.getKey();
                    NavigationPointNeighbourDetail detail = entry.getValue();
                    double distance;
                    // A stored distance wins over the geometric one, and the weight then scales
                    // it: a distance of 10 with weight 1.5 costs 15.
                    if (detail != null && detail.getDistance() != null) {
                        distance = detail.getDistance();
                    } else {
                        distance = graphNode.getLatLng().distanceTo(neighbour.getLatLng());
                    }
                    if (detail != null && detail.getWeight() != null) {
                        distance *= detail.getWeight();
                    }
                    // A link without detail gets no type and counts as barrier free.
                    GraphEdge edge = new GraphEdge(graphNode, neighbour, detail != null ? detail.getNeighbourType() : null, distance, detail == null || detail.isBarrierFree());
                    localEdges.add(edge);
                }
                this.edges.addAll(localEdges);
                graphNode.setEdgesToNeighbours(localEdges);
            }
        }
    }

    private Graph() {
        nodes = new ArrayList<>();
        edges = new ArrayList<>();
        nodesById = new SparseArray<>();
    }


    /**
     * Builds new nodes from each node's id, coordinates and region id, then rebuilds edges by
     * looking their ends up by navigation point id. The new nodes start with empty lists that the
     * edge loop fills, so each node's neighbours follow the order of the other graph's edges.
     */
    public Graph(Graph other) {
        nodesById = new SparseArray<>();
        //copy nodes
        List<GraphNode> nodeCopies = new ArrayList<>();
        for (GraphNode otherNode : other.getNodes()) {
            GraphNode copy = new GraphNode(otherNode.getNavigationPointId(), otherNode.getLatLng().getLatitude(), otherNode.getLatLng().getLongitude(), otherNode.getRegionId());
            nodeCopies.add(copy);
            nodesById.put(copy.getNavigationPointId(), copy);
        }

        List<GraphEdge> edgeCopies = new ArrayList<>();
        //copy edges
        for (GraphEdge otherEdge : other.getEdges()) {

            GraphNode start = nodesById.get(otherEdge.getStart().getNavigationPointId());
            GraphNode destination = nodesById.get(otherEdge.getDestination().getNavigationPointId());
            GraphEdge edge = new GraphEdge(start, destination, otherEdge.getType(), otherEdge.getWeight(), otherEdge.isBarrierFree());
            edgeCopies.add(edge);

            List<GraphNode> neighbours = start.getNeighbours() == null ? new ArrayList<GraphNode>() : start.getNeighbours();
            neighbours.add(destination);
            start.setNeighbours(neighbours);

            List<GraphEdge> localEdges = start.getEdgesToNeighbours() == null ? new ArrayList<GraphEdge>() : start
                    .getEdgesToNeighbours();
            localEdges.add(edge);
            start.setEdgesToNeighbours(localEdges);


        }

        this.nodes = new ArrayList<>();
        this.edges = new ArrayList<>();
        this.nodes.addAll(nodeCopies);
        this.edges.addAll(edgeCopies);
    }

    private Map<GraphNode, NavigationPointNeighbourDetail> getNeighbourMap(NavigationPoint navigationPoint) {
        Map<GraphNode, NavigationPointNeighbourDetail> neighbourMap = new HashMap<>();
        // Works on a copy so that a matched detail is removed and cannot match a second link with
        // the same server id.
        List<NavigationPointNeighbourDetail> detailedNeighbours = new ArrayList<>(navigationPoint.getDetailedNeighbours());
        for (NavigationPointNeighbourLink link : navigationPoint.getNeighbourLinks()) {
            NavigationPointNeighbourDetail detail = null;
            for (int i = 0; i < detailedNeighbours.size(); i++) {
                if (link.getServerId().equals(detailedNeighbours.get(i).getNeighbour().getServerId())) {
                    detail = detailedNeighbours.get(i);
                    detailedNeighbours.remove(i);
                    break;
                }
            }
            // A server id that parses to no known node gives a null neighbour, which is skipped.
            GraphNode neighbour = this.nodesById.get(Integer.valueOf(link.getServerId()));
            if (neighbour != null && isNeighbourAllowed(detail)) {
                neighbourMap.put(neighbour, detail);
            }
        }
        return neighbourMap;
    }

    /**
     * May be overridden by subclasses to selectively ignore certain edges
     *
     * @param detail the detail of the current edge
     * @return true if the edge should be added to the graph
     */
    protected boolean isNeighbourAllowed(NavigationPointNeighbourDetail detail) {
        return true;
    }

    /**
     * Linear search that returns the first edge from one node to the other, or null when none
     * exists.
     */
    public GraphEdge getEdgeBetweenNodes(GraphNode from, GraphNode to) {
        for (GraphEdge e : edges) {
            if (e.getStart().equals(from) && e.getDestination().equals(to)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Flattens the regions of all graphs, keeping the order of the graphs and of their regions.
     */
    private static Region[] collectRegions(List<NavigationGraph> navigationGraphs) {
        List<Region> regionList = new ArrayList<>();
        for (Object navGraph : navigationGraphs.toArray()) {
            NavigationGraph navigationGraph = (NavigationGraph) navGraph;
            regionList.addAll(navigationGraph.getRegions());
        }
        Region[] regions = regionList.toArray(new Region[regionList.size()]);
        return regions;
    }

    public List<GraphNode> getNodes() {
        return nodes;
    }

    public List<GraphEdge> getEdges() {
        return edges;
    }

}
