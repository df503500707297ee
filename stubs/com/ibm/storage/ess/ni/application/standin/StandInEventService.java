// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.services.NIEventService;

/**
 * Volume group changes of the connected storage image, told to the listeners as
 * StandInLogicalConfigurationService.modifyVolumeGroup makes them, whichever client asked.
 */
public class StandInEventService implements NIEventService {
	private final StorageImage image;

	public StandInEventService(StandInConnection connection) {
		this.image = connection.storageImage();
	}

	public void addVolumeGroupChangedEventListener(NIVolumeGroupChangedEventListener listener) {
		synchronized (StorageImage.LOCK) {
			image.listeners.add(listener);
		}
	}

	public void removeVolumeGroupChangedEventListener(NIVolumeGroupChangedEventListener listener) {
		synchronized (StorageImage.LOCK) {
			image.listeners.remove(listener);
		}
	}

	/** A volume group as it is after a change. */
	static final class VolumeGroupChangedEvent implements NIVolumeGroupChangedEvent {
		private final NIVolumeGroup group;

		VolumeGroupChangedEvent(NIVolumeGroup group) {
			this.group = group;
		}

		public NIVolumeGroup getNewResource() {
			return group;
		}
	}
}
