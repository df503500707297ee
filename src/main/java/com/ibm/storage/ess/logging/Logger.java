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

	public void error(String message) {
		delegate.severe(message);
	}

	/**
	 * Logs an error with the class and method it was found in and the throwable, if any, that
	 * caused it.
	 */
	public void error(String message, String className, String methodName, Throwable cause) {
		delegate.logp(java.util.logging.Level.SEVERE, className, methodName, message, cause);
	}

	public void debug_general(String message) {
		delegate.fine(message);
	}

	public void debug_detailed(String message) {
		delegate.finer(message);
	}

	public void warning(String message) {
		delegate.warning(message);
	}

	public void throwable(Throwable t) {
		delegate.log(java.util.logging.Level.SEVERE, t.getMessage(), t);
	}
}
