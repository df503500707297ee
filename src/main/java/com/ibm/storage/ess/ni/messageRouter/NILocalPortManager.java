package com.ibm.storage.ess.ni.messageRouter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps this server's connections to the inbound threads of the other servers, one per server, and
 * sends messages over them: channel number, length and bytes, answered by the delivery status.
 */
public class NILocalPortManager {

	/**
	 * Created on first use under the class lock, so the process has one manager.
	 */
	private static NILocalPortManager portManager;

	/**
	 * One socket per route, reused across sends. A socket that fails is removed and closed.
	 */
	private final Map<InetSocketAddress, Socket> connections = new HashMap<InetSocketAddress, Socket>();

	public static synchronized NILocalPortManager getPortManager() {
		if (portManager == null) {
			portManager = new NILocalPortManager();
		}
		return portManager;
	}

	/**
	 * Sends over the kept connection, opening a new one once when it fails.
	 */
	synchronized int send(InetSocketAddress route, int channelID, byte[] message) throws IOException {
		// Attempt 0 may use a kept socket the peer has closed. Attempt 1 finds no entry and opens
		// a new one, and its failure is thrown.
		for (int attempt = 0;; attempt++) {
			Socket socket = connections.get(route);
			try {
				if (socket == null) {
					socket = new Socket(route.getAddress(), route.getPort());
					connections.put(route, socket);
				}
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(channelID);
				out.writeInt(message.length);
				out.write(message);
				out.flush();
				// Blocks until the peer sends back the delivery status. The method holds the
				// manager lock, so sends to all routes go one at a time.
				return new DataInputStream(socket.getInputStream()).readInt();
			} catch (IOException e) {
				connections.remove(route);
				if (socket != null) {
					socket.close();
				}
				if (attempt > 0) {
					throw e;
				}
			}
		}
	}
}
