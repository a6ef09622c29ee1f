package com.brinovo.android.backspin.api.navigation;

/**
 * Result of a route calculation.
 */
public interface RouteCalculationListener {

    void onRouteCalculated(NavigationRoute route);

    void onRouteNotFound();
}
