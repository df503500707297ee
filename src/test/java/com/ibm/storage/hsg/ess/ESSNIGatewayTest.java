/*
 * Starts ESSNIGateway's main in a child JVM with this test's class path and reads its first output
 * line. It expects "START" followed by a port number, then opens and closes a loopback socket to
 * that port. The child process is destroyed in finally.
 */
package com.ibm.storage.hsg.ess;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * Starts the gateway as a launching process does and connects to the port it announces.
 */
public class ESSNIGatewayTest {

	@Test
	public void printsItsPortAndAcceptsAConnection() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Standard error is merged into the output, so an error message becomes the first line and
		// shows in the failure text.
		Process gateway = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				ESSNIGateway.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream()));
			String line = out.readLine();
			assertTrue("announces its port: " + line, line != null && line.matches("START\\d+"));
			int port = Integer.parseInt(line.substring("START".length()));
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.close();
		} finally {
			gateway.destroy();
		}
	}
}
