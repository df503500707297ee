// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.util.Collections;

/**
 * The one storage image the stand-in server manages.
 */
public class StandInDomainService implements NIDomainService {
	private final StandInConnection connection;

	public StandInDomainService(StandInConnection connection) {
		this.connection = connection;
	}

	/** The id of the storage image. */
	public NIConfigQueryResult getAllESS() throws NIServerException {
		synchronized (StorageImage.LOCK) {
			return new NIConfigQueryResultImpl(Collections.singletonList(connection.image().essid), true, 0);
		}
	}

	/** The storage image, with its model. */
	public NIConfigQueryResult getESSs() throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			return new NIConfigQueryResultImpl(Collections.singletonList(new NIESSImpl(image.essid, null, null, false,
					false, null, null, null, image.model)), true, 0);
		}
	}
}
