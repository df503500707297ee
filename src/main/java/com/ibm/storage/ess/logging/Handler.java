package com.ibm.storage.ess.logging;

/**
 * Receives the entries of the loggers it is registered with, formats them with its formatter and
 * outputs them.
 */
public abstract class Handler {

	private Formatter formatter;

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Formats the entry and outputs it; a handler without a formatter outputs nothing.
	 */
	public void handle(LogEntry entry) {
		if (formatter != null) {
			output(formatter.format(entry));
		}
	}

	/**
	 * Runs on the thread that logged, once for each entry that has a formatter.
	 */
	protected abstract void output(FormattedLogEntry entry);
}
