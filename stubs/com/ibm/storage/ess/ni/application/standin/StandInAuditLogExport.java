// Part of the stand-in for the storage management server (not rebuilt here): its audit log
// export, which writes the image's log for the library's own export server
// (NIAuditLogExportServer) to send to NIAuditLogExportClient; not a class of the storage
// management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * The audit log export of the server. An export request writes the audit log of the
 * connection's storage image (its data file's audit lines, one per line) gzipped to the offload
 * folder under a new key, registers the key with the library's export server, good for one
 * transfer, and answers the key and the server's port.
 */
public final class StandInAuditLogExport {

	private StandInAuditLogExport() {
	}

	/**
	 * Answers a request to export the audit log over the connection: a new key and the port of
	 * the export server.
	 */
	public static NIAuditLogResultImpl request(StandInConnection connection) throws NIServerException {
		if (!connection.isOpen())
			throw new NIUnavailableServerException(2, "the connection is closed");
		List<String> log;
		synchronized (StorageImage.LOCK) {
			log = new ArrayList<String>(connection.storageImage().auditLog);
		}
		String key = UUID.randomUUID().toString();
		File dir = new File(NIFileManagementServiceAgent.fileOffloadDir);
		dir.mkdirs();
		try {
			GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(dir, key)));
			try {
				for (String entry : log)
					gz.write((entry + "\n").getBytes("UTF-8"));
			} finally {
				gz.close();
			}
		} catch (IOException e) {
			throw new NIUnavailableServerException(2, "cannot write the export file: " + e);
		}
		return new NIAuditLogResultImpl(true, 0, key, NIFileManagementServiceAgent.addKeyToFileServer(key, Boolean.TRUE));
	}
}
