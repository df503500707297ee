package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.rmcjni.McException;
import com.ibm.rsct.rmcjni.McSession;

/**
 * Keeps the session to the resource manager of a node open for the agents, opening it on first
 * use.
 */
public class NIMcSessionManager {

	/** The session to this server's own node. */
	public static final NIMcSessionManager localSession = new NIMcSessionManager(null);

	/**
	 * A null node stands for this server's own node, as in localSession.
	 */
	private final String node;
	private McSession session;

	private NIMcSessionManager(String node) {
		this.node = node;
	}

	/**
	 * Synchronized so that concurrent first callers share one session, which is then reused.
	 */
	public synchronized McSession getSession() throws McException {
		if (session == null) {
			session = new McSession(node);
		}
		return session;
	}
}
