/*
 * A single daemon thread, created and started on the first call to getConnectionMonitor, opens and
 * closes a plain TCP connection to each remote server's route every thirty seconds. The set of
 * unreachable server names is used only by this thread, and it limits logging to changes of state.
 * Server names and routes are fetched from the router each round, so servers learnt later are
 * checked too.
 */
package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks every half minute whether the other servers' inbound threads can be reached and logs each
 * server that is lost or comes back.
 */
public class NIMessageRouterConnectionMonitor extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterConnectionMonitor.class);

	private static final long INTERVAL = 30000L;

	private static NIMessageRouterConnectionMonitor monitor;

	private final Set<String> unreachable = new HashSet<String>();

	private NIMessageRouterConnectionMonitor() {
		super("NIMessageRouterConnectionMonitor");
		setDaemon(true);
	}

	/**
	 * Synchronized so that concurrent first calls start only one monitor thread.
	 */
	public static synchronized NIMessageRouterConnectionMonitor getConnectionMonitor() {
		if (monitor == null) {
			monitor = new NIMessageRouterConnectionMonitor();
			monitor.start();
		}
		return monitor;
	}

	public void run() {
		while (true) {
			String[] servers = NIMessageRouterFactory.getInstanceOf().getRemoteServerNames();
			for (int i = 0; i < servers.length; i++) {
				InetSocketAddress route = NIMessageRouterFactory.getInstanceOf().getRoute(servers[i]);
				boolean reached;
				try {
					new Socket(route.getAddress(), route.getPort()).close();
					reached = true;
				} catch (IOException e) {
					reached = false;
				}
				// Set.remove and Set.add return true only when the set changes. A server that is
				// down for three rounds is therefore logged once when it is lost and once when it
				// comes back.
				if (reached && unreachable.remove(servers[i])) {
					logger.warning("Server " + servers[i] + " is reachable again at " + route);
				} else if (!reached && unreachable.add(servers[i])) {
					logger.warning("Server " + servers[i] + " cannot be reached at " + route);
				}
			}
			try {
				sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the monitor.
				return;
			}
		}
	}
}
