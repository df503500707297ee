// Part of the stand-in for the storage management server (not rebuilt here): the socket its audit
// log export sends the log over, which the library's NIAuditLogExportClient reads; not a class of
// the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * The audit log export of the server at one address. An export request hands out a key, good for
 * one transfer, and the port of the export socket, which listens on the server's address. A
 * client that sends a key it was handed is answered VALIDATED and, once it sends BEGIN_TX, gets
 * the audit log of the connection's storage image (its data file's audit lines, one per line)
 * gzipped, then the end of the stream; on any other key the socket is closed without an answer.
 */
public final class StandInAuditLogExport {
	private static final Map<InetAddress, StandInAuditLogExport> SERVERS = new HashMap<InetAddress, StandInAuditLogExport>();

	private final ServerSocket socket;

	/** The storage image whose log each key handed out and not yet used exports. */
	private final Map<String, StorageImage> keys = Collections.synchronizedMap(new HashMap<String, StorageImage>());

	private StandInAuditLogExport(InetAddress address) throws IOException {
		this.socket = new ServerSocket(0, 50, address);
		Thread thread = new Thread("audit log export " + address.getHostAddress()) {
			public void run() {
				while (true) {
					try {
						serve(socket.accept());
					} catch (IOException e) {
						// a broken transfer ends that transfer only
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Answers a request to export the audit log over the connection: a new key and the port of
	 * the export socket.
	 */
	public static NIAuditLogResultImpl request(StandInConnection connection) throws NIServerException {
		StandInAuditLogExport server;
		synchronized (SERVERS) {
			server = SERVERS.get(connection.address);
			if (server == null) {
				try {
					server = new StandInAuditLogExport(connection.address);
				} catch (IOException e) {
					throw new NIUnavailableServerException(2, "cannot open the export socket: " + e);
				}
				SERVERS.put(connection.address, server);
			}
		}
		if (!connection.isOpen())
			throw new NIUnavailableServerException(2, "the connection is closed");
		String key = UUID.randomUUID().toString();
		server.keys.put(key, connection.storageImage());
		return new NIAuditLogResultImpl(true, 0, key, server.socket.getLocalPort());
	}

	private void serve(Socket client) throws IOException {
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			byte[] b = new byte[1024];
			int n = in.read(b);
			StorageImage image = n <= 0 ? null : keys.remove(new String(b, 0, n, "US-ASCII"));
			if (image == null)
				return;
			out.write("VALIDATED".getBytes("US-ASCII"));
			out.flush();
			StringBuilder begin = new StringBuilder();
			while (begin.length() < 8 && (n = in.read(b, 0, 8 - begin.length())) > 0)
				begin.append(new String(b, 0, n, "US-ASCII"));
			if (!begin.toString().equals("BEGIN_TX"))
				return;
			List<String> log;
			synchronized (StorageImage.LOCK) {
				log = new ArrayList<String>(image.auditLog);
			}
			GZIPOutputStream gz = new GZIPOutputStream(out);
			for (String entry : log)
				gz.write((entry + "\n").getBytes("UTF-8"));
			gz.finish();
		} finally {
			client.close();
		}
	}
}
