package com.brinovo.android.backspin.navigation.model.route;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.arthas.DirectionBuilder;
import com.brinovo.android.backspin.navigation.model.DestinationInternal;

import java.util.LinkedList;
import java.util.List;

/**
 * Ordered list of steps. The list passed in is stored, not copied, so later changes to it change
 * this route. A null list makes every method throw.
 */
public class NavigationRouteInternal {

    private List<NavigationStepInternal> steps;

    /**
     * Create navigation route
     *
     * @param steps route steps
     */
    public NavigationRouteInternal(List<NavigationStepInternal> steps) {
        this.steps = steps;
    }

    /**
     * Get route total lengt.
     *
     * @return lengt in meters
     */
    public double getTotalLength() {
        // An empty route gives 0.
        double length = 0;
        for (NavigationStepInternal step : steps) {
            length += step.getLength();
        }
        return length;
    }

    /**
     * Get estimated travel time in milliseconds
     * @return estimated travell time in milliseconds
     */
    public long getEstimatedTravelTimeMillis() {
        // An empty route gives 0.
        long estimatedTime = 0;
        for(NavigationStepInternal step : steps) {
            estimatedTime += step.getEstimatedTravelTimeMillis();
        }
        return estimatedTime;
    }

    /**
     * Get steps.
     *
     * @return see {@link NavigationStepInternal}
     */
    public List<NavigationStepInternal> getSteps() {
        return steps;
    }

    /**
     * Get ordered list of waypoints.
     *
     * @return ordered list of waypoints
     */
    public List<IndoorLocation> getWaypoints()  {
        // Each step's start, then the last step's destination, so n steps give n + 1 points; e.g.
        // 3 steps give 4 waypoints.
        List<IndoorLocation> waypoints = new LinkedList<IndoorLocation>();
        // Needed because steps.get(steps.size() - 1) would throw on an empty list.
        if (steps.size() == 0) {
            return waypoints;
        }
        for(NavigationStepInternal routeStep: steps){
            waypoints.add(routeStep.getStartWaypoint());
        }
        // Only the final destination is added. Each step's destination is taken to equal the next
        // step's start, but this is not checked.
        waypoints.add(steps.get(steps.size()-1).getDestination());
        return waypoints;
    }

    /**
     * Get sub route up to destination.
     *
     * @param destinationLocation the destination
     * @return sub route to destination
     */
    public NavigationRouteInternal getSubRoute(IndoorLocation destinationLocation) {
        // Keeps steps from the first up to and including the first one whose destination equals
        // destinationLocation. Returns null if none matches, which includes an empty route.
        List<NavigationStepInternal> subRouteSteps = new LinkedList<NavigationStepInternal>();
        for (NavigationStepInternal navigationStep : getSteps()) {
            subRouteSteps.add(navigationStep);
            IndoorLocation destination = navigationStep.getDestination();
            if (destination.equals(destinationLocation)) {
                return new NavigationRouteInternal(subRouteSteps);
            }
        }
        return null;
    }

    /**
     * Get sub route up to destination.
     *
     * @param destination the destination
     * @return sub route to destination
     */
    public NavigationRouteInternal getSubRoute(DestinationInternal destination) {
        // Same as the location overload, but any of the destination's indoor locations matches.
        // The earliest matching step ends the sub route.
        List<NavigationStepInternal> subRouteSteps = new LinkedList<NavigationStepInternal>();
        for (NavigationStepInternal navigationStep : getSteps()) {
            subRouteSteps.add(navigationStep);
            IndoorLocation navigationDestination = navigationStep.getDestination();
            if (destination.getIndoorLocations().contains(navigationDestination)) {
                return new NavigationRouteInternal(subRouteSteps);
            }
        }
        return null;
    }

    /**
     * Get direction for step position.
     *
     * @param navigationStep the step to get direction for
     * @return the direction
     */
    public NavigationDirectionInternal getDirectionForStep(NavigationStepInternal navigationStep) {
        return DirectionBuilder.getDirection(navigationStep, steps);
    }

    /**
     * Get directions for all steps.
     *
     * @return list of directions
     */
    public List<NavigationDirectionInternal> getDirections(){
        // One direction per step, in step order. The list is passed through mergeForwardDirections, and
        // that call's result is returned, not this list.
        List<NavigationDirectionInternal> navigationDirections = new LinkedList<NavigationDirectionInternal>();
        for (NavigationStepInternal step: steps) {
            NavigationDirectionInternal navigationDirection = DirectionBuilder.getDirection(step, steps);
            navigationDirections.add(navigationDirection);
        }
        return DirectionBuilder.mergeForwardDirections(navigationDirections);
    }
}
