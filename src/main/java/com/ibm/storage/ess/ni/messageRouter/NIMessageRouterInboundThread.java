/*
 * Binds a server socket to this server's own route and hands each accepted connection to its own
 * daemon reader thread. A reader loops over frames made of a channel number, a length and the
 * message bytes. It delivers each message through the router and writes back the int status, which
 * matches the request and reply that NILocalPortManager.send expects on a connection it keeps
 * open. Closing the server socket through shutdown ends the accept loop.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens at this server's route for the messages of the other servers and delivers each to the
 * channel it names, answering with the delivery status.
 */
public class NIMessageRouterInboundThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterInboundThread.class);

	private final ServerSocket serverSocket;

	public NIMessageRouterInboundThread() throws IOException {
		super("NIMessageRouterInboundThread");
		setDaemon(true);
		// This server's route must already be in the router, from the routing table or node data
		// file, before the thread is constructed; otherwise construction fails with IOException.
		InetSocketAddress route = NIMessageRouterFactory.getInstanceOf()
				.getRoute(NIMessageRouterMetaData.getEssServerName());
		if (route == null) {
			throw new IOException("No route for this server " + NIMessageRouterMetaData.getEssServerName());
		}
		// Listens on the route's port and address, with a backlog of 50 pending connections.
		serverSocket = new ServerSocket(route.getPort(), 50, route.getAddress());
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				// Giving each connection its own thread means a slow peer blocks only its own
				// messages.
				Thread reader = new Thread("NIMessageRouterInbound " + socket.getRemoteSocketAddress()) {
					public void run() {
						receive(socket);
					}
				};
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// After shutdown, accept throws because the socket is closed; that case is not
				// logged, and the loop ends.
				if (!serverSocket.isClosed()) {
					logger.throwable(e);
				}
			}
		}
	}

	private void receive(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				// An EOFException here, between frames, is the normal end when the sending server
				// closes its connection.
				int channelID = in.readInt();
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				// The status is 9 when a channel took the message and -1 when no channel listens
				// at that number.
				out.writeInt(NIMessageRouterFactory.getInstanceOf().deliver(channelID, message));
				out.flush();
			}
		} catch (EOFException e) {
			// the sending server closed its connection
		} catch (IOException e) {
			logger.throwable(e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				logger.throwable(e);
			}
		}
	}

	public void shutdown() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			logger.throwable(e);
		}
	}
}
