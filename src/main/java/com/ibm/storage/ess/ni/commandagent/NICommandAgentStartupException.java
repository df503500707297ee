package com.ibm.storage.ess.ni.commandagent;

/**
 * A command agent could not start.
 */
public class NICommandAgentStartupException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is the failure that kept the agent from starting.
	 */
	public NICommandAgentStartupException(String message, Throwable cause) {
		super(message, cause);
	}
}
