/*
 * Value object for one ring crossing: the beacon, whether it entered or left, and the ring, where
 * each ring carries its radius in meters.
 */
package com.brinovo.android.backspin.proximity.model;

import com.brinovo.android.backspin.common.model.Beacon;

/**
 * A beacon entered or left one distance ring.
 */
public class ProximityEvent {

    public enum Type {
        ENTER, EXIT
    }

    /**
     * Rings in ascending order of their radius; ProximityWatcher relies on this order.
     */
    public enum Distance {
        /**
         * Declaration order puts the radii at 1, 5 and 20 meters, so ordinal() rises with the
         * radius and values() returns the rings smallest first.
         */
        IMMEDIATE(1.0), NEAR(5.0), FAR(20.0);

        private final double meters;

        Distance(double meters) {
            this.meters = meters;
        }

        public double getMeters() {
            return meters;
        }
    }

    private Beacon beacon;
    private Type type;
    private Distance distance;

    public ProximityEvent(Beacon beacon, Type type, Distance distance) {
        this.beacon = beacon;
        this.type = type;
        this.distance = distance;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Type getType() {
        return type;
    }

    public Distance getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        // Reads beacon directly, so an event built with a null beacon throws NullPointerException
        // here.
        return "ProximityEvent{" + type + " " + distance + " " + beacon.getBeaconIdentifier() + "}";
    }
}
