package com.brinovo.android.backspin.common.utils.math;

/**
 * Thrown when an operation that needs a square matrix gets another one.
 */
public class NoSquareException extends Exception {

    public NoSquareException(String message) {
        super(message);
    }
}
