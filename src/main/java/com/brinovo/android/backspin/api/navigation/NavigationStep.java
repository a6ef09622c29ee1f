/*
 * Read-only view of one internal route segment. It exposes length, estimated travel time, start
 * and end waypoints, type, weight, barrier-free status and level-transition flags. Each getter
 * reads the wrapped NavigationStepInternal at call time.
 */
package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.navigation.model.route.NavigationStepInternal;

/**
 * Navigation step.
 * <p/>
 * Represents a single navigation segment between two waypoints (start and end), providing
 * general information about their length and approximate travel time.
 */
public class NavigationStep
{

    private NavigationStepInternal mNavigationStepInternal;

    /**
     * Holds the internal step by reference. A null step is accepted here and fails only when the
     * first getter is called.
     */
    public NavigationStep(NavigationStepInternal navigationStepInternal)
    {
        mNavigationStepInternal = navigationStepInternal;
    }

    public double getLength()
    {
        return mNavigationStepInternal.getLength();
    }

    public long getEstimatedTravelTimeMillis()
    {
        return mNavigationStepInternal.getEstimatedTravelTimeMillis();
    }

    public IndoorLocation getStartWaypoint()
    {
        return mNavigationStepInternal.getStartWaypoint();
    }

    public IndoorLocation getDestination()
    {
        return mNavigationStepInternal.getDestination();
    }

    public String getType()
    {
        return mNavigationStepInternal.getType();
    }

    public boolean isBarrierFree()
    {
        return mNavigationStepInternal.isBarrierFree();
    }

    public double getWeight()
    {
        return mNavigationStepInternal.getWeight();
    }

    /**
     * The level-transition, stairs, elevator and escalator flags all come straight from the
     * internal step. Unlike in NavigationDirection, nothing here ties the stair, elevator and
     * escalator flags to the level-transition flag.
     */
    public boolean isLevelTransition()
    {
    	return mNavigationStepInternal.isLevelTransition();
    }

    public boolean isStairs()
    {
    	return mNavigationStepInternal.isStairs();
    }

    public boolean isElevator()
    {
    	return mNavigationStepInternal.isElevator();
    }

    public boolean isEscalator()
    {
    	return mNavigationStepInternal.isEscalator();
    }
}
