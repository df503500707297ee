// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.Collections;

/**
 * The storage server of the connected storage image and its code level.
 */
public class StandInPhysicalConfigurationService implements NIPhysicalConfigurationService {
	private final StandInConnection connection;

	public StandInPhysicalConfigurationService(StandInConnection connection) {
		this.connection = connection;
	}

	public NIConfigQueryResult getStorageServers() throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			return new NIConfigQueryResultImpl(Collections.singletonList(new StorageServer(image.essid, new NIVersion(
					image.lic))), true, 0);
		}
	}

	/**
	 * The storage server of an image; the library has no id of its own for it here, so it gives
	 * the image's.
	 */
	static final class StorageServer implements NIStorageServer {
		private final NIResourceID id;
		private final NIVersion lic;

		StorageServer(NIResourceID id, NIVersion lic) {
			this.id = id;
			this.lic = lic;
		}

		public NIResourceID getID() {
			return id;
		}

		public NIVersion getLICVersion() {
			return lic;
		}

		public String getLocationCode() {
			return null;
		}

		public String getLparName() {
			return null;
		}
	}
}
