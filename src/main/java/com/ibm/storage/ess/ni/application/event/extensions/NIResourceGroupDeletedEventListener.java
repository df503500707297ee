/*
 * One callback for deleted-group events, though its parameter is typed as any NIEvent.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives ResourceGroupDeleted events.
 */
public interface NIResourceGroupDeletedEventListener {
	public void process(NIEvent event);
}
