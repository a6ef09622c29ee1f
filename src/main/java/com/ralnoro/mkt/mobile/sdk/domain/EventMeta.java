/*
 * Mutable name/value pair with setters; the no-argument constructor leaves both fields null until
 * they are set.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * One name/value detail of a MobileEvent.
 */
public class EventMeta {

    private String name;

    private String value;

    public EventMeta() {
        super();
    }

    /**
     * Stores both values as given, with no null or empty check.
     */
    public EventMeta(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
