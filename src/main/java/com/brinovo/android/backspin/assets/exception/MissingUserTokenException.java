/*
 * Unchecked error type: it extends Error rather than Exception, so code that throws it needs no
 * throws clause.
 */
package com.brinovo.android.backspin.assets.exception;

public class MissingUserTokenException extends Error {

	// <editor-fold defaultstate="collapsed" desc="Constructory">

	public MissingUserTokenException(String message) {
		super(message);
	}

	public MissingUserTokenException(String message, Exception cause) {
		super(message, cause);
	}

	// </editor-fold>

}
