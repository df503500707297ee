package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import java.util.Vector;

/**
 * A host attached to a storage image: its name and its SCSI host ports there.
 */
public class NIImageHostAttachment {

	private final String hostName;

	private final Vector<NISCSIHostPort> ports = new Vector<NISCSIHostPort>();

	public NIImageHostAttachment(String hostName) {
		this.hostName = hostName;
	}

	public Vector<NISCSIHostPort> getSCSIHostPorts() {
		// The live Vector, not a copy; the advisor adds ports to it.
		return ports;
	}

	public String toString() {
		return "NIImageHostAttachment: [host = " + hostName + ", ports = " + ports.size() + "]";
	}
}
