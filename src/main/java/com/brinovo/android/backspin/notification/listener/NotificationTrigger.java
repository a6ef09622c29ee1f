/*
 * Carries the event that caused a notification; only the field for the constructor used is set,
 * and the other getter returns null.
 */
package com.brinovo.android.backspin.notification.listener;

import com.brinovo.android.backspin.proximity.model.ProximityEvent;
import com.brinovo.android.backspin.zone.model.ZoneEvent;

public class NotificationTrigger {

    private ProximityEvent proximityEvent;
    private ZoneEvent zoneEvent;

    public ProximityEvent getProximityEvent() {
        return proximityEvent;
    }

    public ZoneEvent getZoneEvent() {
        return zoneEvent;
    }

    public NotificationTrigger(ProximityEvent event) {
        this.proximityEvent = event;
    }

    public NotificationTrigger(ZoneEvent event) {
        this.zoneEvent = event;
    }

}
