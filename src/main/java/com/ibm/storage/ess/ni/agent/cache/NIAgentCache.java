package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

/**
 * What the agent knows of its server pair: which server it runs on and which logical subsystems it
 * owns. Server 0 owns the even subsystems and server 1 the odd ones; while the peer is down this
 * server takes over the peer's as well. An ownership change takes effect at the next update.
 */
public class NIAgentCache implements NIPeerStateListener {

	public static final NIAgentCache CACHE = new NIAgentCache();

	private boolean peerDown;

	private boolean ownsPeerResources;

	private long updates;

	/**
	 * @return the number (0 or 1) that ends this server's name
	 */
	public int getServerNum() {
		String name = NIMessageRouterMetaData.getEssServerName();
		return name != null && name.endsWith("1") ? 1 : 0;
	}

	public synchronized boolean isLocallyOwned(int lss) {
		return lss % 2 == getServerNum() || ownsPeerResources;
	}

	public synchronized void processPeerStateChange(NIAgentState newState) {
		peerDown = newState.getState() == 0;
	}

	/**
	 * Applies the ownership that follows from the peer's state and wakes those waiting for it.
	 */
	public synchronized void update() {
		ownsPeerResources = peerDown;
		updates++;
		notifyAll();
	}

	public synchronized void waitForNextUpdate() throws InterruptedException {
		long next = updates + 1;
		while (updates < next) {
			wait();
		}
	}
}
