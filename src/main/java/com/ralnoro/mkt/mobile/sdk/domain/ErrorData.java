/*
 * Plain mutable holder for a failed call's status code and two messages, filled through setters
 * and read back by MidtierServicesException.
 */
package com.ralnoro.mkt.mobile.sdk.domain;

/**
 * Describes a failed mid-tier call: the HTTP status (or -1) and messages.
 */
public class ErrorData {

    /**
     * HTTP status, or -1 when MidtierServicesException wraps a thrown cause instead.
     */
    private int code;

    private String message;

    private String detailedMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        this.detailedMessage = detailedMessage;
    }
}
