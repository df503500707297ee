package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's end of the client connections: it keeps the descriptor of each client that
 * logged in to this server, by its connection token. The host server creates the one instance;
 * the agents look it up with getInstanceOf.
 */
public class NICommunicationServer {

	private static NICommunicationServer instance;

	/**
	 * Insertion order is kept, so connected clients are listed in login order.
	 */
	private final Map clients = new LinkedHashMap();

	public NICommunicationServer() {
		synchronized (NICommunicationServer.class) {
			// The last instance built replaces any earlier one. The class lock matches the static
			// synchronized getInstanceOf.
			instance = this;
		}
	}

	/**
	 * @throws IOException when the host has started no communication server
	 */
	public static synchronized NICommunicationServer getInstanceOf() throws IOException {
		if (instance == null) {
			throw new IOException("No communication server is started");
		}
		return instance;
	}

	/**
	 * Records a client whose connection logged in.
	 */
	public synchronized void clientConnected(NIClientConnectionToken token, NIClientDescriptor client) {
		// Keyed by token text; logging in again with the same token replaces the descriptor.
		clients.put(token.toString(), client);
		NIClientConnectionLogs.logConnectClientInfo(token, client.getUserName(), client.getAddress());
	}

	public synchronized NIClientDescriptor[] getConnectedClients() {
		// Returns a snapshot array, so later logins don't change it.
		return (NIClientDescriptor[]) clients.values().toArray(new NIClientDescriptor[clients.size()]);
	}

	/**
	 * @return the descriptor of the client connected with the token, or null
	 */
	public synchronized NIClientDescriptor getClientDescriptor(String clientConnectionToken) {
		return (NIClientDescriptor) clients.get(clientConnectionToken);
	}
}
