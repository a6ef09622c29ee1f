package com.brinovo.android.backspin.navigation.model.intersection;

import com.brinovo.android.backspin.common.model.position.LatLng;

/**
 * The point of the graph a location snaps to, and its distance to that location.
 */
public abstract class Intersection {

    private double edgeDistance;
    private double intersectionDistance;
    private LatLng intersectionLatLng;

    public Intersection(double edgeDistance, double intersectionDistance, LatLng intersectionLatLng) {
        this.edgeDistance = edgeDistance;
        this.intersectionDistance = intersectionDistance;
        this.intersectionLatLng = intersectionLatLng;
    }

    public LatLng getIntersectionLatLng() {
        return intersectionLatLng;
    }

    public double getIntersectionDistance() {
        return intersectionDistance;
    }
}
