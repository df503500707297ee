/*
 * Hands a peer command manager a command for an LSS the peer owns. A thread takes one entry from
 * the scheduler's only queue. The peer state is changed and a status event with value 1 is sent
 * repeatedly until the command appears on the queue or 50 rounds pass. The command must come back
 * with its own ID.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.cache.NIAgentState;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.eventManager.agent.NIAgentCacheEventMonitor;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableFile;

public class NIPeerCommandManagerTest {

	@Test
	public void redrivesThePeersIdempotentCommandOnceThePeerIsDownAndTheCacheUpdated() throws Exception {
		new NIRoutingTableFile(getClass().getResource("/messageRouter/routingTable.txt").getPath()).readRoutingTableFile();
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(1);
		NIPeerMonitor peerMonitor = new NIPeerMonitor();
		NIPeerCommandManager manager = new NIPeerCommandManager(peerMonitor, scheduler);
		// LSS 0x11 is odd: the peer (server1) owns it while it is up.
		NICommand command = new NICommand(new NICommandID(new NIClientConnectionToken("test", "1"), 1),
				new NICommandAddress(), "Service", "run", new Class[0], new Object[0], null, 0x11, 0, true);
		// Ownership is taken from the cache before the manager receives the command.
		command.applyOwnership(NIAgentCache.CACHE);
		manager.commandReceived(command);

		LinkedBlockingQueue<Object> scheduled = new LinkedBlockingQueue<Object>();
		Thread processor = new Thread(() -> {
			try {
				// Takes a single entry, and an interrupt ends the thread quietly.
				scheduled.add(scheduler.getProcessorQueues()[0].dequeue());
			} catch (InterruptedException e) {
				// test over
			}
		});
		// A daemon thread, so one still blocked in dequeue cannot keep the JVM running.
		processor.setDaemon(true);
		processor.start();
		peerMonitor.setPeerState(new NIAgentState(0));
		NIStorageServerStatusEvent failover = () -> 1;
		Object redriven = null;
		// Up to 50 rounds of 100 ms, about five seconds, sending the event again each round until
		// the command appears.
		for (int i = 0; i < 50 && redriven == null; i++) {
			new NIAgentCacheEventMonitor().processEvent(failover);
			redriven = scheduled.poll(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(command.getID(), ((NICommand) redriven).getID());
		manager.shutdown();
	}
}
