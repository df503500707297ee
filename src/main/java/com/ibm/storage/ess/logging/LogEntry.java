/*
 * One logged record for the handlers registered with Logger, which builds it only when a handler
 * is registered, taking class and method from the first stack frame outside Logger.
 */
package com.ibm.storage.ess.logging;

/**
 * One logged message: its level, the class and method that logged it, when, and any data.
 */
public class LogEntry {

	private final String level;

	private final String className;

	private final String methodName;

	/**
	 * Taken at construction, in milliseconds since the epoch.
	 */
	private final long timeStamp = System.currentTimeMillis();

	private final String message;

	/**
	 * Logger passes no extra values, so its entries carry an empty array here.
	 */
	private final Object[] data;

	public LogEntry(String level, StackTraceElement caller, String message, Object... data) {
		this.level = level;
		this.className = caller.getClassName();
		this.methodName = caller.getMethodName();
		this.message = message;
		this.data = data;
	}

	public String getLevel() {
		return level;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getData() {
		return data;
	}
}
