// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.client.services.NIDomainServiceImpl;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;

import java.util.Collections;

/**
 * The one storage image the stand-in server manages. getAllESS is the library's client service,
 * whose domain query the stand-in answers over its communication client.
 */
public class StandInDomainService extends NIDomainServiceImpl {
	private final StandInConnection connection;

	public StandInDomainService(StandInConnection connection) {
		super(new StandInCommunicationClient(connection));
		this.connection = connection;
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
