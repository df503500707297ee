package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import java.io.Serializable;

/**
 * A fibre channel port pair for a PPRC path: a port of the source image and the port of the
 * target image it is attached to.
 */
public class NIFCPCandidateConnectionImpl implements NIFCPCandidateConnection, Serializable {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final NIHostPortID sourcePort;

	private final NIHostPortID attachedPort;

	/**
	 * Neither port is checked for null.
	 */
	public NIFCPCandidateConnectionImpl(NIHostPortID sourcePort, NIHostPortID attachedPort) {
		this.sourcePort = sourcePort;
		this.attachedPort = attachedPort;
	}

	/**
	 * There is no equals override, so two connections with the same ports are still different
	 * objects.
	 */
	public NIHostPortID getSourcePort() {
		return sourcePort;
	}

	public NIHostPortID getAttachedPort() {
		return attachedPort;
	}
}
