/*
 * Runs as a timer task. It finds the log folder from the file name of the first registered file
 * handler and deletes every file there whose name starts with "statesave", except the two most
 * recently modified.
 */
package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This task deletes old statesave files in the log folder, keeping only the newest two.
 */
class NIRemoveStatesaveFilesTask extends java.util.TimerTask {

	private static final Logger logger = NILoggerFactory.getLogger(NIFileMaintenanceThread.class);

	private static final int NUM_ALLOWED_STATESAVES = 2;

	public void run() {
		try {
			String fname = ((NIFileHandler) NIFileHandler.getHandlers().get(0)).getFilename();
			File[] files = new File(fname.substring(0, fname.lastIndexOf("/"))).listFiles();
			if (files == null) {
				return;
			}
			// Files are sorted oldest first, so with five statesaves the loop deletes indices 0 to
			// 2. With two or fewer the loop bound is zero or negative, so nothing is deleted.
			File[] statesaves = Arrays.stream(files).filter(f -> f.getName().startsWith("statesave"))
					.sorted(Comparator.comparingLong(File::lastModified)).toArray(File[]::new);
			for (int i = 0; i < statesaves.length - NUM_ALLOWED_STATESAVES; i++) {
				statesaves[i].delete();
			}
		} catch (Throwable t) {
			// Any failure, such as having no handlers or a file name without "/", is only logged,
			// so the timer thread is not ended by an uncaught exception.
			logger.throwable(t);
		}
	}
}
