package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIFileManagementServiceAgent;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The server end of NIAuditLogExportClient: it takes one connection per file that the file
 * management service registered under a key. The client sends the key and is answered
 * VALIDATED when it is registered (the key is then used up). For an export key the server waits
 * for BEGIN_TX and sends the file of that name from the offload folder, deleting it afterwards
 * when asked to; for an import key it writes what the client sends to the file of that name in
 * the import folder. It listens on a free port of this machine.
 */
public class NIAuditLogExportServer implements Runnable {

	/**
	 * Accept failures and transfer failures are only logged here; no caller is told.
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportServer.class);

	private static NIAuditLogExportServer instance;

	/** Key to Boolean: TRUE for an export whose file is deleted once sent, FALSE for an import. */
	private final Map keys = new HashMap();

	private final ServerSocket serverSocket;

	private NIAuditLogExportServer() throws IOException {
		// Port 0 lets the system pick a free port, so clients must learn it from getPort.
		serverSocket = new ServerSocket(0);
		Thread thread = new Thread(this, "Audit log export server");
		// Daemon, so the listening thread never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Synchronized, so there is only one server and one port. If opening fails, instance stays
	 * null and the next call tries again.
	 */
	public static synchronized NIAuditLogExportServer getInstance() {
		if (instance == null) {
			try {
				instance = new NIAuditLogExportServer();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot open the file transfer port: " + e);
			}
		}
		return instance;
	}

	/**
	 * Synchronized with the removal in transfer, so a key added while clients connect is seen.
	 */
	public synchronized void addKey(String key, Boolean delOnClose) {
		keys.put(key, delOnClose);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void run() {
		while (true) {
			try {
				// Each connection gets its own thread, so one slow transfer does not hold up the
				// others.
				final Socket socket = serverSocket.accept();
				new Thread("Audit log transfer") {
					public void run() {
						transfer(socket);
					}
				}.start();
			} catch (IOException e) {
				// Once accept fails the loop ends, and no later transfers are taken.
				logger.throwable(e);
				return;
			}
		}
	}

	private void transfer(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] buf = new byte[(int) NIAuditLogExportState.CHUNK_SIZE];
			// The key must arrive whole in the first read, at most 1024 bytes; len is -1 at end of
			// stream.
			int len = in.read(buf, 0, 1024);
			String key = len <= 0 ? "" : new String(buf, 0, len, "US-ASCII");
			Boolean export;
			synchronized (this) {
				// Removing the key makes it single use, so a second connection with the same key
				// is refused.
				export = (Boolean) keys.remove(key);
			}
			if (export == null) {
				logger.error("File transfer refused, unknown key " + key);
				out.write("REFUSED".getBytes("US-ASCII"));
				return;
			}
			out.write("VALIDATED".getBytes("US-ASCII"));
			out.flush();
			if (export.booleanValue()) {
				// Waits for the client's BEGIN_TX before any file data is sent.
				in.read(buf, 0, "BEGIN_TX".length());
				File file = new File(NIFileManagementServiceAgent.fileOffloadDir, key);
				InputStream fileIn = new FileInputStream(file);
				try {
					for (len = fileIn.read(buf); len > 0; len = fileIn.read(buf)) {
						out.write(buf, 0, len);
					}
				} finally {
					fileIn.close();
				}
				// Reached only after the whole file was sent. An IOException skips it and the file
				// stays.
				file.delete();
			} else {
				// Overwrites any file of that name. Ends when the client closes its side.
				OutputStream fileOut = new FileOutputStream(new File(NIFileManagementServiceAgent.FILE_IMPORT_DIR, key));
				try {
					for (len = in.read(buf); len > 0; len = in.read(buf)) {
						fileOut.write(buf, 0, len);
					}
				} finally {
					fileOut.close();
				}
			}
		} catch (IOException e) {
			logger.throwable(e);
		} finally {
			try {
				// Closing the socket is what tells the client the transfer has ended.
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
