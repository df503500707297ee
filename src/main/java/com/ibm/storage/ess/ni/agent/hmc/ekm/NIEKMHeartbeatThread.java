package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Checks once a minute that the console reaches each encryption key server of the domain
 * service. A server missed for five minutes is logged as a serviceable event, and again once
 * missed for four hours (which calls home).
 */
public class NIEKMHeartbeatThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIEKMHeartbeatThread.class);

	/**
	 * 60,000 ms, the wait between rounds.
	 */
	private static final long INTERVAL = 60 * 1000L;

	private static final NIEKMHeartbeatThread instance = new NIEKMHeartbeatThread();

	private NIDomainServiceAgent domainService;

	/** Per key server number: time of the last heartbeat answered, and the SRC last logged. */
	private final Map lastReached = new HashMap();
	private final Map logged = new HashMap();

	private NIEKMHeartbeatThread() {
		super("EKM heartbeat");
		// Daemon, so a running heartbeat never keeps the JVM alive.
		setDaemon(true);
	}

	public static NIEKMHeartbeatThread getNIEKMHeartbeatThread() {
		return instance;
	}

	public void setDomainServiceAgent(NIDomainServiceAgent domainService) {
		this.domainService = domainService;
	}

	public void run() {
		// Servers never reached count their misses from this start time.
		long started = System.currentTimeMillis();
		while (true) {
			try {
				// With no domain service set yet, the round is skipped but the thread still
				// sleeps.
				NIConfigQueryResult servers = domainService == null ? null : domainService.getEkmServers();
				if (servers != null && servers.isSuccessful()) {
					for (Iterator i = servers.getResourceList().iterator(); i.hasNext();) {
						heartbeat((NIEKMServer) i.next(), started);
					}
				}
				sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the thread. Any other exception is logged and the loop carries
				// on.
				return;
			} catch (Exception e) {
				logger.throwable(e);
			}
		}
	}

	private void heartbeat(NIEKMServer server, long started) {
		Object key = server.getID();
		long now = System.currentTimeMillis();
		try {
			// Opening and closing a connection counts as an answered heartbeat.
			new NIEKMSocket(false, server.getIP(), server.getPort(), "heartbeat " + key).close();
			lastReached.put(key, new Long(now));
			// Clearing the logged SRC lets a later outage log its SRCs again.
			logged.remove(key);
			return;
		} catch (Exception e) {
			logger.debug_general("EKM server " + key + " at " + server.getIP() + " missed: " + e);
		}
		Long last = (Long) lastReached.get(key);
		long missed = now - (last == null ? started : last.longValue());
		// 4 hours is 14,400,000 ms and 5 minutes is 300,000 ms. Under 5 minutes, no SRC is logged.
		int src = missed >= 4 * 60 * 60 * 1000L ? NIEKMSRCGenerator.HB_MISSED_4_HOURS_SRC
				: missed >= 5 * 60 * 1000L ? NIEKMSRCGenerator.HB_MISSED_5_MIN_SRC : 0;
		// Each SRC is logged once per outage: the 5-minute one, then the 4-hour one.
		if (src != 0 && !new Integer(src).equals(logged.get(key))) {
			new NIEKMSRCGenerator(server, src).logSRC();
			logged.put(key, new Integer(src));
		}
	}
}
