package com.ibm.storage.ess.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs through a logger chosen per thread: applyFilterLogger picks the logger registered for the
 * service of the command the thread works on, or else the default logger.
 */
public class FilterLogger {

	private final Logger defaultLogger;

	private final Map<String, Logger> filterLoggers = new ConcurrentHashMap<String, Logger>();

	/**
	 * Holds each thread's choice until its next applyFilterLogger; a thread that never called it
	 * logs to the default logger.
	 */
	private final ThreadLocal<Logger> current = new ThreadLocal<Logger>();

	public FilterLogger(Logger defaultLogger) {
		this.defaultLogger = defaultLogger;
	}

	public void addFilterLogger(String serviceName, Logger logger) {
		// Registering a name again replaces its logger; a null name or logger throws.
		filterLoggers.put(serviceName, logger);
	}

	public void applyFilterLogger(String serviceName) {
		// ConcurrentHashMap.get throws on a null key, so a null service name goes straight to the
		// default logger, as does an unregistered name.
		Logger logger = serviceName == null ? null : filterLoggers.get(serviceName);
		current.set(logger == null ? defaultLogger : logger);
	}

	private Logger logger() {
		Logger logger = current.get();
		return logger == null ? defaultLogger : logger;
	}

	public void debug_general(String message) {
		logger().debug_general(message);
	}

	public void debug_general(String message, String className, String methodName, Object[] parameters) {
		logger().debug_general(message, className, methodName, parameters);
	}

	public void warning(String message) {
		logger().warning(message);
	}

	public void error(String message) {
		logger().error(message);
	}

	public void throwable(Throwable t) {
		logger().throwable(t);
	}
}
