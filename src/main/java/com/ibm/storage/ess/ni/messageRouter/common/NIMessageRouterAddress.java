package com.ibm.storage.ess.ni.messageRouter.common;

import java.io.Serializable;

/**
 * Address of a message router channel: the channel number a process listens on, on a named server
 * (node) of the routing table.
 */
public class NIMessageRouterAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int processChannelID;

	/**
	 * A null name makes NIMessageRouter.send deliver on this server.
	 */
	private final String serverName;

	public NIMessageRouterAddress(int processChannelID, String serverName) {
		this.processChannelID = processChannelID;
		this.serverName = serverName;
	}

	public int getProcessChannelID() {
		return processChannelID;
	}

	public String getServerName() {
		return serverName;
	}

	public String toString() {
		// Prints e.g. node1:5 for channel 5 on node1.
		return serverName + ":" + processChannelID;
	}
}
