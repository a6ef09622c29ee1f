/*
 * Thrown when something is used before SDK initialization; as an Error, catch (Exception) does not
 * catch it.
 */
package com.brinovo.android.backspin.common.exception;

public class NotInitializedException extends Error {
    public NotInitializedException(String calledObjectName) {
        super(calledObjectName + " was not yet initialized. Call BackspinSdk.Init first!");
    }
}
