package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * The state of a storage server changed; event type 0 is a warmstart.
 */
public interface NIStorageServerStatusEvent extends NIEvent {

	/**
	 * Compare the result with 0 to tell whether the event is a warmstart.
	 */
	public int getEventType();
}
