package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;

/**
 * Events of the storage management server.
 */
public interface NIEventService {

	/**
	 * Has the listener told of every change of a volume group of the storage image until it is
	 * removed.
	 */
	public void addVolumeGroupChangedEventListener(NIVolumeGroupChangedEventListener listener);

	/**
	 * Stops changes reaching a listener given to addVolumeGroupChangedEventListener.
	 */
	public void removeVolumeGroupChangedEventListener(NIVolumeGroupChangedEventListener listener);
}
