package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * Receives volume group change events.
 */
public interface NIVolumeGroupChangedEventListener {

	/**
	 * Takes any NIEvent, not only the event type this listener is named for.
	 */
	public void process(NIEvent event);
}
