package com.ibm.storage.ess.ni.messageRouter;

/**
 * Outcome of a send: 9 when the message reached the channel listening at the address, -1 when no
 * channel listens there, -2 when the address's server has no route, -9 when the send failed.
 */
public class NIMessageRouterReturnStatus {

	/**
	 * A value sent back by a remote server is kept as given.
	 */
	private final int status;

	public NIMessageRouterReturnStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
