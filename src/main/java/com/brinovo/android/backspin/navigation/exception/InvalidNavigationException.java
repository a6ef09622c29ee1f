/*
 * Unchecked navigation failure: it extends Error, so callers need not declare or catch it; it
 * carries a message and may carry a cause.
 */
package com.brinovo.android.backspin.navigation.exception;

public class InvalidNavigationException extends Error{

    public InvalidNavigationException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidNavigationException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
