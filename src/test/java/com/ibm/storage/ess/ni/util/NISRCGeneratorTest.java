/*
 * Checks that NISRCGenerator.rsMMServiceableEventLogger logs a failed command run through Logger
 * instead of throwing it. The handler's formatter records each LogEntry and its output step does
 * nothing, so entries can be inspected without being written anywhere.
 */
package com.ibm.storage.ess.ni.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.logging.FormattedLogEntry;
import com.ibm.storage.ess.logging.Formatter;
import com.ibm.storage.ess.logging.Handler;
import com.ibm.storage.ess.logging.LogEntry;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.logging.ThrowableLogEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NISRCGeneratorTest {

	@Test
	public void aMissingEventLoggerCommandIsLoggedNotThrown() {
		final List<LogEntry> entries = new ArrayList<LogEntry>();
		Handler handler = new Handler() {
			protected void output(FormattedLogEntry entry) {
			}
		};
		handler.setFormatter(new Formatter() {
			public FormattedLogEntry format(LogEntry entry) {
				entries.add(entry);
				return null;
			}
		});
		Logger.addHandler(handler);
		try {
			new NISRCGenerator(0xE0C0).rsMMServiceableEventLogger(new String[] { "-p", "1" });
		} finally {
			Logger.removeHandler(handler);
		}
		// The SRC 0xE0C0 appears in lower-case hex, and the next entry holds the command path with
		// its arguments joined by spaces.
		assertEquals("Logging SRC: e0c0", entries.get(0).getMessage());
		assertTrue(entries.get(1).getMessage().contains("/opt/esshmc/bin/rsMMServiceableEventLogger -p 1"));
		LogEntry last = entries.get(entries.size() - 1);
		assertTrue(last instanceof ThrowableLogEntry);
		assertEquals(NISRCGenerator.class.getName(), last.getClassName());
	}
}
