/*
 * Holds one recorded user action as a mutable bean: the app and device ids, the event type and
 * time, a list of named EventMeta details, and csi and loadId values that are only stored and
 * returned here. Accessors read and write the fields directly with no validation or copying, and
 * getEventDetail searches the details by name.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Domain object that captures a user action and perhaps other contextual info.
 */
public class MobileEvent {
    private String appId;

    private String deviceId;

    /**
     * Transient, so serializers that honor the modifier leave it out of the event payload; it is
     * false until setForceNewSession changes it.
     */
    private transient boolean forceNewSession = false;

    /**
     * Starts as an empty list so getEventDetail and toString work on a new event; setEventDetails
     * stores the caller's list itself, and a null list makes both throw.
     */
    private List<EventMeta> eventDetails = new ArrayList<EventMeta>();

    private String eventType;

    private Date eventDateTime;

    private long csi;

    private String loadId;

    public MobileEvent() {

        super();
    }

    public MobileEvent(String appId, String deviceId, String eventType, Date eventDateTime,
                       int csi, String loadId) {

        this();
        this.appId = appId;
        this.deviceId = deviceId;
        this.eventType = eventType;
        this.eventDateTime = eventDateTime;
        this.csi = csi;
        this.loadId = loadId;
    }

    public String getAppId() {

        return appId;
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    public void setForceNewSession(boolean forceNewSession) {

        this.forceNewSession = forceNewSession;
    }

    public boolean getForceNewSession() {

        return forceNewSession;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public List<EventMeta> getEventDetails() {

        return eventDetails;
    }

    public void setEventDetails(List<EventMeta> eventDetails) {

        this.eventDetails = eventDetails;
    }

    public EventMeta getEventDetail(String key) {

        // Linear scan that returns the first detail whose name equals key, so with duplicate names
        // the earlier entry wins and null means no match; each entry's name must be non-null
        // because equals is called on it.
        for (EventMeta em : this.eventDetails) {
            if (em.getName().equals(key)) {
                return em;
            }
        }
        return null;
    }

    public String getEventType() {

        return eventType;
    }

    public void setEventType(String eventType) {

        this.eventType = eventType;
    }

    public Date getEventDateTime() {

        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {

        this.eventDateTime = eventDateTime;
    }

    public long getcsi() {

        return csi;
    }

    public void setcsi(long csi) {

        this.csi = csi;
    }

    public String getLoadId() {

        return loadId;
    }

    public void setLoadId(String loadId) {

        this.loadId = loadId;
    }

    @Override
    public String toString() {

        // For an event with two details this gives the date, the type, then "EventMeta=2".
        return getEventDateTime() + " " + getEventType()
                + " EventMeta=" + getEventDetails().size();
    }

}
