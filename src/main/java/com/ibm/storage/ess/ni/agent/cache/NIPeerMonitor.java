package com.ibm.storage.ess.ni.agent.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of the peer server and tells its listeners, the agent cache first, when it
 * changes. The peer starts in the good state.
 */
public class NIPeerMonitor {

	private final List listeners = new ArrayList();

	/**
	 * Since the peer starts good, a first report of state 1 tells no listener.
	 */
	private NIAgentState peerState = new NIAgentState(1);

	public NIPeerMonitor() {
		// Registered in the constructor, so the cache is told before any listener added later.
		registerForStateChangeEvents(NIAgentCache.CACHE);
	}

	public synchronized void registerForStateChangeEvents(NIPeerStateListener listener) {
		listeners.add(listener);
	}

	public synchronized NIAgentState getPeerState() {
		return peerState;
	}

	/**
	 * Records the peer's state as reported by whatever watches the peer; listeners hear of changes
	 * only.
	 */
	public void setPeerState(NIAgentState newState) {
		Object[] toTell;
		synchronized (this) {
			// States are compared by number only, so a repeated report of the same state is
			// ignored.
			if (newState.getState() == peerState.getState()) {
				return;
			}
			peerState = newState;
			// Listeners are called on a copy, outside the lock. A listener that takes its own
			// lock, as the cache does, never holds both. A listener registered meanwhile is not
			// called for this change.
			toTell = listeners.toArray();
		}
		for (int i = 0; i < toTell.length; i++) {
			((NIPeerStateListener) toTell[i]).processPeerStateChange(newState);
		}
	}
}
