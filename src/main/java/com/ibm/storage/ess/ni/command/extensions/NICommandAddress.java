package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

/**
 * Where a command goes and where its response returns to.
 */
public class NICommandAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private NIMessageRouterAddress destinationAddress;

	private NIMessageRouterAddress returnAddress;

	public NIMessageRouterAddress getDestinationAddress() {
		return destinationAddress;
	}

	public void setDestinationAddress(NIMessageRouterAddress destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setReturnAddress(NIMessageRouterAddress returnAddress) {
		this.returnAddress = returnAddress;
	}

	/**
	 * Swaps destination and return address, so that the next send goes back to the sender.
	 */
	public void reverseAddress() {
		// A second call restores the original direction.
		NIMessageRouterAddress destination = destinationAddress;
		destinationAddress = returnAddress;
		returnAddress = destination;
	}

	public String toString() {
		// Reads sender first: return address, then destination.
		return returnAddress + "->" + destinationAddress;
	}
}
