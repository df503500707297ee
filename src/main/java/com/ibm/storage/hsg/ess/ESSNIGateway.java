package com.ibm.storage.hsg.ess;

import py4j.GatewayServer;

/**
 * Starts the py4j gateway that serves an ESSNIEntryPoint on a free port. The listener prints
 * "START" plus the port once the server listens, for the launching process to read.
 */
public class ESSNIGateway {

	public static void main(String[] args) {
		// Port 0 lets the system pick any free port.
		GatewayServer server = new GatewayServer(new ESSNIEntryPoint(), 0);
		ESSNIConnectionListiener listener = new ESSNIConnectionListiener();
		// The listener needs the server to learn which port was bound.
		listener.setGatewayServer(server);
		server.addListener(listener);
		server.start();
	}
}
