package com.brinovo.android.backspin.navigation.config;

/**
 * Defaults for the navigation tasks; a task's own values win over these.
 */
public class NavigationConfigInternal {

    /** Remaining route length in meters at which a destination counts as reached. */
    public static final double DEFAULT_DESTINATION_REACHED_DISTANCE_METERS = 3.0;

    /** Distance in meters the start has to move before the route is updated. */
    public static final double DEFAULT_DISTANCE_DIFFERENCE_FOR_ROUTE_UPDATE_METERS = 1.0;

    /** Distance in meters off the route at which the whole route is calculated anew. */
    public static final double DEFAULT_DISTANCE_DIFFERENCE_FOR_NEW_ROUTE_CALCULATION_METERS = 10.0;

    public static final boolean DEFAULT_OPTIMIZE_ROUTE = true;

    private Double destinationReachedDistanceMeters;
    private Double distanceDifferenceForRouteUpdateMeters;
    private Double distanceDifferenceForNewRouteCalculationMeters;
    private Boolean optimizingRoute;

    public NavigationConfigInternal() {
        destinationReachedDistanceMeters = DEFAULT_DESTINATION_REACHED_DISTANCE_METERS;
        distanceDifferenceForRouteUpdateMeters = DEFAULT_DISTANCE_DIFFERENCE_FOR_ROUTE_UPDATE_METERS;
        distanceDifferenceForNewRouteCalculationMeters = DEFAULT_DISTANCE_DIFFERENCE_FOR_NEW_ROUTE_CALCULATION_METERS;
        optimizingRoute = DEFAULT_OPTIMIZE_ROUTE;
    }

    public Double getDestinationReachedDistanceMeters() {
        return destinationReachedDistanceMeters;
    }

    public void setDestinationReachedDistanceMeters(Double destinationReachedDistanceMeters) {
        this.destinationReachedDistanceMeters = destinationReachedDistanceMeters;
    }

    public Double getDistanceDifferenceForRouteUpdateMeters() {
        return distanceDifferenceForRouteUpdateMeters;
    }

    public void setDistanceDifferenceForRouteUpdateMeters(Double distanceDifferenceForRouteUpdateMeters) {
        this.distanceDifferenceForRouteUpdateMeters = distanceDifferenceForRouteUpdateMeters;
    }

    public Double getDistanceDifferenceForNewRouteCalculationMeters() {
        return distanceDifferenceForNewRouteCalculationMeters;
    }

    public void setDistanceDifferenceForNewRouteCalculationMeters(Double distanceDifferenceForNewRouteCalculationMeters) {
        this.distanceDifferenceForNewRouteCalculationMeters = distanceDifferenceForNewRouteCalculationMeters;
    }

    public Boolean isOptimizingRoute() {
        return optimizingRoute;
    }

    public void setOptimizingRoute(Boolean optimizingRoute) {
        this.optimizingRoute = optimizingRoute;
    }
}
