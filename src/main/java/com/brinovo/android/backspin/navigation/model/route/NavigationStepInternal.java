package com.brinovo.android.backspin.navigation.model.route;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;

/**
 * Navigation route step
 */

public class NavigationStepInternal {

    private double length;
    private long estimatedTravelTimeMillis;
    private IndoorLocation startWaypoint;
    private IndoorLocation destination;
    private String type;
    private boolean barrierFree;
    private double weight;

    /**
     * Create new navigation step
     * @param length length of the route segment in meters
     * @param estimatedTravelTimeMillis estimated passing time for the step in milliseconds
     * @param startWaypoint start
     * @param destination destination
     * @param type type of the navigation step
     * @param barrierFree barrier free route
     * @param weight weight of the step
     */
    public NavigationStepInternal(double length, long estimatedTravelTimeMillis, IndoorLocation startWaypoint, IndoorLocation destination, String type, boolean barrierFree, double weight) {
        // Null waypoints are accepted here but make isLevelTransition and the stairs, elevator and
        // escalator checks throw.
        this.length = length;
        this.estimatedTravelTimeMillis = estimatedTravelTimeMillis;
        this.startWaypoint = startWaypoint;
        this.destination = destination;
        this.type = type;
        this.barrierFree = barrierFree;
        this.weight = weight;
    }

    /**
     * Get length of the route segment.
     *
     * @return length in meters
     */
    public double getLength() {
        return this.length;
    }

    /**
     * Get estimated travel time for segment.
     * @return Estimated travel time in milliseconds
     */
    public long getEstimatedTravelTimeMillis() {
        return estimatedTravelTimeMillis;
    }

    /**
     * Get start position.
     *
     * @return start position
     */
    public IndoorLocation getStartWaypoint() {
        return this.startWaypoint;
    }

    /**
     * Get destination of the route segment.
     *
     * @return destination position
     */
    public IndoorLocation getDestination() {
        return this.destination;
    }

    /**
     * Get type of the route step, e.g. "stairs", "elevator", "escalator".
     * @return type return step type.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Returns whether the step is part of a barrier free route.
     * @return boolean whether barrier free
     */
    public boolean isBarrierFree() {
        return barrierFree;
    }

    /**
     * Get weight of the step.
     * @return weight
     */
    public double getWeight() {
        return weight;
    }

    /**
     * Returns whether the current step connects two levels
     * @return is a transition
     */
    public boolean isLevelTransition() {
        // Throws NullPointerException if either waypoint is null.
        return this.startWaypoint.getLevel() != this.destination.getLevel();
    }

    /**
     * Check if route step type is stairs.
     * @return is stairs step
     */
    public boolean isStairs(){
        // The type alone is not enough: a "stairs" step that starts and ends on one level returns
        // false. The match is case-sensitive, and a null type gives false because the literal is
        // the receiver.
        return isLevelTransition() && "stairs".equals(this.type);
    }

    /**
     * Check if route step type is elevator
     * @return is elevator step
     */
    public boolean isElevator() {
        // Same rule as isStairs: a level change and an exact, case-sensitive type match.
        return isLevelTransition() && "elevator".equals(this.type);
    }

    /**
     * Check if route step type is escalator
     * @return is escalator step
     */
    public boolean isEscalator() {
        // Same rule as isStairs: a level change and an exact, case-sensitive type match.
        return isLevelTransition() && "escalator".equals(this.type);
    }
}
