package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * In discovery mode, learns the other servers' routes from their broadcasts on one port. A route
 * heard on the primary network replaces a known one; one heard on the secondary network is taken
 * only while the server has no route.
 */
public class NIMessageRouterDiscoveryThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterDiscoveryThread.class);

	private final DatagramSocket socket;

	private final boolean primary;

	public NIMessageRouterDiscoveryThread(InetAddress address, int port, boolean primary) throws IOException {
		super("NIMessageRouterDiscoveryThread " + address + ":" + port);
		setDaemon(true);
		// Binds the port on all local addresses. The address argument only names the thread.
		this.socket = new DatagramSocket(port);
		this.primary = primary;
	}

	public void run() {
		// Announcements longer than 512 bytes are cut to that length.
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String[] fields = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split(" ");
				// Drops announcements that are not three fields, and this server's own.
				if (fields.length != 3 || fields[0].equals(NIMessageRouterMetaData.getEssServerName())) {
					continue;
				}
				NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
				// The primary network replaces a route. The secondary network only fills a missing
				// one.
				if (primary || router.getRoute(fields[0]) == null) {
					router.addRoute(fields[0],
							new InetSocketAddress(InetAddress.getByName(fields[1]), Integer.parseInt(fields[2])));
				}
			} catch (IOException e) {
				// Once the socket is closed, the loop ends without logging.
				if (!socket.isClosed()) {
					logger.throwable(e);
				}
			} catch (NumberFormatException e) {
				// A non-numeric port is logged and the announcement dropped.
				logger.throwable(e);
			}
		}
	}
}
