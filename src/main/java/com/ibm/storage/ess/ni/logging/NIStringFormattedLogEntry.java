package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;

import java.io.PrintStream;

/**
 * A formatted log entry held as text, with its size in characters.
 */
public class NIStringFormattedLogEntry implements FormattedLogEntry {

	private final String text;

	/**
	 * Stored as given; it is never checked against the text's length.
	 */
	private final int size;

	public NIStringFormattedLogEntry(String text, int size) {
		this.text = text;
		this.size = size;
	}

	/**
	 * Returns the stored size, which writeEntry does not use.
	 */
	public int getSize() {
		return size;
	}

	public void writeEntry(PrintStream out) {
		out.println(text);
	}
}
