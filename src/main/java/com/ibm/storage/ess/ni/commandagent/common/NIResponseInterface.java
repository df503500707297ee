package com.ibm.storage.ess.ni.commandagent.common;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * Sends an executed command back to the address it carries.
 */
public interface NIResponseInterface {

	/**
	 * The command's address has already been reversed when respond passes it in.
	 */
	public boolean send(NICommand command);
}
