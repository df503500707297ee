/*
 * Checks NIACKManager: a scheduled NIACKTask hands its command to the NINACKProcessor when its
 * delay runs out or on flush. An ACK for that command ID cancels this, whether it arrives before
 * or after scheduling. The processor puts "id fromFlush" into a blocking queue, so each test waits
 * with a poll timeout longer than the delays.
 */
package com.ibm.storage.ess.ni.util.ackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

public class NIACKManagerTest {

	private final LinkedBlockingQueue<String> nacks = new LinkedBlockingQueue<String>();

	private final NINACKProcessor processor = (task, fromFlush) -> nacks.add(task.getCommandID() + " " + fromFlush);

	private final NIClientConnectionToken token = new NIClientConnectionToken("test", "1");

	@Test
	public void anAckedCommandIsNotNacked() throws Exception {
		NIACKManager manager = new NIACKManager();
		NICommandID early = new NICommandID(token, 1);
		NICommandID late = new NICommandID(token, 2);
		// An ACK that comes before its command is scheduled cancels it as well.
		manager.ackReceived(early);
		manager.scheduleACK(new NIACKTask(early, processor), 100);
		manager.scheduleACK(new NIACKTask(late, processor), 100);
		manager.ackReceived(late);
		// Waiting 400 ms, past both 100 ms delays, shows that no NACK was sent.
		assertNull(nacks.poll(400, TimeUnit.MILLISECONDS));
	}

	@Test
	public void aRescheduledCommandIsNotNackedAfterItsAck() throws Exception {
		NIACKManager manager = new NIACKManager();
		NICommandID id = new NICommandID(token, 5);
		manager.scheduleACK(new NIACKTask(id, processor), 100);
		// One ACK must cancel both schedules of the same ID.
		manager.scheduleACK(new NIACKTask(id, processor), 200);
		manager.ackReceived(id);
		assertNull(nacks.poll(400, TimeUnit.MILLISECONDS));
	}

	@Test
	public void timedOutAndFlushedCommandsAreNacked() throws Exception {
		NIACKManager manager = new NIACKManager();
		NICommandID timedOut = new NICommandID(token, 3);
		NICommandID flushed = new NICommandID(token, 4);
		manager.scheduleACK(new NIACKTask(timedOut, processor), 50);
		// 60000 ms does not run out within the test, so only flush, with fromFlush true, sends
		// this NACK.
		manager.scheduleACK(new NIACKTask(flushed, processor), 60000);
		assertEquals(timedOut + " false", nacks.poll(2, TimeUnit.SECONDS));
		manager.flush();
		assertEquals(flushed + " true", nacks.poll(2, TimeUnit.SECONDS));
	}
}
