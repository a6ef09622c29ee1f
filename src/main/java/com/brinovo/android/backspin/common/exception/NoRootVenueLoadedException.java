package com.brinovo.android.backspin.common.exception;

/**
 * Extends Error like its siblings, so catch (Exception) handlers do not intercept it.
 */
public class NoRootVenueLoadedException extends Error {
    public NoRootVenueLoadedException() {
        super("No root venue is loaded. Call BackspinSdk.Data.load first!");
    }
}
