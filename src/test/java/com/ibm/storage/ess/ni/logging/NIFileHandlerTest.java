/*
 * Checks NIFileHandler through the shared static Logger. Forty error entries go to a file in a
 * temporary folder with a small size limit, and the file must keep the newest entries, name the
 * calling method, report its own trimming and stay near the limit. A second test checks that "%u"
 * in a bare file name becomes 0. The handler is removed from Logger and stopped in finally blocks,
 * so later tests never write to it.
 */
package com.ibm.storage.ess.ni.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NIFileHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loggerEntriesAreWrittenAndTheFileIsTrimmedToItsLimit() throws Exception {
		NIFileHandler handler = new NIFileHandler();
		handler.setFile(folder.getRoot().getPath().replace('\\', '/') + "/ni.log");
		// The last assertion reads this limit as 2 × 1024 bytes and allows 300 bytes over it.
		handler.setMaxsize("2");
		handler.setFormatter(new NIFormatter());
		Logger.addHandler(handler);
		try {
			Logger logger = NILoggerFactory.getLogger(NIFileHandlerTest.class);
			for (int i = 0; i < 40; i++)
				logger.error("entry number " + i + " of the test run");
		} finally {
			Logger.removeHandler(handler);
			handler.stop();
		}
		File log = new File(handler.getFilename());
		String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
		assertTrue(text.contains("[ERROR]"));
		assertTrue(text.contains("NIFileHandlerTest.loggerEntriesAreWrittenAndTheFileIsTrimmedToItsLimit()"));
		assertTrue(text.contains("\"entry number 39 of the test run\""));
		// Entry 0 must be gone because the forty entries overflow 2 KiB and trimming drops the
		// oldest ones.
		assertFalse(text.contains("\"entry number 0 of the test run\""));
		assertTrue(text.contains("Trimming file ni.log"));
		assertTrue(log.length() <= 2 * 1024 + 300);
	}

	@Test
	public void aUniqueNameWithoutFolderIsNumbered() throws Exception {
		NIFileHandler handler = new NIFileHandler();
		try {
			handler.setFile("niFileHandlerTest%u.log");
			assertEquals("niFileHandlerTest0.log", handler.getFilename());
		} finally {
			handler.stop();
		}
	}
}
