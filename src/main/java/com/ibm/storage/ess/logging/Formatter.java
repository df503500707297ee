package com.ibm.storage.ess.logging;

/**
 * Lays out log entries for a handler.
 */
public interface Formatter {

	/**
	 * Called once per entry by Handler.handle; the result goes straight to output.
	 */
	public FormattedLogEntry format(LogEntry entry);
}
