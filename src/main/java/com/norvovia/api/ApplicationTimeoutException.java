package com.norvovia.api;

/**
 * Thrown by InOutClientJmsAdapter when no reply arrives within its receive timeout.
 */
public class ApplicationTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * No cause is attached, since the failure is a missing reply rather than a thrown error.
	 */
	public ApplicationTimeoutException() {
		super("No reply received within the receive timeout");
	}
}
