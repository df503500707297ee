package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

/**
 * The command the agents of a server pair exchange to show they are alive; being frequent, it is
 * not logged.
 */
public class NIAgentCacheHeartbeat extends NICommand {

	/**
	 * A fixed value keeps the serialized form the same on both servers of the pair.
	 */
	private static final long serialVersionUID = 1L;
}
