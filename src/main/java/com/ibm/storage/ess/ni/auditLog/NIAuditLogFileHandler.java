package com.ibm.storage.ess.ni.auditLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The server's audit log: the file auditlog.log in the log folder (system property
 * com.ibm.storage.ess.ni.logging.LogDir, by default the working folder).
 */
public class NIAuditLogFileHandler {

	/**
	 * Created eagerly, so every caller shares one handler and its lock.
	 */
	private static final NIAuditLogFileHandler instance = new NIAuditLogFileHandler();

	public static NIAuditLogFileHandler getInstance() {
		return instance;
	}

	/**
	 * Copies the audit log to the stream; nothing when there is no audit log yet.
	 */
	public synchronized void copyTo(OutputStream out) throws IOException {
		// The property is read on each call, so a change applies to the next copy.
		File log = new File(System.getProperty("com.ibm.storage.ess.ni.logging.LogDir", "."), "auditlog.log");
		// A missing log, or a folder of that name, writes nothing.
		if (!log.isFile()) {
			return;
		}
		InputStream in = new FileInputStream(log);
		try {
			byte[] buf = new byte[8192];
			for (int len = in.read(buf); len > 0; len = in.read(buf)) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
