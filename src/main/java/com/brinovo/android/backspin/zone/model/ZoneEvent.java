package com.brinovo.android.backspin.zone.model;

/**
 * ENTER and EXIT mark a crossing of the zone's border; INSIDE and OUTSIDE report the state at
 * every position update.
 */
public class ZoneEvent {

    public enum Type {
        ENTER, EXIT, INSIDE, OUTSIDE
    }

    private Zone zone;
    private Type type;

    public ZoneEvent(Zone zone, Type type) {
        this.zone = zone;
        this.type = type;
    }

    public Zone getZone() {
        return zone;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ZoneEvent{" + type + " " + zone + "}";
    }
}
