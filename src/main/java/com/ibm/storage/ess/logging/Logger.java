package com.ibm.storage.ess.logging;

/**
 * Logger of the storage management library, written to java.util.logging under the class name
 * it is made for.
 */
public class Logger {

	private final java.util.logging.Logger delegate;

	public Logger(String name) {
		this.delegate = java.util.logging.Logger.getLogger(name);
	}

	public void warning(String message) {
		delegate.warning(message);
	}

	public void throwable(Throwable t) {
		delegate.log(java.util.logging.Level.SEVERE, t.getMessage(), t);
	}
}
