/*
 * Receives the loaded navigation graph for one NavigationTaskInternal and finishes that task's
 * setup. It stores the graph, loads regions, builds the snapping and path-finding helpers, fills
 * unset settings from the module config, marks the graph ready and then replays any calculation
 * requested while the graph was loading.
 */
package com.brinovo.android.backspin.navigation.task;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.navigation.Region;
import com.brinovo.android.backspin.navigation.NavigationModule;
import com.brinovo.android.backspin.navigation.arthas.NavigationUtils;
import com.brinovo.android.backspin.navigation.arthas.PathSnapper;
import com.brinovo.android.backspin.navigation.arthas.ShortestPathFinder;
import com.brinovo.android.backspin.navigation.model.graph.ScopedGraph;

import java.util.ArrayList;

final class NavigationGraphListener implements NavigationModule.GraphListener {
    private NavigationTaskInternal task;

    NavigationGraphListener(NavigationTaskInternal task) {
        super();
        this.task = task;
    }

//##########################################################################################//
//    								 Interface Implementation
//##########################################################################################//

    @Override
    public final void onGraphReady(ScopedGraph scopedNavigationGraph) {
        task.graph = scopedNavigationGraph.getGraph();

        // Without a database the method stops here, so graphReady stays false and any pending
        // request stays queued.
        if (DatabaseModule.getInstance() == null) {
            return;
        }
        // A null venueId loads the regions of every venue; otherwise only those of that venue are
        // loaded.
        if (task.venueId == null) {
            task.regions = DatabaseModule.getInstance().getAll(Region.class);
        } else {
            task.regions = DatabaseModule.getInstance().getAll(Region.class, task.venueId.intValue());
        }
        task.routeOptimizer = new NavigationUtils();
        task.intersectionFinder = new PathSnapper(task.regions, task.graph.getNodes());
        task.pathFinder = new ShortestPathFinder();
        // This is a working copy, so destinations removed as they are reached leave
        // allDestinations untouched.
        task.destinations = new ArrayList<>(task.allDestinations);

        // Values passed to the task constructor win; only the null ones fall back to the config.
        if (task.destinationReachedDistance == null) {
            task.destinationReachedDistance = NavigationModule.getInstance().getConfig().getDestinationReachedDistanceMeters();
        }

        if (task.routeUpdateDistance == null) {
            task.routeUpdateDistance = NavigationModule.getInstance().getConfig().getDistanceDifferenceForRouteUpdateMeters();
        }

        if (task.newRouteDistance == null) {
            task.newRouteDistance = NavigationModule.getInstance().getConfig().getDistanceDifferenceForNewRouteCalculationMeters();
        }

        if (task.optimizeRoute == null) {
            task.optimizeRoute = NavigationModule.getInstance().getConfig().isOptimizingRoute();
        }

        // This must be set before the replay below, because calculate only stores the request
        // again while graphReady is false.
        task.graphReady = true;

        // Only the last request made before readiness is kept, so only that one runs.
        if (task.pendingLocation != null && task.pendingListener != null) {
            task.calculate(task.pendingLocation, task.pendingListener);
            task.pendingLocation = null;
            task.pendingListener = null;
        }
    }
}
