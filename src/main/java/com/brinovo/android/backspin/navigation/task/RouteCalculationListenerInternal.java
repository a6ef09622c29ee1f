/*
 * Callbacks for the outcome of a route calculation, with a separate method for when no route
 * exists.
 */
package com.brinovo.android.backspin.navigation.task;

import com.brinovo.android.backspin.navigation.model.route.NavigationRouteInternal;

/**
 * Result of one route calculation.
 */
public interface RouteCalculationListenerInternal {

    void onRouteCalculated(NavigationRouteInternal route);

    void onRouteNotFound();
}
