// Part of the stand-in for the storage management server (not rebuilt here): the fast CCW service
// as a client reaches it over its connection; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.agent.sfiserver.NIInternalFastCCWAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.iou.NIIou;

/**
 * Carries a client's fast CCW calls over its connection to the server's fast CCW agent (the
 * library's NIInternalFastCCWAgent with its NIFastCCWServer, which runs each block the client
 * sends on the device of the channel interface stand-in, system property sra.ci.data). As the
 * transport does, it names the calls with the connection's token in place of the client's and
 * waits on the server side for a read's answer. While the connection is closed the server is
 * unavailable (reason 2); close always reaches the agent.
 */
public class StandInFastCCWService implements NIInternalFCCWService {
	private static NIInternalFastCCWAgent agent;

	private final StandInConnection connection;

	private final NIClientConnectionToken token;

	public StandInFastCCWService(StandInConnection connection) {
		this.connection = connection;
		this.token = new NIClientConnectionToken(connection.clientName, connection.clientVersion);
	}

	private synchronized static NIInternalFastCCWAgent agent() {
		if (agent == null) {
			agent = new NIInternalFastCCWAgent();
			agent.setFCCWServer(new NIFastCCWServer());
		}
		return agent;
	}

	private NIInternalFastCCWAgent reach() throws NIUnavailableServerException {
		if (!connection.isOpen())
			throw new NIUnavailableServerException(2, "the connection is closed");
		return agent();
	}

	public NIFastCCWData connect(NIClientConnectionToken clientToken) throws NIServerException, NIIOException {
		return reach().connect(token);
	}

	public NIFastCCWData read(NIClientConnectionToken clientToken) throws NIServerException, NIIOException {
		Object answer = reach().read(token);
		try {
			return (NIFastCCWData) ((NIIou) answer).redeem();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new NIUnavailableServerException(2, "interrupted while waiting for data");
		}
	}

	public NIFastCCWData send(NIClientConnectionToken clientToken, NIFastCCWData data)
			throws NIServerException, NIIOException {
		return reach().send(token, data);
	}

	public NIFastCCWData ack(NIClientConnectionToken clientToken, Long seqid) throws NIServerException, NIIOException {
		return reach().ack(token, seqid);
	}

	public NIFastCCWData close(NIClientConnectionToken clientToken) throws NIServerException {
		return agent().close(token);
	}
}
