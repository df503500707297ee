/*
 * One callback; it accepts any NIEvent, not only ESS events.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives ESS events.
 */
public interface NIESSEventListener {
	public void process(NIEvent event);
}
