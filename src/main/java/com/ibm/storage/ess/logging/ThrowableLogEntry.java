/*
 * An entry whose message is the throwable's message, which may be null, and which keeps the
 * throwable itself for handlers.
 */
package com.ibm.storage.ess.logging;

/**
 * A logged exception.
 */
public class ThrowableLogEntry extends LogEntry {

	private final Throwable throwable;

	public ThrowableLogEntry(String level, StackTraceElement caller, Throwable throwable) {
		super(level, caller, throwable.getMessage());
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
