package com.ibm.storage.ess.ni.communication.client;

import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;

/**
 * Carries a command from the client to the server and brings back the answered command.
 */
public interface NICommunicationClient {

	/**
	 * Sends the command and waits for the server's answer.
	 *
	 * @return the command as the server answered it
	 * @throws NIServerException when the server fails the command
	 * @throws NIUnauthorizedAccessException when the connected user may not send it
	 * @throws NICommunicationNotSupportedException when this transport cannot carry it
	 */
	public Object send(Object command)
			throws NIServerException, NIUnauthorizedAccessException, NICommunicationNotSupportedException;
}
