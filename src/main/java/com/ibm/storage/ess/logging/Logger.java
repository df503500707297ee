package com.ibm.storage.ess.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Logger of the storage management library, written to java.util.logging under the class name
 * it is made for. Each entry is also passed to the handlers the host has registered.
 */
public class Logger {

	/**
	 * Shared by all loggers. The copy-on-write list lets handlers be added or removed while log
	 * iterates over a snapshot.
	 */
	private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	private final java.util.logging.Logger delegate;

	public Logger(String name) {
		// Loggers made with the same name share one java.util.logging logger and its level.
		this.delegate = java.util.logging.Logger.getLogger(name);
	}

	/**
	 * Registers a handler that receives every entry of every logger.
	 */
	public static void addHandler(Handler handler) {
		handlers.add(handler);
	}

	public static void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public void error(String message) {
		log(Level.SEVERE, "ERROR", message, null);
	}

	/**
	 * Logs an error with the class and method it was found in and the throwable, if any, that
	 * caused it.
	 */
	public void error(String message, String className, String methodName, Throwable cause) {
		error(className + "." + methodName + ": " + message);
		if (cause != null) {
			throwable(cause);
		}
	}

	public void warning(String message) {
		log(Level.WARNING, "WARNING", message, null);
	}

	public void debug_general(String message) {
		log(Level.FINE, "DEBUG_GENERAL", message, null);
	}

	/**
	 * Logs the message with the class and method it comes from and the values it concerns.
	 */
	public void debug_general(String message, String className, String methodName, Object[] parameters) {
		debug_general(where(className, methodName, parameters) + message);
	}

	/**
	 * Logs the message followed by the values it concerns.
	 */
	public void debug_general(String message, Object[] parameters) {
		// parameters must not be null; Arrays.asList throws on a null array.
		debug_general(message + " " + java.util.Arrays.asList(parameters));
	}

	public void warning(String message, String className, String methodName, Object[] parameters) {
		warning(where(className, methodName, parameters) + message);
	}

	private static String where(String className, String methodName, Object[] parameters) {
		// e.g. "Disk.open[3, ro]: ", or "Disk.open: " with null parameters.
		return className + "." + methodName + (parameters == null ? "" : java.util.Arrays.asList(parameters)) + ": ";
	}

	/**
	 * Logs the stacks of all live threads, for a problem report.
	 */
	public void dump() {
		StringBuilder text = new StringBuilder("Thread dump");
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			text.append("\n").append(thread.getKey());
			for (StackTraceElement frame : thread.getValue()) {
				text.append("\n\tat ").append(frame);
			}
		}
		log(Level.INFO, "DUMP", text.toString(), null);
	}

	public void debug_detailed(String message) {
		log(Level.FINER, "DEBUG_DETAILED", message, null);
	}

	public void throwable(Throwable t) {
		// t must not be null; a null message is passed on as is.
		log(Level.SEVERE, "THROWABLE", t.getMessage(), t);
	}

	private void log(Level level, String levelName, String message, Throwable t) {
		// Handlers get every entry, even ones the delegate drops for its level.
		delegate.log(level, message, t);
		// With no handlers, the stack capture below is skipped.
		if (handlers.isEmpty()) {
			return;
		}
		StackTraceElement caller = callerOf(new Throwable().getStackTrace());
		LogEntry entry = t == null ? new LogEntry(levelName, caller, message) : new ThrowableLogEntry(levelName, caller, t);
		for (Handler handler : handlers) {
			handler.handle(entry);
		}
	}

	/** The first frame outside this class: the method that logged. */
	private static StackTraceElement callerOf(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			// Overloads in this class call each other, so all their frames are skipped. A call
			// through FilterLogger reports FilterLogger's method.
			if (!frame.getClassName().equals(Logger.class.getName())) {
				return frame;
			}
		}
		// An empty stack gives empty class and method names with line -1.
		return new StackTraceElement("", "", null, -1);
	}
}
