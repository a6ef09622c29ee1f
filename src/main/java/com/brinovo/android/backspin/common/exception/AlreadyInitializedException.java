/*
 * Thrown when something is initialized a second time; it extends Error, so catch (Exception)
 * misses it.
 */
package com.brinovo.android.backspin.common.exception;

public class AlreadyInitializedException extends Error {
    public AlreadyInitializedException(String initializedObjectName) {
        super(initializedObjectName + " is already initialized");
    }
}
