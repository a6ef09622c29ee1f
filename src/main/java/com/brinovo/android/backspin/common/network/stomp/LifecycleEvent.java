/*
 * Carries one connection lifecycle change: its Type, plus an optional exception or message
 * depending on which constructor built it, and the handshake response headers.
 */
package com.brinovo.android.backspin.common.network.stomp;

import java.util.TreeMap;

public class LifecycleEvent {

    public enum Type {
        OPENED,
        CLOSED,
        ERROR
    }

    private final Type type;
    private Exception exception;
    private String message;

    /**
     * Starts as an empty map, so readers get no headers rather than null unless the setter is
     * given null.
     */
    private TreeMap<String, String> handshakeResponseHeaders = new TreeMap<>();

    public LifecycleEvent(Type type) {
        this.type = type;
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public LifecycleEvent(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public void setHandshakeResponseHeaders(TreeMap<String, String> headers) {
        handshakeResponseHeaders = headers;
    }

    public TreeMap<String, String> getHandshakeResponseHeaders() {
        return handshakeResponseHeaders;
    }
}
