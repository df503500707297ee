package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

/**
 * Hands out the library's loggers, one named after each class asking.
 */
public final class NILoggerFactory {

	private NILoggerFactory() {
	}

	public static Logger getLogger(Class<?> forClass) {
		// Makes a new Logger on every call, named by the class's full name.
		return new Logger(forClass.getName());
	}
}
