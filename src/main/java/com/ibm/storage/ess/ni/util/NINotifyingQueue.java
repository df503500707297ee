/*
 * Adds a wake-up of every thread waiting on a caller-supplied monitor to each successful enqueue.
 */
package com.ibm.storage.ess.ni.util;

public class NINotifyingQueue extends NIQueue
{
    private Object monitor;
    
	public NINotifyingQueue(int maxSize, double queueReductionPercent, Object monitor) 
	{
		super(maxSize, queueReductionPercent);
		this.monitor = monitor;
	}

	public void enqueue(Object o) throws NIQueueFullException, IllegalArgumentException 
	{
		super.enqueue(o);
		
        // Skipped when super.enqueue throws.
        synchronized (monitor)
        {
            monitor.notifyAll();
        }
	}
}
