/*
 * Checks that NIQueue keeps first-in-first-out order and refuses elements when full. Also checks
 * that NINotifyingQueue wakes threads waiting on its monitor when an element is enqueued.
 */
package com.ibm.storage.ess.ni.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NIQueueTest {

	@Test
	public void fullQueueRefusesUntilReducedAndKeepsOrder() throws Exception {
		// With capacity 4 and 0.5, enqueue throws NIQueueFullException once the queue is full
		// until the size is back down to 2, so one dequeue is not enough but two are.
		NIQueue queue = new NIQueue(4, 0.5);
		for (int i = 0; i < 4; i++)
			queue.enqueue(Integer.valueOf(i));
		assertEquals(4, queue.getSize());
		try {
			queue.enqueue("full");
			fail("a full queue took an element");
		} catch (NIQueueFullException expected) {
		}
		assertEquals(0, queue.dequeue());
		try {
			queue.enqueue("still reducing");
			fail("took an element before half the queue was taken out");
		} catch (NIQueueFullException expected) {
		}
		assertEquals(1, queue.dequeue());
		queue.enqueue("again");
		assertEquals(2, queue.dequeue());
		assertEquals(3, queue.dequeue());
		assertEquals("again", queue.dequeue());
	}

	@Test
	public void notifyingQueueWakesTheMonitorsWaiters() throws Exception {
		final Object monitor = new Object();
		final NINotifyingQueue queue = new NINotifyingQueue(2, 0.5, monitor);
		final boolean[] woken = new boolean[1];
		Thread waiter = new Thread() {
			public void run() {
				synchronized (monitor) {
					// Rechecking isEmpty in a loop also covers an enqueue that happens before this
					// thread starts waiting.
					while (queue.isEmpty()) {
						try {
							monitor.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					woken[0] = true;
				}
			}
		};
		synchronized (monitor) {
			waiter.start();
			monitor.wait(100);
		}
		queue.enqueue("event");
		// The join timeout keeps the test from hanging if no notify arrives.
		waiter.join(2000);
		assertTrue(woken[0]);
	}
}
