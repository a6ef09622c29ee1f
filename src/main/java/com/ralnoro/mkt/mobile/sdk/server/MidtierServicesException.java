/*
 * Turns a failed mid-tier call into an exception carrying ErrorData, which is either given by the
 * caller or built from a thrown cause with code -1.
 */
package com.ralnoro.mkt.mobile.sdk.server;

import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;

/**
 * A failed mid-tier call. Its ErrorData carries the HTTP status, or -1 when the call did not
 * get that far.
 */
public class MidtierServicesException extends Exception {

    private final ErrorData errorData;

    private String url = null;

    public MidtierServicesException(ErrorData errorData) {
        // The detailed message is used first, then the short one; if both are null, getMessage
        // falls back to the status.
        super(errorData.getDetailedMessage() != null ? errorData.getDetailedMessage() : errorData.getMessage());
        this.errorData = errorData;
    }

    public MidtierServicesException(Throwable cause) {
        super(cause);
        errorData = new ErrorData();
        errorData.setCode(-1);
        errorData.setMessage(cause.getMessage());
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message == null) {
            message = "HTTP " + errorData.getCode();
        }
        // For example, code 404 with no messages and a URL set gives "HTTP 404 (url)".
        return url == null ? message : message + " (" + url + ")";
    }
}
