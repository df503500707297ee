// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.services.NIESSNIService;

import java.net.InetAddress;

/**
 * The client as the stand-in server knows it.
 */
public class StandInESSNIService implements NIESSNIService {
	private final StandInConnection connection;

	public StandInESSNIService(StandInConnection connection) {
		this.connection = connection;
	}

	public NIClientDescriptor whoami() throws NIServerException {
		synchronized (StorageImage.LOCK) {
			connection.image();
			return new NIClientDescriptor(InetAddress.getLoopbackAddress(), connection.user, null, null, null, null,
					connection.clientName, connection.clientVersion);
		}
	}
}
