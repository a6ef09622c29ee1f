/*
 * Holds a single module instance that builds the navigation graph and snaps locations onto it.
 * generateGraph reads NavigationGraph rows from the database on a background task and builds a
 * regular graph and then a barrier-free one. After the regular graph it creates the PathSnapper
 * that snapToPath needs. getGraph hands out copies right away when the requested graph exists, and
 * otherwise queues the listener until the task notifies it.
 */
package com.brinovo.android.backspin.navigation;

import android.content.Context;
import android.os.AsyncTask;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.arthas.PathSnapper;
import com.brinovo.android.backspin.navigation.config.NavigationConfigInternal;
import com.brinovo.android.backspin.navigation.model.graph.BarrierFreeGraph;
import com.brinovo.android.backspin.navigation.model.graph.Graph;
import com.brinovo.android.backspin.navigation.model.graph.ScopedGraph;
import com.brinovo.android.backspin.navigation.model.intersection.Intersection;

import java.util.ArrayList;
import java.util.List;

/**
 * NavigationModule provides navigation functionalities:
 * snapping locations to a path and providing a graph of locations and paths.
 */
public class NavigationModule extends BaseModule {


    /**
     * Set by init and cleared by destroy, so getInstance returns null before init and after
     * destroy.
     */
    private static NavigationModule instance;

    /**
     * Both graphs stay null until the generateGraph task assigns them; getGraph uses null to
     * decide whether to queue a listener.
     */
    private ScopedGraph graph;
    private ScopedGraph barrierFreeGraph;

    /**
     * Assigned only after the regular graph is built; until then snapToPath returns its input
     * unchanged.
     */
    private PathSnapper pathSnapper;
    private NavigationConfigInternal config;

    /**
     * Listeners waiting for a graph that does not exist yet; each list is drained and cleared by
     * its notify method once that graph is built.
     */
    private List<GraphListener> pendingGraphCallbacks = new ArrayList<>();
    private List<GraphListener> pendingBarrierFreeCallbacks = new ArrayList<>();


    private NavigationModule() {
    }


    /**
     * Initializes NavigationModule
     *
     * @param context Application context
     */
    public static void init(Context context) {

        // A second init without a destroy in between throws instead of replacing the module.
        if (instance != null) {
            throw new AlreadyInitializedException(NavigationModule.class.getSimpleName());
        } else {
            Logger.Navigation.i("initializing navigation-module");
            instance = new NavigationModule();
            instance.setContext(context);
            instance.config = new NavigationConfigInternal();
        }
    }


    /**
     * Delivers the instance of NavigationModule
     *
     * @return Instance of NavigationModule
     */
    public static NavigationModule getInstance() {
        return instance;
    }


    @Override
    public synchronized void destroy() {
        // Clearing the static reference lets init be called again.
        instance = null;
        super.destroy();
    }


    /**
     * Tries to snap the given location to the graph.
     * This method does nothing in case the graph doesn't exist.
     *
     * @param locationToSnap Location
     * @return Snapped Location in case that the given location could be snapped to a path. The input value otherwise.
     */
    public IndoorLocation snapToPath(IndoorLocation locationToSnap) {

        // Reads the field once, so the null check and the call below use the same snapper even if
        // generateGraph reassigns it meanwhile.
        PathSnapper pathSnapper = this.pathSnapper;
        if (pathSnapper == null) {
            Logger.Navigation.w("location not snapped because graph initialization is not yet completed");
            return locationToSnap;
        }

        Intersection intersection = pathSnapper.findIntersection(locationToSnap);
        if (intersection == null) {
            Logger.Navigation.i("location not snapped because no intersection point was found");
            return locationToSnap;
        } else {
            Logger.Navigation.i("path snapped from " + locationToSnap.getLatLng() + " to " + intersection.getIntersectionLatLng());
            // Only the coordinates are replaced; the snapped location keeps the input's level.
            return new IndoorLocation(intersection.getIntersectionLatLng(), locationToSnap.getLevel());
        }
    }


    /**
     * @return NavigationConfig
     */
    public NavigationConfigInternal getConfig() {
        return config;
    }


    /**
     * Get a copy of the generated graph.
     * Returned Graph is a copy of the original graph to prevent state-changes.
     *
     * @param callback Callback will be called when graph is ready
     */
    public synchronized void getGraph(GraphListener callback, boolean barrierFree) {
        // barrierFree selects both the graph to hand out and the queue the listener joins if that
        // graph is missing.
        ScopedGraph checkGraph = (barrierFree) ? barrierFreeGraph : graph;

        if (checkGraph != null) {
            // When the graph exists, the callback runs at once on the caller's thread. Queued
            // callbacks run later on the background task's thread.
            callback.onGraphReady(copyGraph(checkGraph));
        } else {
            if (barrierFree) {
                pendingBarrierFreeCallbacks.add(callback);
            } else {
                pendingGraphCallbacks.add(callback);
            }
        }
    }


    private static ScopedGraph copyGraph(ScopedGraph original) {

        int scopeId = original.getScopeId();
        Graph graph = original.getGraph();

        graph = new Graph(graph);

        // The copy keeps the scope id and wraps a new Graph built from the original, so callers do
        // not receive the module's own ScopedGraph.
        return new ScopedGraph(scopeId, graph);
    }


    /**
     * Each call starts a new background task that rebuilds both graphs and a new PathSnapper.
     */
    public synchronized void generateGraph() {

        final NavigationModule module = this;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int scopeId = DataModule.getInstance().getLoadedScopeId();
                    List<NavigationGraph> graphLocations = DatabaseModule.getInstance().getAll(NavigationGraph.class);

                    Graph graph;

                    graph = new Graph(graphLocations);

                    // The regular graph is published before the snapper exists, so getGraph can
                    // return it while snapToPath still returns its input unchanged.
                    module.graph = new ScopedGraph(scopeId, graph);

                    // If DatabaseModule is gone by now, the task stops. No snapper is created,
                    // queued listeners are not called and the barrier-free graph is never built.
                    if (DatabaseModule.getInstance() == null) {
                        return;
                    }

                    module.pathSnapper = new PathSnapper(DatabaseModule.getInstance().getAll(Region.class), module.graph.getGraph().getNodes());
                    Logger.Navigation.i("initialized graph with " + module.graph.getGraph().getNodes().size() + " nodes and " + module.graph.getGraph().getEdges().size() + " edges");
                    // Listeners for the regular graph are notified before the barrier-free graph
                    // is built, so they do not wait for it.
                    module.notifyPendingGraphs();

                    // Built from the same rows as the regular graph, so both share one scope id
                    // and source data.
                    graph = new BarrierFreeGraph(graphLocations);

                    module.barrierFreeGraph = new ScopedGraph(scopeId, graph);

                    if (DatabaseModule.getInstance() == null) {
                        return;
                    }

                    module.notifyPendingBarrierFreeGraphs();
                } catch (Exception e) {
                    // Whatever was assigned before the failure stays in place, and listeners for a
                    // graph that was not built stay queued.
                    Logger.e("error while generating graph", e);
                }
            }
        });
    }


    private synchronized void notifyPendingGraphs() {
        for (GraphListener callback : pendingGraphCallbacks) {
            callback.onGraphReady(this.copyGraph(this.graph));
        }
        // Clearing after the loop means each queued listener is called once.
        pendingGraphCallbacks.clear();
    }


    private synchronized void notifyPendingBarrierFreeGraphs() {
        for (GraphListener callback : pendingBarrierFreeCallbacks) {
            callback.onGraphReady(this.copyGraph(this.barrierFreeGraph));
        }
        pendingBarrierFreeCallbacks.clear();
    }


    public interface GraphListener {
        void onGraphReady(ScopedGraph graph);
    }
}
