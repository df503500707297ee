/*
 * Writes a routing table that names this server and points two entries at one free local port. It
 * then runs the router setup synchronously and sends objects through a channel to read them back.
 * The test checks the routing data that was read, the send status codes, and that an object of a
 * class from outside the library is refused without breaking the channel.
 */
package com.ibm.storage.ess.ni.messageRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.io.File;
import java.io.InvalidClassException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

public class NIMessageRouterThreadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheRoutingTableAndCarriesAMessageToTheChannelListeningThere() throws Exception {
		// Binding port 0 picks a free port, and closing the socket releases it for the router to
		// listen on.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The peer's route leads back to this server's inbound thread, over a socket.
		File table = tmp.newFile("routingTable.txt");
		Files.write(table.toPath(), ("local server0\nserver0 127.0.0.1 " + port + "\nserver1 127.0.0.1 " + port + "\n")
				.getBytes("UTF-8"));
		// The router thread reads the table path from this property, so it must be set before run.
		System.setProperty("RoutingTableFileProperty", table.getPath());
		// Calling run on this thread, rather than start, finishes the setup before the assertions
		// below.
		new NIMessageRouterThread().run();

		NIMessageRouter router = NIMessageRouterFactory.getInstanceOf();
		assertEquals("server0", router.getEssServerName());
		assertEquals(InetAddress.getByName("127.0.0.1"), router.getPeerIPAddresses()[0]);
		NIMessageRouterChannel channel = router.createNIMessageRouterChannel(30);
		NIMessageRouterOutputStream out = channel.getNIMessageRouterOutputStream();
		assertEquals(9, out.send(new NIMessageRouterAddress(30, "server1"), "hello").getStatus());
		assertEquals("hello", channel.getNIMessageRouterInputStream().readObject());
		// a message of a class from outside the library is refused, and the channel reads on
		out.send(new NIMessageRouterAddress(30, "server1"), new Point(1, 2));
		try {
			channel.getNIMessageRouterInputStream().readObject();
			fail("a message of java.awt.Point was read");
		} catch (InvalidClassException e) {
		}
		// The refused Point did not stop the stream, so later messages still arrive in order.
		out.send(new NIMessageRouterAddress(30, "server1"), "again");
		assertEquals("again", channel.getNIMessageRouterInputStream().readObject());
		// An unknown channel number gives -1, and an unknown server name gives -2.
		assertEquals(-1, out.send(new NIMessageRouterAddress(31, "server1"), "nobody").getStatus());
		assertEquals(-2, out.send(new NIMessageRouterAddress(30, "server9"), "nowhere").getStatus());
	}
}
