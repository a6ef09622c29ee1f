package com.brinovo.android.backspin.navigation.arthas;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.position.Point;
import com.brinovo.android.backspin.common.utils.MapUtil;
import com.brinovo.android.backspin.common.utils.navigation.BarrierDetector;
import com.brinovo.android.backspin.common.utils.navigation.RegionFinder;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;
import com.brinovo.android.backspin.navigation.model.intersection.EdgeIntersection;
import com.brinovo.android.backspin.navigation.model.intersection.Intersection;
import com.brinovo.android.backspin.navigation.model.intersection.SingleNodeIntersection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@link PathSnapper} is able to find an {@link Intersection} for each {@link IndoorLocation}
 * that is part of a {@link Region}. In case of a {@link EdgeIntersection} the location has to be
 * adjusted to a possible route.
 */
public final class PathSnapper {

    /**
     * Regions are copied, but graphNodes shares the caller's list. Barrier detectors are built
     * lazily, one per region.
     */
    private List<Region> regions;
    private List<GraphNode> graphNodes;

    private RegionFinder regionFinder;

    private Map<Region, BarrierDetector> barrierDetectors;

    /**
     * Replaced on every findIntersection call. Holds the distanceTo value for each candidate node
     * and is read by the sort and by the helper below.
     */
    Map<GraphNode, Double> distances;


    /**
     * @param regions    {@link List} of {@link Region}s
     * @param graphNodes {@link List} of {@link GraphNode}s
     */
    public PathSnapper(List<Region> regions, List<GraphNode> graphNodes) {
        this.regions = new ArrayList<>(regions);
        this.graphNodes = graphNodes;
        this.regionFinder = new RegionFinder(this.regions);
        this.barrierDetectors = new HashMap<>();
    }


    /**
     * Finds an {@link Intersection} for a given {@link IndoorLocation}. A {@link Intersection} can
     * be on either a {@link EdgeIntersection} or on a {@link SingleNodeIntersection}.
     * <p>
     * When there is no {@link Region} around or no {@link Intersection} was found, null will be
     * returned.
     *
     * @param currentLocation The current {@link IndoorLocation}
     * @return {@link Intersection}
     */
    public synchronized Intersection findIntersection(IndoorLocation currentLocation) {

        // The region finder falls back to the nearest region on the level. Null here therefore
        // means no region exists on that level.
        Region currentRegion = this.regionFinder.find(currentLocation);

        if (currentRegion == null) {
            Logger.Navigation.e("Could not find a region close to the location. Something seems "
                    + "to be wrong with the provided KML file.");
            return null;
        }

        // There might be two or more nodes that have the same distance or are very close to
        // another node. As defining the correct closest node is a hard problem, we store all
        // nodes that are close in a list and try to find a line, i.e. a view, that leads to a
        // route in the input currentLocation
        List<GraphNode> closestNodes = new LinkedList<>();

        double smallestDistanceFound = Double.MAX_VALUE;

        int nodesInRegion = 0;


        distances = new HashMap<>();

        BarrierDetector barrierDetector = this.getBarrierDetector(currentRegion);


        // Loop over all nodes of the current region and decide whether we use the node for
        // intersection calculation or not
        for (GraphNode node : new ArrayList<>(this.graphNodes)) {

            // Skip all nodes that are in another region
            if (node.getRegionId() != currentRegion.getId()) {
                continue;
            }

            nodesInRegion++;

            double currentDistance = MapUtil.differenceBetweenLatLng(
                    currentLocation.getLatLng(), node.getLatLng());

            // Decide whether this node is within 2.5 times the smallest distance found so far
            boolean isCloseToSmallestFoundDistance =
                    smallestDistanceFound == Double.MAX_VALUE
                            || currentDistance <= 2.5 * smallestDistanceFound;

            // Check if there are any Barriers in between the node and the location
            boolean isBarrierInBetween =
                    barrierDetector.isAnyBarrierInBetween(
                            node.getLatLng(), currentLocation.getLatLng());

            if (isCloseToSmallestFoundDistance && !isBarrierInBetween) {
                // Acceptance uses differenceBetweenLatLng, but sorting uses distanceTo, which is a
                // different measure.
                smallestDistanceFound = Math.min(currentDistance, smallestDistanceFound);
                closestNodes.add(node);

                // Remember the distance to the node for sorting
                this.distances.put(node, new Double(
                        node.getLatLng().distanceTo(currentLocation.getLatLng())));
            }
        }

        // Sort the nodes by their distance to the current location
        Collections.sort(closestNodes, new Comparator<GraphNode>() {

            public int compare(GraphNode nodeA, GraphNode nodeB) {
                Double distanceA = PathSnapper.this.distances.get(nodeA);
                Double distanceB = PathSnapper.this.distances.get(nodeB);
                return distanceA.compareTo(distanceB);
            }
        });

        Logger.Navigation.d("LineIntersector: found " + closestNodes.size() + " closest nodes ("
                + nodesInRegion + " in region)");

        // Exit calculating an intersection, when we found no nodes that are close to the
        // currentLocation
        if (closestNodes.size() == 0) {
            Logger.Navigation.e("Could not find an intersection nor a close node. Something went "
                    + "wrong, maybe the path-set is incomplete?");
            return null;
        }

        return findIntersection(currentRegion, currentLocation, closestNodes);
    }

    /**
     * Loop over all nodes that should be used in order to find intersections.
     *
     * @param region         The corresponding {@link Region} of the {@link IndoorLocation}
     * @param currentLocation The current {@link IndoorLocation}
     * @param graphNodes      {@link List} of {@link GraphNode}s
     * @return {@link Intersection}
     */
    private Intersection findIntersection(Region region, IndoorLocation currentLocation, List<GraphNode> graphNodes) {

        // Candidates arrive nearest first. The first node either yields an edge intersection or
        // becomes a single-node intersection. Later nodes can only replace the result with an edge
        // intersection of smaller intersectionDistance.
        Intersection intersection = null;

        for (GraphNode graphNode : graphNodes) {

            // Get the distance that we need for the closest node to the current location
            double closestNodeDistance = this.distances.get(graphNode);

            // Define the very natural distance, i.e. the distance between the location
            // and the graph node
            double distanceBetweenClosestNodeAndLocation =
                    currentLocation.getLatLng().differenceTo(graphNode.getLatLng());

            // Loop over all neighbour nodes in order to calculate the intersections
            for (GraphNode neighbourNode : graphNode.getNeighbours()) {

                // Also skips neighbours outside this snapper's node list. contains is linear, so
                // this costs one list scan per neighbour.
                boolean isNodeInNextRegion =
                        neighbourNode.getRegionId() != graphNode.getRegionId()
                                || !this.graphNodes.contains(neighbourNode);

                // Skip all nodes that are from different regions or not part of the graph
                if (isNodeInNextRegion) {
                    continue;
                }

                // Calculate the natural distance between a location and a neighbour node
                double distanceBetweenLocationAndNeighbourNode =
                        currentLocation.getLatLng().differenceTo(neighbourNode.getLatLng());

                // Calculate all needed distances to later check the condition
                double distanceBetweenClosestNodeAndNeighbourNode =
                        graphNode.getLatLng().differenceTo(neighbourNode.getLatLng());

                // How much farther the location is from the neighbour than the node is. For
                // example, 7 − 5 = 2, which is then compared with 2.5 × the location-to-node
                // difference.
                double edgeDistance = distanceBetweenLocationAndNeighbourNode
                        - distanceBetweenClosestNodeAndNeighbourNode;

                // Detour test. Location-to-neighbour plus location-to-node minus node-to-neighbour
                // must stay below 1.5 × location-to-node. For example, 11 + 4 − 10 = 5 < 6 passes.
                // A location exactly on the node gives 0 < 0 and always fails.
                boolean isValid = currentLocation.getLatLng().distanceTo(neighbourNode.getLatLng())
                        + closestNodeDistance - graphNode.getLatLng()
                        .distanceTo(neighbourNode.getLatLng())
                        < 1.5 * closestNodeDistance;

                // Skip neighbour nodes whose edge deviates too much from the current location
                if (edgeDistance > 2.5 * distanceBetweenClosestNodeAndLocation || !isValid) {
                    continue;
                }

                // Define start and end points of the line between the closest node and
                // the neighbour node as we need them to calculate the line intersection
                Point startPoint = graphNode.getPoint();
                Point endPoint = neighbourNode.getPoint();

                // Calculate the intersection
                Point intersectionPoint = MapUtil.getLineIntersectionPoint(
                        currentLocation.getLatLng().getPoint2D(),
                        startPoint,
                        endPoint);

                // Check whether the intersection point is on the line and there
                // is no barrier between the intersection point and the location
                BarrierDetector barrierDetector = this.getBarrierDetector(region);
                if (!MapUtil.isPointOnLine(intersectionPoint, startPoint, endPoint)
                        || barrierDetector.isAnyBarrierInBetween(
                        MapUtil.convert2DToLatLng(intersectionPoint),
                        currentLocation.getLatLng())) {
                    intersectionPoint = null;
                }

                if (intersectionPoint != null) {
                    double intersectionDistance =
                            intersectionPoint.distanceTo(currentLocation.getLatLng().getPoint2D());

                    // Save the found intersection if there is no intersection found so far or
                    // the current found intersection has lower costs
                    if (intersection == null
                            || intersectionDistance < intersection.getIntersectionDistance()) {
                        intersection = new EdgeIntersection(
                                edgeDistance,
                                intersectionDistance,
                                MapUtil.convert2DToLatLng(intersectionPoint),
                                graphNode,
                                neighbourNode);
                    }
                }
            }

            // If the intersection could not be found so far, we will find an intersection node
            if (intersection == null) {

                // Runs at most once. It applies only to the first, nearest node, because after it
                // intersection is never null again.
                double intersectionNodeEdgeDistance =
                        currentLocation.getLatLng().differenceTo(graphNode.getLatLng());

                double intersectionDistance =
                        currentLocation.getLatLng().distanceTo(graphNode.getLatLng());

                LatLng latLng = graphNode.getLatLng();

                // Create the new intersection node
                intersection = new SingleNodeIntersection(
                        intersectionNodeEdgeDistance,
                        intersectionDistance,
                        latLng,
                        graphNode);
            }
        }

        return intersection;
    }


    private BarrierDetector getBarrierDetector(Region region) {

        // Keyed by region. Each detector gets its own copy of the region's barrier list when first
        // created.
        BarrierDetector barrierDetector = this.barrierDetectors.get(region);
        if (barrierDetector == null) {
            barrierDetector = new BarrierDetector(new LinkedList<>(region.getBarriers()));
            this.barrierDetectors.put(region, barrierDetector);
        }

        return barrierDetector;
    }
}
