/*
 * Sorts destinations by how close their nearest location is to a given position, and thins a node
 * path into fewer waypoints. simplify walks the path from its end and drops the middle node of
 * three when the outer two share a region, lie at most 20 apart, turn by 20 degrees or more and
 * have no barrier between them. It then rewires the neighbour lists of the nodes it keeps into a
 * two-way chain, so it changes the graph nodes it is given.
 */
package com.brinovo.android.backspin.navigation.arthas;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.utils.navigation.BarrierDetector;
import com.brinovo.android.backspin.navigation.model.DestinationInternal;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class NavigationUtils {

    /**
     * Sorts a LinkedList copy, so the caller's list keeps its order; Collections.sort is stable,
     * so destinations at equal distance keep their relative order.
     */
    public static List<DestinationInternal> sortByDistance(final IndoorLocation location, List<DestinationInternal> destinations) {
        List<DestinationInternal> unsortedDestinations = new LinkedList<>(destinations);
        Collections.sort(unsortedDestinations, new Comparator<DestinationInternal>() {
            @Override
            public int compare(DestinationInternal lhs, DestinationInternal rhs) {
                // Each comparison recomputes both minima; a destination with no locations stays at
                // Double.MAX_VALUE and sorts after all others.
                double minDistance1 = Double.MAX_VALUE;
                double minDistance2 = Double.MAX_VALUE;
                for (IndoorLocation loc1 : lhs.getIndoorLocations()) {
                    double d = loc1.getDistanceTo(location);
                    if (d < minDistance1) {
                        minDistance1 = d;
                    }
                }
                for (IndoorLocation loc2 : rhs.getIndoorLocations()) {
                    double d = loc2.getDistanceTo(location);
                    if (d < minDistance2) {
                        minDistance2 = d;
                    }
                }
                return Double.compare(minDistance1, minDistance2);
            }
        });
        return unsortedDestinations;
    }

    public static List<GraphNode> simplify(List<GraphNode> path) {
        List<GraphNode> returnPoints = new LinkedList<>();
        // Works from the last node backwards, so returnPoints holds the kept nodes in reverse
        // until they are reversed again below.
        for (int i = path.size()-1; i >= 0; i--) {
            GraphNode curPoint = path.get(i);

            // The first two nodes from the end are always kept, since a turn needs three points.
            if (returnPoints.size() < 2) {
                returnPoints.add(curPoint);
                continue;
            }

            GraphNode lastPoint = returnPoints.get(returnPoints.size()-1);
            GraphNode secondToLastPoint = returnPoints.get(returnPoints.size()-2);

            if (curPoint.getRegionId() != secondToLastPoint.getRegionId()) {
                returnPoints.add(curPoint);
                continue;
            }

            // Distance is measured from the candidate to the node two steps on, skipping the
            // middle one.
            if (curPoint.getLatLng().distanceTo(secondToLastPoint.getLatLng()) > 20) {
                returnPoints.add(curPoint);
                continue;
            }

            double angle = Math.toDegrees(DirectionBuilder.turnAngle(
                    curPoint.getLatLng(), lastPoint.getLatLng(),
                    lastPoint.getLatLng(), secondToLastPoint.getLatLng()));

            // Folds the angle into the range 0 to 180, so a reading of 350 becomes 10 and is then
            // kept by the next check.
            if (angle > 180) {
                angle = 360 - angle;
            }

            if (angle < 20) {
                returnPoints.add(curPoint);
                continue;
            }

            BarrierDetector barrierDetector = new BarrierDetector(new LinkedList<>(curPoint.getRegion().getBarriers()));
            if (barrierDetector.isAnyBarrierInBetween(curPoint.getLatLng(), secondToLastPoint.getLatLng())) {
                returnPoints.add(curPoint);
                continue;
            }

            // Reaching here means the middle node is dropped and the current node takes its place
            // in the chain.
            returnPoints.remove(lastPoint);
            returnPoints.add(curPoint);

        }

        Collections.reverse(returnPoints);

        //Reroute neighbours
        for (GraphNode rThis: returnPoints) {
            // Only kept nodes lose their old neighbours; dropped nodes keep theirs. This needs
            // each neighbour list to be non-null and modifiable.
            rThis.getNeighbours().clear();
        }

        // Links each kept node to the one before and after it, so an empty or one-node path gets
        // no links.
        for (int i = 0; i < returnPoints.size(); i++) {

            if (i > 0) {
                returnPoints.get(i).getNeighbours().add(returnPoints.get(i-1));
            }
            if (i < returnPoints.size()-1) {
                returnPoints.get(i).getNeighbours().add(returnPoints.get(i+1));
            }
        }

        return returnPoints;
    }
}
