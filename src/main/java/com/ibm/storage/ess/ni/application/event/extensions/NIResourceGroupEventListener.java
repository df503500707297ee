/*
 * One callback for resource group events; its parameter is typed as any NIEvent.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives ResourceGroup events.
 */
public interface NIResourceGroupEventListener {
	public void process(NIEvent event);
}
