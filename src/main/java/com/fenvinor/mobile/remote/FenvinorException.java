/*
 * Checked wrapper for server call failures. It takes the cause's message, so cause must not be
 * null.
 */
package com.fenvinor.mobile.remote;

/**
 * A failed call to the server, wrapping its cause.
 */
public class FenvinorException extends Exception {

	private static final long serialVersionUID = 1L;

	public FenvinorException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
