package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;

import java.io.IOException;

/**
 * Receives the commands of a command agent and sends its responses.
 */
public interface NICommandCommunicator {

	/**
	 * Blocks until a command arrives.
	 */
	public NICommand receive() throws IOException, InterruptedException, ClassNotFoundException,
			NIMessageRouterException;

	/**
	 * Counterpart of receive, carrying the agent's outgoing commands.
	 */
	public boolean send(NICommand command);
}
