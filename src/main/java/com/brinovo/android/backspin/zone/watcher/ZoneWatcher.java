package com.brinovo.android.backspin.zone.watcher;

import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.zone.listener.OnZoneEventListener;
import com.brinovo.android.backspin.zone.model.Zone;
import com.brinovo.android.backspin.zone.model.ZoneEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Remembers for each of its zones whether the last position was inside. On every position it
 * reports ENTER or EXIT when that changed, then INSIDE or OUTSIDE.
 */
public class ZoneWatcher {

    private List<Zone> zones = new LinkedList<>();
    private OnZoneEventListener eventListener;
    private Map<Zone, Boolean> lastInside = new HashMap<>();

    public ZoneWatcher() {}

    public ZoneWatcher(List<Zone> zones, OnZoneEventListener eventListener) {
        this.zones.addAll(zones);
        this.eventListener = eventListener;
    }

    public ZoneWatcher addZone(Zone zone) {
        zones.add(zone);
        return this;
    }

    public ZoneWatcher setListener(OnZoneEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public List<Zone> getZones() {
        return new LinkedList<>(zones);
    }

    public OnZoneEventListener getEventListener() {
        return eventListener;
    }

    public void onUpdate(Position position) {
        for (Zone zone : zones) {
            boolean inside = zone.contains(position.getIndoorLocation());
            Boolean wasInside = lastInside.put(zone, inside);
            // The first position only sets the state, so a start outside fires no EXIT.
            if (inside && !Boolean.TRUE.equals(wasInside)) {
                notifyEvent(zone, ZoneEvent.Type.ENTER);
            } else if (!inside && Boolean.TRUE.equals(wasInside)) {
                notifyEvent(zone, ZoneEvent.Type.EXIT);
            }
            notifyEvent(zone, inside ? ZoneEvent.Type.INSIDE : ZoneEvent.Type.OUTSIDE);
        }
    }

    private void notifyEvent(Zone zone, ZoneEvent.Type type) {
        if (eventListener != null) {
            eventListener.onZoneEvent(new ZoneEvent(zone, type));
        }
    }
}
