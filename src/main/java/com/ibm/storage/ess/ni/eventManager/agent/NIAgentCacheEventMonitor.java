package com.ibm.storage.ess.ni.eventManager.agent;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;

/**
 * Updates the agent cache when a storage server reports a change of its state, as the server pair's
 * resource ownership may have changed with it.
 */
public class NIAgentCacheEventMonitor {

	public void processEvent(NIEvent event) {
		// Other events are ignored; any status event, whatever its type, updates the cache.
		if (event instanceof NIStorageServerStatusEvent) {
			NIAgentCache.CACHE.update();
		}
	}
}
