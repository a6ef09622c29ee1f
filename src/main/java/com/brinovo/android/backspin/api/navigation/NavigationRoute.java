/*
 * Public view of a NavigationRouteInternal that wraps the internal steps and directions in public
 * NavigationStep and NavigationDirection objects. Totals and waypoints are read straight from the
 * internal route. Sub-route lookups return a new wrapper, or null when the internal route finds
 * none. Direction queries start at the first step, and an empty route yields a placeholder
 * direction instead of null.
 */
package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.model.route.NavigationDirectionInternal;
import com.brinovo.android.backspin.navigation.model.route.NavigationRouteInternal;
import com.brinovo.android.backspin.navigation.model.route.NavigationStepInternal;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Navigation route made up of navigation steps between waypoints.
 */
public class NavigationRoute
{
    private NavigationRouteInternal mNavigationRouteInternal;

    public NavigationRoute(NavigationRouteInternal navigationRouteInternal)
    {
        mNavigationRouteInternal = navigationRouteInternal;
    }

    public double getTotalLength()
    {
        return mNavigationRouteInternal.getTotalLength();
    }

    public long getEstimatedTravelTimeMillis()
    {
        return mNavigationRouteInternal.getEstimatedTravelTimeMillis();
    }

    /**
     * Builds a new list of wrappers on each call, so changing the returned list does not affect
     * the route.
     */
    public List<NavigationStep> getSteps()
    {
        List<NavigationStep> steps = new LinkedList<>();

        for (NavigationStepInternal step : mNavigationRouteInternal.getSteps())
        {
            steps.add(new NavigationStep(step));
        }

        return steps;
    }

    public List<IndoorLocation> getWaypoints()
    {
        return mNavigationRouteInternal.getWaypoints();
    }

    /**
     * Returns null, not an empty route, when the internal route yields no sub-route for the
     * location.
     */
    public NavigationRoute getSubRoute(IndoorLocation indoorLocation)
    {
        NavigationRouteInternal subRouteInternal = mNavigationRouteInternal.getSubRoute(indoorLocation);

        return subRouteInternal != null ? new NavigationRoute(subRouteInternal) : null;
    }

    public NavigationRoute getSubRoute(Destination destination)
    {
        NavigationRouteInternal subRouteInternal =
                mNavigationRouteInternal.getSubRoute(destination.getDestinationInternal());

        return subRouteInternal != null ? new NavigationRoute(subRouteInternal) : null;
    }

    public NavigationDirection getNextDirection()
    {
        // The null check covers a route made with a null internal route. With no steps, a
        // placeholder is returned instead of null: DIRECTION_UNKOWN, zero angle and meters, and
        // null points.
        if (mNavigationRouteInternal != null && !mNavigationRouteInternal.getSteps().isEmpty())
        {
            NavigationDirectionInternal directionInternal =
                    mNavigationRouteInternal.getDirectionForStep(mNavigationRouteInternal.getSteps().get(0));

            return new NavigationDirection(directionInternal);
        }
        else
        {
            // Return an unknown direction with default values.
            return new NavigationDirection(NavigationDirection.DIRECTION_UNKOWN, null, 0, 0, null, null);
        }
    }

    /**
     * Walks the steps from the start and stops after count directions or at the last step. For
     * example, count 2 on a five-step route gives the directions for steps one and two, and a
     * count of 0 or less gives an empty list, because the check runs before next().
     */
    public List<NavigationDirection> getNextDirections(int count)
    {
        List<NavigationDirection> directions = new LinkedList<>();

        for (ListIterator listIterator =
                     mNavigationRouteInternal.getSteps().listIterator(); listIterator.hasNext(); count--)
        {
            if (count <= 0)
                break;
            NavigationStepInternal navigationStepInternal = (NavigationStepInternal) listIterator.next();
            directions.add(new NavigationDirection(mNavigationRouteInternal.getDirectionForStep(navigationStepInternal)));
        }

        return directions;
    }

    public List<NavigationDirection> getDirections()
    {
        List<NavigationDirection> directions = new LinkedList<>();

        // Wraps the internal route's own direction list rather than asking for one direction per
        // step as getNextDirections does.
        for (NavigationDirectionInternal direction : mNavigationRouteInternal.getDirections())
        {
            directions.add(new NavigationDirection(direction));
        }

        return directions;
    }
}
