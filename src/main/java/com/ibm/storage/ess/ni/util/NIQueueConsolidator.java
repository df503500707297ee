package com.ibm.storage.ess.ni.util;

/**
 * Reads several queues as one: dequeue takes from the queue of the highest priority (the lowest
 * number) that holds an element. The queues must notify the shared lock when they are added to.
 */
public class NIQueueConsolidator {

	/**
	 * The index is the priority. A slot stays null when no queue was added for that priority.
	 */
	private final NIQueue[] queues;

	private final Object lock;

	public NIQueueConsolidator(int numQueues, Object lock) {
		this.queues = new NIQueue[numQueues];
		this.lock = lock;
	}

	public void addQueue(NIQueue queue, int priority) {
		// The priority must lie in 0..numQueues-1, or an ArrayIndexOutOfBoundsException follows. A
		// second queue at the same priority replaces the first.
		queues[priority] = queue;
	}

	/**
	 * Blocks until one of the queues holds an element.
	 */
	public Object dequeue() throws InterruptedException {
		// A queue must hold this monitor to notify it. So no notify can fall between a scan that
		// found nothing and the wait.
		synchronized (lock) {
			while (true) {
				for (int i = 0; i < queues.length; i++) {
					Object element = queues[i] == null ? null : queues[i].dequeueNoWait();
					if (element != null) {
						return element;
					}
				}
				// Releases the lock while waiting. Any wakeup, spurious ones too, rescans from
				// priority 0.
				lock.wait();
			}
		}
	}
}
