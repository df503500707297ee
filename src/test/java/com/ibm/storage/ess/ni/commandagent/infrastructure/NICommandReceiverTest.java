/*
 * Starts one command agent for the class. It reads the routing table and connects a communicator
 * at the agent address. It builds a two-processor scheduler whose monitor resolves only the
 * StringBuilder class name, and a receiver that feeds that scheduler. Tests send commands over a
 * client channel and read back responses, checking results, method exceptions, parameter checks
 * and unreadable commands. One test runs a lone processor to check cancellation. The client
 * channel and the sequence counter are shared across tests.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableFile;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

public class NICommandReceiverTest {

	private static final NIMessageRouterAddress AGENT = new NIMessageRouterAddress(20, "server0");

	private static final NIMessageRouterAddress CLIENT = new NIMessageRouterAddress(21, "server0");

	private static final NIClientConnectionToken TOKEN = new NIClientConnectionToken("test", "1");

	private static NIMessageRouterChannel client;

	/**
	 * Incremented for each command, so every command ID in the run is distinct; call checks that
	 * the response carries the sent ID.
	 */
	private static long sequence;

	/** A command of a newer client: this agent cannot read it. */
	static class NewerCommand extends NICommand {
		private static final long serialVersionUID = 1L;

		NewerCommand(NICommandID id, NICommandAddress address) {
			super(id, address, "NewerService", "run", new Class[0], new Object[0], null, -1, 0, true);
		}

		/**
		 * Deserializing this class always fails, so the agent receives a command it cannot
		 * rebuild.
		 */
		private void readObject(ObjectInputStream in) throws ClassNotFoundException {
			throw new ClassNotFoundException("NewerCommand");
		}
	}

	@BeforeClass
	public static void startAgent() throws Exception {
		new NIRoutingTableFile(NICommandReceiverTest.class.getResource("/messageRouter/routingTable.txt").getPath())
				.readRoutingTableFile();
		NIMRCommandCommunicator communicator = new NIMRCommandCommunicator(AGENT);
		communicator.connect();
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(2);
		// The lambda is the service lookup: each lookup of the StringBuilder class name gets a new
		// StringBuilder holding "abc", and any other name gets null.
		new NICommandProcessorMonitor(scheduler, name -> name.equals(StringBuilder.class.getName())
				? new StringBuilder("abc") : null, communicator).startProcessors();
		new NICommandReceiver(scheduler, communicator).start();
		// The channel opens at CLIENT's process channel, which is every command's return address,
		// so responses arrive on its input stream.
		client = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(CLIENT.getProcessChannelID());
	}

	private static NICommandAddress address() {
		NICommandAddress address = new NICommandAddress();
		address.setDestinationAddress(AGENT);
		address.setReturnAddress(CLIENT);
		return address;
	}

	private static NICommand call(NICommand command) throws Exception {
		// The send must report status 9, or the test fails before reading a response.
		assertEquals(9, client.getNIMessageRouterOutputStream().send(AGENT, new NICommandTransporter(command)).getStatus());
		NICommand response = ((NICommandTransporter) client.getNIMessageRouterInputStream().readObject()).getCommand();
		// The matching ID shows that the response belongs to this command and not to an earlier
		// one.
		assertEquals(command.getID(), response.getID());
		return response;
	}

	private static NICommand command(String method, Class[] types, Object[] values) {
		return new NICommand(new NICommandID(TOKEN, ++sequence), address(), StringBuilder.class.getName(), method,
				types, values, null, -1, 0, true);
	}

	@Test
	public void runsTheCommandOnItsServiceAndSendsTheResponseBack() throws Exception {
		NICommand response = call(command("append", new Class[] { String.class }, new Object[] { "de" }));
		// "abc" with "de" appended gives "abcde", the result the agent sent back.
		assertEquals("abcde", response.getResult().toString());
		assertNull(response.getException());
		// The method's own exception comes back too.
		response = call(command("charAt", new Class[] { int.class }, new Object[] { 7 }));
		// Index 7 is past the end whether the builder holds "abc" or "abcde", so charAt throws;
		// the agent returns that exception, with completion status 2.
		assertTrue(response.getException().getCompletionStatus() == 2);
	}

	@Test
	public void aCancelledProcessorThatReturnsDoesNotEndItsReplacement() throws Exception {
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(1);
		final int[] ended = new int[1];
		NICommandProcessorMonitor monitor = new NICommandProcessorMonitor(scheduler, null, null) {
			@Override
			void processorEnded(int number) {
				ended[0]++;
			}
		};
		// Processor number 0 on the scheduler's only queue, with no lookup or communicator, so it
		// can only wait on the empty queue.
		NICommandProcessor hung = new NICommandProcessor(scheduler.getProcessorQueues()[0], null, null, monitor, 0);
		hung.start();
		// Polling until WAITING makes sure the processor is blocked on the queue before it is
		// cancelled.
		while (hung.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		// The interrupt wakes the blocked wait; the earlier cancel decides how the processor's
		// return is treated.
		hung.cancel();
		hung.interrupt();
		hung.join(2000);
		assertFalse(hung.isAlive());
		// A cancelled processor that returns must not call processorEnded.
		assertEquals(0, ended[0]);
	}

	@Test
	public void sendsBackUnverifiableAndUnreadableCommands() throws Exception {
		// An Integer where the signature says String: the command never runs, so there is no
		// result and the exception is a parameter error.
		NICommand response = call(command("append", new Class[] { String.class }, new Object[] { 5 }));
		assertNull(response.getResult());
		assertTrue(response.getException() instanceof NIParameterInvalidServerException);
		// The agent cannot read NewerCommand, yet it still answers, with an unsupported exception
		// under the same ID.
		response = call(new NewerCommand(new NICommandID(TOKEN, ++sequence), address()));
		assertTrue(response.getException() instanceof NIUnsupportedException);
	}
}
