package com.ibm.storage.ess.ni.agent.cache;

/**
 * Is told when the state of the peer server changes.
 */
public interface NIPeerStateListener {

	/**
	 * Called outside the monitor's lock, and only when the state number changes.
	 */
	public void processPeerStateChange(NIAgentState newState);
}
