/*
 * Pairs a host port's world wide port name with the I/O port it logged in through; both are fixed
 * at construction.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import java.io.Serializable;

/**
 * A host port login seen by the storage image.
 */
public class NILoginDescriptorImpl implements NILoginDescriptor, Serializable {

	private static final long serialVersionUID = 1L;

	private final long wwpn;

	private final NIHostPortID ioPort;

	public NILoginDescriptorImpl(long wwpn, NIHostPortID ioPort) {
		this.wwpn = wwpn;
		this.ioPort = ioPort;
	}

	public long getWWPN() {
		return wwpn;
	}

	public NIHostPortID getIOPort() {
		return ioPort;
	}

	public String toString() {
		// Leading zeros are dropped, so a wwpn of 255 prints as FF, and a negative value prints as
		// its 16-digit two's-complement form.
		return "NILoginDescriptor: [wwpn = " + Long.toHexString(wwpn).toUpperCase() + ", ioPort = " + ioPort + "]";
	}
}
