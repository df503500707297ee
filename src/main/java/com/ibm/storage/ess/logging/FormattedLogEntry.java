package com.ibm.storage.ess.logging;

import java.io.PrintStream;

/**
 * A log entry as a formatter laid it out, ready to be written.
 */
public interface FormattedLogEntry {

	/**
	 * Writes the entry, laid out as its formatter chose, to out.
	 */
	public void writeEntry(PrintStream out);
}
