/*
 * Holds the fields shared by every I/O port subclass and prints them for a subclass's toString.
 * Each constructor fills at most one of requestedState and portState from its arguments. The
 * requestedState constructor passes 0 as portState, and the portState constructor leaves
 * requestedState null.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.option.config.NIRequestedPortState;

/**
 * Fields an I/O port has whatever its protocol.
 */
public abstract class NIIOPortImpl extends NIResourceImpl implements NIIOPort {

	private static final long serialVersionUID = 1L;

	protected NIIOPortID id;

	protected String location;

	protected int portMaskBitIndex;

	private int numPorts;

	private int maxPorts;

	private int protocol;

	private NIRequestedPortState requestedState;

	private int portState;

	/**
	 * Every field stays null or 0 here, apart from what a subclass assigns to the protected
	 * fields.
	 */
	protected NIIOPortImpl() {
	}

	protected NIIOPortImpl(NIIOPortID id, String location, int numPorts, int maxPorts, int protocol,
			NIRequestedPortState requestedState, int portMaskBitIndex) {
		this(id, location, numPorts, maxPorts, protocol, 0, portMaskBitIndex);
		this.requestedState = requestedState;
	}

	protected NIIOPortImpl(NIIOPortID id, String location, int numPorts, int maxPorts, int protocol, int portState,
			int portMaskBitIndex) {
		this.id = id;
		this.location = location;
		this.numPorts = numPorts;
		this.maxPorts = maxPorts;
		this.protocol = protocol;
		this.portState = portState;
		this.portMaskBitIndex = portMaskBitIndex;
	}

	public String toString() {
		// This returns no class name or brackets and ends with a comma and space, so it reads as
		// the start of a field list. portMaskBitIndex is not printed.
		return "id = " + id + ", location = " + location + ", numPorts = " + numPorts + ", maxPorts = " + maxPorts
				+ ", protocol = " + protocol + ", requestedState = " + requestedState + ", portState = " + portState
				+ ", ";
	}
}
