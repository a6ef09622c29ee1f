/*
 * Runs one navigation session toward an ordered list of destinations on an indoor graph and
 * recalculates the route as new positions arrive. The constructor requests the graph
 * asynchronously, and NavigationGraphListener fills the helper and setting fields and then sets
 * graphReady; calculate stores its input until that happens. Each calculate call either snaps the
 * new position onto the current route and trims it, or starts a RouteCalculationTask that splices
 * the start and destination points into the shared graph and runs the path finder across every
 * remaining destination. Both paths check whether the next destination was reached, unsplice it,
 * and report the route, the end of navigation or a failure.
 */
package com.brinovo.android.backspin.navigation.task;

import android.os.AsyncTask;

import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.utils.MapUtil;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.common.utils.collection.Predicate;
import com.brinovo.android.backspin.navigation.NavigationModule;
import com.brinovo.android.backspin.navigation.arthas.NavigationUtils;
import com.brinovo.android.backspin.navigation.arthas.PathSnapper;
import com.brinovo.android.backspin.navigation.arthas.ShortestPathFinder;
import com.brinovo.android.backspin.navigation.model.DestinationInternal;
import com.brinovo.android.backspin.navigation.model.graph.Graph;
import com.brinovo.android.backspin.navigation.model.graph.GraphEdge;
import com.brinovo.android.backspin.navigation.model.graph.GraphNode;
import com.brinovo.android.backspin.navigation.model.intersection.EdgeIntersection;
import com.brinovo.android.backspin.navigation.model.intersection.Intersection;
import com.brinovo.android.backspin.navigation.model.intersection.SingleNodeIntersection;
import com.brinovo.android.backspin.navigation.model.route.NavigationRouteInternal;
import com.brinovo.android.backspin.navigation.model.route.NavigationStepInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationTaskInternal {

    /**
     * These are the destinations still to visit, with the next one first; the list is reordered
     * and shrinks as destinations are reached.
     */
    List<DestinationInternal> destinations;
    NavigationUtils routeOptimizer;
    ShortestPathFinder pathFinder;
    PathSnapper intersectionFinder;
    Graph graph;
    List<Region> regions;
    /**
     * NavigationGraphListener sets this flag; until then calculate only stores pendingLocation and
     * pendingListener.
     */
    boolean graphReady;
    IndoorLocation pendingLocation;
    RouteCalculationListenerInternal pendingListener;
    /**
     * This is the full list as passed in; the first full calculation splices all of these into the
     * graph.
     */
    List<DestinationInternal> allDestinations;
    private DestinationReachedListenerInternal destinationReachedListener;
    private NavigationFinishedListener finishedListener;
    private boolean skipDestinationSnapping;
    boolean barrierFreeFallback;
    Integer venueId;
    /**
     * These four settings may be null from the constructor; NavigationGraphListener replaces the
     * null ones with config values before graphReady is set.
     */
    Boolean optimizeRoute;
    Double destinationReachedDistance;
    Double routeUpdateDistance;
    Double newRouteDistance;
    /**
     * This holds the last route given to the listener. It is null before the first success and
     * after a cancel or a failure, and that null forces the next calculate into a full
     * calculation.
     */
    private NavigationRouteInternal currentRoute;
    private IndoorLocation currentLocation;
    private RouteCalculationTask calculationTask;
    private IndoorLocation lastLocation;
    /**
     * Both maps are created on the first RouteCalculationTask and keyed by input location.
     * locationNodes holds the graph node that stands for each location: a new split node for an
     * edge hit, or the existing node for a single-node hit.
     */
    private Map<IndoorLocation, Intersection> intersections;
    private Map<IndoorLocation, GraphNode> locationNodes;
    /**
     * This is the node sequence of the current route; snapping trims it from the front as the user
     * advances.
     */
    private List<GraphNode> routeNodes;
    private PositionSnappedListener positionSnappedListener;

    public NavigationTaskInternal(Integer venueId, List<DestinationInternal> destinations,
                                  NavigationFinishedListener finishedListener,
                                  DestinationReachedListenerInternal destinationReachedListener,
                                  PositionSnappedListener positionSnappedListener, boolean skipSnapping,
                                  boolean barrierFreeFallback, Boolean optimizeRoute,
                                  Double destinationReachedDistance, Double routeUpdateDistance, Double newRouteDistance) {
        allDestinations = destinations;
        this.venueId = venueId;
        this.finishedListener = finishedListener;
        this.destinationReachedListener = destinationReachedListener;
        this.positionSnappedListener = positionSnappedListener;
        this.skipDestinationSnapping = skipSnapping;
        this.barrierFreeFallback = barrierFreeFallback;
        this.optimizeRoute = optimizeRoute;
        this.destinationReachedDistance = destinationReachedDistance;
        this.routeUpdateDistance = routeUpdateDistance;
        this.newRouteDistance = newRouteDistance;

        // load the navigation graph in the background; calculation starts once it is ready
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // barrierFreeFallback goes to the graph request; on failure it also adds a hint to
                // the log.
                NavigationModule.getInstance().getGraph(new NavigationGraphListener(NavigationTaskInternal.this), barrierFreeFallback);
            }
        });
    }

    /**
     * Before the graph is ready the request is only stored, overwriting any earlier one. After
     * that, the work runs on AsyncTask's executor, and it ends in onRouteCalculated,
     * onRouteNotFound, the finished listener, or nothing if the position barely moved.
     */
    public void calculate(IndoorLocation startLocation, RouteCalculationListenerInternal listener) {
        if (!graphReady) {
            pendingLocation = startLocation;
            pendingListener = listener;
            return;
        }
        // Cancel any currently running calculation task
        final boolean previousCancelled = cancel();
        // if last calculated route is correct, do nothing here. (route is still valid)
        final IndoorLocation location = startLocation;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // only if we moved enough meters do we actually calculate the new position within the route
                if (!previousCancelled && currentLocation != null && (currentRoute != null)
                        && currentLocation.getDistanceTo(location) < routeUpdateDistance) {
                    // currentLocation is not updated on this early return, so small moves add up.
                    // With a routeUpdateDistance of 3, two moves of 2 each are measured as 2 and
                    // then 4 from the same point, and the second one proceeds.
                    return;
                }

                currentLocation = location;

                Intersection intersection = null;
                double distance = 0d;
                if (currentRoute != null) {
                    // This snaps only onto the current routeNodes, not onto the whole graph.
                    intersection = intersect(currentLocation);
                    if (intersection != null) {
                        distance = intersection.getIntersectionLatLng().distanceTo(currentLocation.getLatLng());
                    }
                }

                // if distance to the route is greater than a defined maximum from config,
                // start a new route calculation
                if (currentRoute != null && intersection != null && !(distance > newRouteDistance)) {

                    // If only one nearest node on route graph, use it...
                    GraphNode node;
                    // The route is reused only while the offset is at most newRouteDistance; with
                    // 5 configured, an offset of exactly 5 reuses the route and 5.1 recalculates.
                    if (intersection instanceof SingleNodeIntersection) {
                        node = ((SingleNodeIntersection) intersection).getNode();
                    } else {
                        // The position fell between two route nodes; any other Intersection type
                        // would fail this cast.
                        EdgeIntersection edgeIntersection = (EdgeIntersection) intersection;
                        // create new node from the calculated intersection
                        node = new GraphNode(intersection.getIntersectionLatLng().getLatitude(),
                                intersection.getIntersectionLatLng().getLongitude(),
                                edgeIntersection.getEnclosingNodeOne().getRegionId());
                        // add neighbors of the intersection node
                        node.getNeighbours().add(edgeIntersection.getEnclosingNodeOne());
                        node.getNeighbours().add(edgeIntersection.getEnclosingNodeTwo());
                        // add intersection node to neighbours edge nodes
                        edgeIntersection.getEnclosingNodeOne().getNeighbours().add(node);
                        edgeIntersection.getEnclosingNodeTwo().getNeighbours().add(node);
                        // remove neighbor reference to eachother (which previously was only the edge)
                        edgeIntersection.getEnclosingNodeOne().getNeighbours().remove(edgeIntersection.getEnclosingNodeTwo());
                        // The direct link is dropped so that neighbours lead through the new node.
                        // No GraphEdge is added here, so buildRoute falls back to a straight-line
                        // edge for these segments when the graph has none.
                        edgeIntersection.getEnclosingNodeTwo().getNeighbours().remove(edgeIntersection.getEnclosingNodeOne());
                        // insert new node into the navigation path between the two enclosing nodes
                        int iO = routeNodes.indexOf(edgeIntersection.getEnclosingNodeOne());
                        // Both enclosing nodes must be on the current route, otherwise the Error
                        // below is thrown.
                        int iT = routeNodes.indexOf(edgeIntersection.getEnclosingNodeTwo());
                        if (iO == -1 || iT == -1) {
                            throw new Error("intersection nodes not on navigation graph");
                        }
                        // The node goes right after the earlier of the two, which keeps the order
                        // only when they are adjacent. With indices 4 and 5 it lands at 5, and the
                        // later node moves to 6.
                        int min = Math.min(iO, iT);
                        routeNodes.add(min + 1, node);
                    }

                    // create new subroute and invoke the listener to be updated elsewhere
                    List<GraphNode> subRoute = routeNodes.subList(routeNodes.indexOf(node), routeNodes.size());
                    // subList is a view of the old list from the snapped node to the end, so the
                    // passed part is dropped; a node at index 5 of 12 leaves 7 nodes.
                    routeNodes = subRoute;
                    NavigationRouteInternal internalRoute = buildRoute(subRoute);

                    if (positionSnappedListener != null) {
                        // The snapped point is reported with the level of the raw location.
                        positionSnappedListener.onPositionSnapped(new IndoorLocation(intersection.getIntersectionLatLng(), currentLocation.getLevel()));
                    }

                    // This may remove the next destination, which is why the finish check has to
                    // follow it.
                    checkDestinationReached(internalRoute);

                    // In this branch the listeners are called on the executor thread running this
                    // Runnable, whereas a full calculation reports from onPostExecute.
                    if (notifyIfFinished()) {
                        return;

                    } else if (internalRoute.getSteps().size() > 0) {
                        currentRoute = internalRoute;
                        listener.onRouteCalculated(currentRoute);
                    }

                } else {

                    // A full calculation runs when there is no current route, when snapping found
                    // nothing or when the offset exceeded newRouteDistance.
                    calculationTask = new RouteCalculationTask(location, listener);
                    calculationTask.execute();
                    Logger.Navigation.i("NavigationTaskInternal calculation started");
                }
            }
        });
    }

    /**
     * This returns true only when a task exists, was not already cancelled and accepted
     * cancel(true), which may interrupt its thread. Its onCancelled then clears currentRoute and
     * calculationTask.
     */
    public boolean cancel() {
        boolean cancelled = false;
        if (calculationTask != null && !calculationTask.isCancelled()) {
            cancelled = calculationTask.cancel(true);
        }
        return cancelled;
    }

    /**
     * A fresh PathSnapper is built over routeNodes on each call, unlike intersectionFinder, which
     * covers every graph node; routeNodes must already be set.
     */
    public Intersection intersect(IndoorLocation location) {
        PathSnapper finder = new PathSnapper(regions, routeNodes);
        return finder.findIntersection(location);
    }

    /**
     * This returns the same snap as intersect, as a location on the input's level.
     */
    public IndoorLocation snap(IndoorLocation location) {
        Intersection nearest = intersect(location);
        return new IndoorLocation(nearest.getIntersectionLatLng(), location.getLevel());
    }

    /**
     * Only the next destination is tested. The method takes the remaining part of the route from
     * the first of its nodes for which getSubRoute gives a result. The destination counts as
     * reached when no such part exists or its length is at most destinationReachedDistance, e.g.
     * 1.8 against 2.0.
     */
    private void checkDestinationReached(NavigationRouteInternal route) {
        if (destinations.isEmpty()) { return; }
        DestinationInternal destination = destinations.get(0);
        NavigationRouteInternal subRoute;
        subRoute = null;
        for (GraphNode destinationNode : getDestinationNodes(destination)) {
            // Null entries come from locations that have no mapped node.
            if (destinationNode == null) { continue; }

            subRoute = route.getSubRoute(new IndoorLocation(destinationNode.getLatLng(),
                    destinationNode.getLevel().getLevelNumber()));
            if (subRoute != null) {
                break;
            }
        }

        // Check that the destination has been reached
        if (subRoute == null || subRoute.getTotalLength() <= destinationReachedDistance) {

            destinations.remove(destination);
            // Its spliced nodes leave the graph and both maps. Because intersections is already
            // set, later calculations do not splice them in again.
            removeDestination(destination);

            if (destinationReachedListener != null) {
                destinationReachedListener.onDestinationReached(destination);
            }
        }
    }

    /**
     * This returns true only if a finished listener is set and no destination is left. With no
     * listener it returns false even when everything is reached, so callers go on to report the
     * route.
     */
    private boolean notifyIfFinished() {
        if (finishedListener != null && destinations.size() == 0) {

            finishedListener.onNavigationFinished();

            return true;
        }
        return false;
    }

    /**
     * One step is made per consecutive pair of nodes, so n nodes give n-1 steps and a single node
     * gives none. Each step uses the graph's edge weight, or the straight-line distance when the
     * graph has no edge between the pair.
     */
    private NavigationRouteInternal buildRoute(List<GraphNode> routeNodes) {
        List<NavigationStepInternal> steps = new ArrayList<>();
        GraphNode last = null;
        for (GraphNode node : routeNodes) {
            if (last != null) {
                GraphEdge edge = graph.getEdgeBetweenNodes(last, node);
                if (edge == null) {
                    edge = new GraphEdge(last, node, last.getLatLng().distanceTo(node.getLatLng()));
                }
                double distance = edge.getWeight();
                // A step of 10 gives 10 / 0.0011111 ≈ 9000.09, which rounds to 9000.
                long duration = Math.round(distance / 0.0011111);
                NavigationStepInternal step = new NavigationStepInternal(distance, duration,
                        new IndoorLocation(last.getLatLng(), last.getLevel().getLevelNumber()),
                        new IndoorLocation(node.getLatLng(), node.getLevel().getLevelNumber()),
                        edge.getType(), true, 1d);
                steps.add(step);
            }
            last = node;
        }

        NavigationRouteInternal route = new NavigationRouteInternal(steps);
        return route;
    }

    /**
     * There is one entry per location of the destination, in order. An entry is null where
     * locationNodes has no node, for example after removal or when a snap was neither an edge hit
     * nor a single-node hit.
     */
    private List<GraphNode> getDestinationNodes(DestinationInternal destination) {

        List<GraphNode> destinationNodes = new ArrayList<>();
        for (IndoorLocation location : destination.getIndoorLocations()) {
            GraphNode node = locationNodes.get(location);
            destinationNodes.add(node);
        }
        return destinationNodes;
    }

    private List<Intersection> intersectDestination(DestinationInternal destination) {

        List<Intersection> intersections = new ArrayList<>();
        for (IndoorLocation location : destination.getIndoorLocations()) {
            Intersection intersection = addLocation(location);
            intersections.add(intersection);
        }
        return intersections;
    }

    /**
     * The location is snapped against the whole graph and the result is recorded. An edge hit
     * creates a node at the snapped point, linked both ways to the edge's two nodes, with four new
     * edges; the original edge and the direct link between those two nodes stay. A single-node hit
     * reuses the existing node. Any other result gets an intersection entry but no node.
     */
    private Intersection addLocation(IndoorLocation location) {

        Intersection intersection = intersectionFinder.findIntersection(location);
        intersections.put(location, intersection);

        if (intersection instanceof EdgeIntersection) {
            EdgeIntersection edgeIntersection = (EdgeIntersection) intersection;
            // create new node from the calculated intersection
            GraphNode node = new GraphNode(intersection.getIntersectionLatLng().getLatitude(),
                    intersection.getIntersectionLatLng().getLongitude(),
                    edgeIntersection.getEnclosingNodeOne().getRegion().getId());
            // add neighbors of the intersection node
            node.getNeighbours().add(edgeIntersection.getEnclosingNodeOne());
            node.getNeighbours().add(edgeIntersection.getEnclosingNodeTwo());
            // add intersection node to neighbours edge nodes
            edgeIntersection.getEnclosingNodeOne().getNeighbours().add(node);
            edgeIntersection.getEnclosingNodeTwo().getNeighbours().add(node);
            // add edges
            edgeIntersection.getEnclosingNodeTwo().getEdgesToNeighbours().add(createEdge(edgeIntersection.getEnclosingNodeTwo(), node));
            edgeIntersection.getEnclosingNodeOne().getEdgesToNeighbours().add(createEdge(edgeIntersection.getEnclosingNodeOne(), node));
            node.getEdgesToNeighbours().add(createEdge(node, edgeIntersection.getEnclosingNodeOne()));
            node.getEdgesToNeighbours().add(createEdge(node, edgeIntersection.getEnclosingNodeTwo()));
            // Registering the node in the graph's node list is undone by removeLocation.
            graph.getNodes().add(node);
            locationNodes.put(location, node);

        } else if (intersection instanceof SingleNodeIntersection) {
            locationNodes.put(location, ((SingleNodeIntersection) intersection).getNode());
        }
        return intersection;
    }

    private void removeDestination(DestinationInternal destination) {
        for (IndoorLocation location : destination.getIndoorLocations()) {
            removeLocation(location);
        }
    }

    /**
     * This undoes addLocation for one location. Only edge hits created graph objects, so only they
     * are torn down; for a single-node hit the shared node stays and only the map entries go.
     */
    private void removeLocation(IndoorLocation location) {
        Intersection intersection = intersections.get(location);
        intersections.remove(location);
        if (intersection instanceof EdgeIntersection) {
            GraphNode node = locationNodes.get(location);
            // Each neighbour loses its back-link and the first of its edges that points to the
            // node.
            for (GraphNode neighbour : node.getNeighbours()) {
                neighbour.getNeighbours().remove(node);
                neighbour.getEdgesToNeighbours().remove(CollectionUtil.find(neighbour.getEdgesToNeighbours(),
                        new Predicate<GraphEdge>() {
                            @Override
                            public boolean f(GraphEdge edge) {
                                return edge.getDestination().equals(node);
                            }
                        }));
            }
            // Iterating a copy lets edges be removed from graph.getEdges() during the loop. This
            // also drops the node's own edges and any direct start-to-destination edge.
            for (GraphEdge edge : new ArrayList<>(graph.getEdges())) {
                if (edge.getStart().equals(node) || edge.getDestination().equals(node)) {
                    graph.getEdges().remove(edge);
                }
            }
            graph.getNodes().remove(node);
        }
        locationNodes.remove(location);
    }

    /**
     * This returns the live route list. It is null before the first full calculation, and after a
     * snap it is a sublist view.
     */
    public List<GraphNode> getNavigationGraph() {
        return routeNodes;
    }

    /**
     * The edge also goes into the graph's edge list, which is where removeLocation finds and drops
     * it.
     */
    private GraphEdge createEdge(GraphNode start, GraphNode destination) {
        GraphEdge edge = new GraphEdge(start, destination, start.getLatLng().distanceTo(destination.getLatLng()), true);
        graph.getEdges().add(edge);
        return edge;
    }

    /**
     * The background work mutates the shared graph and the maps. By AsyncTask's contract,
     * onPostExecute and onCancelled run on the main thread.
     */
    final class RouteCalculationTask extends AsyncTask<Void, Void, NavigationRouteInternal> {

        private IndoorLocation startLocation;
        private RouteCalculationListenerInternal listener;
        private NavigationTaskInternal task;

        public RouteCalculationTask(IndoorLocation startLocation,
                                    RouteCalculationListenerInternal listener) {
            super();
            this.task = NavigationTaskInternal.this;
            this.startLocation = startLocation;
            this.listener = listener;
        }

        @Override
        protected final void onCancelled() {
            Logger.Navigation.i("NavigationTaskInternal calculation cancelled");
            currentRoute = null;
            calculationTask = null;
        }

        @Override
        protected final NavigationRouteInternal doInBackground(Void... params) {

            // On the first run only, every destination location is spliced in; later runs reuse
            // those nodes, minus the nodes of reached destinations.
            if (task.intersections == null) {
                task.intersections = new HashMap<>();
                task.locationNodes = new HashMap<>();
                for (DestinationInternal destination : task.allDestinations) {
                    task.intersectDestination(destination);
                }
            }

            // The previous start is unspliced before the new one is added, so at most one start
            // node sits in the graph.
            if (task.lastLocation != null) {
                task.removeLocation(task.lastLocation);
            }
            task.lastLocation = startLocation;
            task.addLocation(startLocation);

            // connect the start directly to destination locations that lie on the same edge
            for (DestinationInternal destination : task.allDestinations) {
                for (IndoorLocation location : destination.getIndoorLocations()) {
                    Intersection startIntersection = task.intersections.get(startLocation);
                    Intersection destinationIntersection = task.intersections.get(location);

                    // only edge intersections can share an edge
                    if (startIntersection instanceof EdgeIntersection && destinationIntersection instanceof EdgeIntersection) {
                        EdgeIntersection ei1 = (EdgeIntersection)startIntersection;
                        EdgeIntersection ei2 = (EdgeIntersection)destinationIntersection;

                        // both lie on the same edge, in either direction
                        if((ei1.getEnclosingNodeOne().equals(ei2.getEnclosingNodeOne()) &&
                                ei1.getEnclosingNodeTwo().equals(ei2.getEnclosingNodeTwo())) ||
                                (ei1.getEnclosingNodeOne().equals(ei2.getEnclosingNodeTwo()) &&
                                        ei1.getEnclosingNodeTwo().equals(ei2.getEnclosingNodeOne()))) {

                            // Both points were spliced as separate nodes on the same original
                            // edge, each linked only to that edge's end nodes. Without this edge,
                            // a route between them would detour through an end node. Only the
                            // start-to-destination direction is added.
                            GraphNode one = task.locationNodes.get(startLocation);
                            GraphNode two = task.locationNodes.get(location);
                            one.getNeighbours().add(two);
                            GraphEdge edge = new GraphEdge(one, two,(MapUtil.distanceBetweenLatLng(one.getLatLng(), two.getLatLng())));
                            one.getEdgesToNeighbours().add(edge);
                            task.graph.getEdges().add(edge);
                        }
                    }
                }
            }

            // Unless skipDestinationSnapping is set, the destinations are reordered by distance
            // from the start. This order decides which destination is routed first and which one
            // checkDestinationReached tests.
            if (!task.skipDestinationSnapping) {
                task.destinations = NavigationUtils.sortByDistance(startLocation, task.destinations);
            }

            // The list is rebuilt on every run and begins with the start node.
            task.routeNodes = new ArrayList<>();

            // Add the first intersection of the given start location
            task.routeNodes.add(task.locationNodes.get(startLocation));

            // Find the route to all destinations
            GraphNode start = task.locationNodes.get(startLocation);
            // An unsnapped start yields null, which ends in onRouteNotFound.
            if (start == null) return null;
            for (DestinationInternal destination : task.destinations) {
                // Cancellation is checked once per destination, not inside the path search.
                if (isCancelled()) return null;

                List<GraphNode> destinationNodes = task.getDestinationNodes(destination);
                // If the start already is a node of this destination, a single zero-length step is
                // returned at once, and later destinations are not routed in this run.
                if (destinationNodes.contains(start)) {
                    Logger.Navigation.d("StartNode equals DestinationNode, returning NavigationRouteInternal with a single NavigationStepInternal");
                    List<NavigationStepInternal> navigationSteps = new ArrayList<>();
                    IndoorLocation indoorLocation = new IndoorLocation(start.getLatLng(), start.getLevel().getLevelNumber());
                    navigationSteps.add(new NavigationStepInternal(0, 0L, indoorLocation, indoorLocation, null, true, 1.0));
                    return new NavigationRouteInternal(navigationSteps);
                }
                // The path may end at any of the destination's nodes.
                List<GraphNode> path = task.pathFinder.find(
                        task.graph,
                        start,
                        CollectionUtil.toArray(GraphNode.class, destinationNodes));

                // A single unreachable destination fails the whole route.
                if (path == null) {
                    return null;
                }
                task.routeNodes.addAll(path);
                // Each leg starts where the previous path ended, so legs chain from start to A and
                // then from A to B.
                start = task.routeNodes.get(task.routeNodes.size() - 1);
            }

            // Optimize intermediary route waypoints if activated
            if (task.optimizeRoute) {
                // simplify replaces routeNodes before the steps are built, so later snaps work on
                // the simplified list.
                task.routeNodes = NavigationUtils.simplify(task.routeNodes);
            }
            return task.buildRoute(task.routeNodes);
        }

        /**
         * A successful result is snapped, checked for a reached destination and published in the
         * same order as the snap branch of calculate. A null result clears currentRoute and
         * reports onRouteNotFound.
         */
        @Override
        protected final void onPostExecute(NavigationRouteInternal route) {
            if (route != null) {
                Logger.Navigation.i("NavigationTaskInternal calculation finished");

                if (task.positionSnappedListener != null && startLocation != null) {
                    // The start is snapped onto the routeNodes that doInBackground just set.
                    IndoorLocation snapped = task.snap(startLocation);
                    task.positionSnappedListener.onPositionSnapped(snapped);
                }

                task.checkDestinationReached(route);
                if (notifyIfFinished()) return;

                if (route.getSteps().size() > 0) {
                    currentRoute = route;
                    listener.onRouteCalculated(currentRoute);
                }
            } else {
                String msg = "NavigationTaskInternal could not calculate a route";
                if (barrierFreeFallback) {
                    msg += " - Maybe no barrier free round possible?";
                }
                Logger.Navigation.w(msg);
                // Clearing currentRoute makes the next calculate run a full calculation again.
                currentRoute = null;
                listener.onRouteNotFound();
            }
            // Clearing calculationTask leaves cancel nothing to stop.
            calculationTask = null;
        }
    }
}
