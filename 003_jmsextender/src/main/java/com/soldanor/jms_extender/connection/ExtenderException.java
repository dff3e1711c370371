package com.soldanor.jms_extender.connection;

/**
 * Thrown when a problem occurs with the connector. Not instantiable.
 */
public class ExtenderException extends Exception {

	public static int flag;

	// not meant to be instantiated
	public ExtenderException() {
		// With assertions enabled, construction fails with AssertionError; without them it
		// silently succeeds.
		assert false;
	}
}
