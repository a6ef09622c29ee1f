/*
 * Thrown when a main-thread-only SDK method runs elsewhere; as an Error, catch (Exception) skips
 * it.
 */
package com.brinovo.android.backspin.common.exception;

public class NotOnMainThreadException extends Error {
    public NotOnMainThreadException() {
        super("Wrong thread! You called a method of the SDK that can only be called from the Main(UI)-thread.");
    }
}
