package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;

/**
 * Tells the peer server that the response of the command with this ID was sent.
 */
public class NIACKCommand extends NICommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the ID is set, so verify would refuse this as a command to run.
	 */
	public NIACKCommand(NICommandID id) {
		setID(id);
	}
}
