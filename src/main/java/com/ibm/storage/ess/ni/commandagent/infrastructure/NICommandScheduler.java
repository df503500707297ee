package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.util.NINotifyingQueue;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

/**
 * Puts commands into one queue per priority; the processors read them through the consolidators
 * the subclass builds. Each queue notifies the subclass's lock when a command is added.
 */
public abstract class NICommandScheduler {

	private final NIQueue[] queues;

	protected NICommandScheduler(int numPriorities) {
		// Queues are made lazily. A priority from findPriority must lie in 0 to numPriorities - 1,
		// or the array index fails.
		this.queues = new NIQueue[numPriorities];
	}

	/**
	 * The queue of a priority, made on first use with the size the subclass gives for it.
	 */
	protected synchronized NIQueue getQueue(int priority) {
		// Synchronized so that concurrent schedule calls make only one queue per priority.
		if (queues[priority] == null) {
			queues[priority] = new NINotifyingQueue(getQueueSize(priority), getQueueReductionPercent(priority), getLock());
		}
		return queues[priority];
	}

	public void schedule(NICommand command) throws NIQueueFullException {
		// A full queue throws to the caller, and the command is not queued.
		getQueue(findPriority(command)).enqueue(command);
	}

	protected abstract int findPriority(NICommand command);

	public abstract NIQueueConsolidator[] getProcessorQueues();

	protected abstract double getQueueReductionPercent(int priority);

	protected abstract int getQueueSize(int priority);

	protected abstract Object getLock();
}
