/*
 * Callback contract with one method; events arrive typed as the general NIEvent, so implementers
 * check narrower types themselves.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives SCSIHostPort events.
 */
public interface NISCSIHostPortEventListener {
	public void process(NIEvent event);
}
