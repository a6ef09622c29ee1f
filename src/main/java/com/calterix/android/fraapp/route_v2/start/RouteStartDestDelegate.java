package com.calterix.android.fraapp.route_v2.start;

/**
 * Used for the callback of the RouteStartDestView, when the start or dest point has changed.
 */
public interface RouteStartDestDelegate {

    /**
     * Called from the RouteStartDestView when the start or dest point has changed.
     */
    public void onStartDestChanged();
}
