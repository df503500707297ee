package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The answer to a command this process could not read: it goes back to the sender under the
 * command's ID with an unsupported exception.
 */
public class NIUnsupportedCommand extends NICommand {

	private static final long serialVersionUID = 1L;

	public NIUnsupportedCommand(NICommandTransporter transporter) {
		// Same ID and address as the unreadable command, so the sender can match the answer to
		// what it sent.
		setID(transporter.getID());
		setAddress(transporter.getAddress());
		setException(new NIUnsupportedException(0, "Command not supported"));
	}
}
