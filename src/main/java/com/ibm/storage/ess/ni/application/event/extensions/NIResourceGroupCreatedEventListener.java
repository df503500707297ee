/*
 * One callback for created-group events, though its parameter is typed as any NIEvent.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives ResourceGroupCreated events.
 */
public interface NIResourceGroupCreatedEventListener {
	public void process(NIEvent event);
}
