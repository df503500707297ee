// Part of the stand-in for the storage management server (not rebuilt here): the command transport
// between the library's client services and the server; not a class of the storage management
// library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.command.query.NIESSDomainQuery;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Carries commands over a connection to the stand-in server, which answers them from its storage
 * image; a domain query is answered with the image's id.
 */
public class StandInCommunicationClient implements NICommunicationClient {
	private final StandInConnection connection;

	public StandInCommunicationClient(StandInConnection connection) {
		this.connection = connection;
	}

	public Object send(Object command) throws NIServerException, NICommunicationNotSupportedException {
		if (!(command instanceof NIESSDomainQuery))
			throw new NICommunicationNotSupportedException(command.getClass().getName() + " is not carried");
		synchronized (StorageImage.LOCK) {
			((NIESSDomainQuery) command).setResults(new NIESSID[] { connection.image().essid });
		}
		return command;
	}
}
