package com.ibm.storage.ess.logging;

/**
 * Makes library loggers for the library's logger factories.
 */
public final class LoggerAccess {

	private LoggerAccess() {
	}

	public static Logger newLogger(String name) {
		return new Logger(name);
	}
}
