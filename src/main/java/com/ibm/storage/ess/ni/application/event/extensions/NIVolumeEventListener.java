/*
 * Callback contract with one method; process takes NIEvent rather than NIVolumeEvent, so
 * implementers check the type.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives Volume events.
 */
public interface NIVolumeEventListener {
	public void process(NIEvent event);
}
