/*
 * Sends this server's route as a UDP datagram to the broadcast address on three ports, and repeats
 * this every five seconds until shut down. The route is read again from the router on each round,
 * so a changed route is announced on the next pass. An interrupt ends the thread quietly, while an
 * I/O failure is logged and also ends it. The socket is closed in both cases.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * In discovery mode, announces this server's route every few seconds on the broadcast ports: a
 * datagram <code>&lt;server name&gt; &lt;address&gt; &lt;port&gt;</code>.
 */
public class NIMessageRouterBroadcastThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterBroadcastThread.class);

	private static final long INTERVAL = 5000L;

	private volatile boolean running = true;

	public NIMessageRouterBroadcastThread() {
		super("NIMessageRouterBroadcastThread");
		setDaemon(true);
	}

	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// The socket must allow broadcast before it can send to a broadcast address.
			socket.setBroadcast(true);
			// Main, backup and old broadcast ports, so a listener on any of them hears the
			// announcement.
			int[] ports = { NIMessageRouterMetaData.getEssBroadcastPort(),
					NIMessageRouterMetaData.getEssBackupBroadcastPort(), NIMessageRouterMetaData.getEssBroadcastPortOld() };
			while (running) {
				InetSocketAddress route = NIMessageRouterFactory.getInstanceOf()
						.getRoute(NIMessageRouterMetaData.getEssServerName());
				byte[] announcement = (NIMessageRouterMetaData.getEssServerName() + " "
						+ route.getAddress().getHostAddress() + " " + route.getPort()).getBytes("UTF-8");
				for (int i = 0; i < ports.length; i++) {
					socket.send(new DatagramPacket(announcement, announcement.length,
							NIMessageRouterMetaData.getBroadcastInetAddress(), ports[i]));
				}
				sleep(INTERVAL);
			}
		} catch (InterruptedException e) {
			// shut down
		} catch (IOException e) {
			logger.throwable(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public void shutdown() {
		// The flag stops the loop after the current round, and the interrupt wakes the sleep at
		// once, so the thread exits without waiting out the interval.
		running = false;
		interrupt();
	}
}
