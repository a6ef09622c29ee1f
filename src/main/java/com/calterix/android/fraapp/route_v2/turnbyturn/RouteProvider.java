/*
 * Holds a route that can travel between activities as a serializable extra and lets registered
 * listeners be told when it changes.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import com.calterix.android.fraapp.route_v2.data.Route;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteProvider implements Serializable
{
    public Route route;
    private ArrayList<ISendRouteChanged> listeners = new ArrayList<>();

    public void addListener(ISendRouteChanged listener)
    {
        listeners.add(listener);
    }

    /**
     * Listeners are called in the order they were added; none can be removed, and a listener added
     * twice is called twice.
     */
    public void sendRouteChanged()
    {
        for (ISendRouteChanged l : listeners)
        {
            l.onRouteChanged();
        }
    }
}
