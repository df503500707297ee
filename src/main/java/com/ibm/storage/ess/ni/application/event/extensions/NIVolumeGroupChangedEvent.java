package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/**
 * A volume group was changed; carries the group as it is now.
 */
public interface NIVolumeGroupChangedEvent extends NIEvent {

	/**
	 * The group after the change; the event does not carry its earlier state.
	 */
	public NIVolumeGroup getNewResource();
}
