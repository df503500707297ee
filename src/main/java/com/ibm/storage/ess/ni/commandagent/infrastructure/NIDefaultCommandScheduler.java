/*
 * Schedules every command at one priority level and gives all processors the same consolidated
 * queue, so any idle processor takes the next command. The queue size and reduction percent are
 * fixed at construction and returned for every priority.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

public class NIDefaultCommandScheduler
  extends NICommandScheduler
{
  private static final int NUM_PRIORITIES = 1;
  private static final int PRIORITY = 0;
  public static final double DEFAULT_QUEUE_REDUCTION_PERCENT = 0.25D;
  public static final int DEFAULT_QUEUE_SIZE = 1024;
  private NIQueueConsolidator[] queues;
  private int queueSize;
  private double reductionPercent;
  
  public NIDefaultCommandScheduler(int processorCount, int queueSize, double reductionPercent)
  {
    // One priority level, matching findPriority, which always returns 0.
    super(1);
    this.queueSize = queueSize;
    this.reductionPercent = reductionPercent;
    NIQueueConsolidator consolidator = new NIQueueConsolidator(1, getLock());
    
    consolidator.addQueue(getQueue(0), 0);
    
    // All processors share the single priority queue
    this.queues = new NIQueueConsolidator[processorCount];
    for (int i = 0; i < processorCount; i++) {
      this.queues[i] = consolidator;
    }
  }
  
  public NIDefaultCommandScheduler(int processorCount)
  {
    // Defaults to 1024 entries and a reduction percent of 0.25.
    this(processorCount, 1024, 0.25D);
  }
  
  protected int findPriority(NICommand command)
  {
    return 0;
  }
  
  public NIQueueConsolidator[] getProcessorQueues()
  {
    return this.queues;
  }
  
  protected double getQueueReductionPercent(int priority)
  {
    return this.reductionPercent;
  }
  
  protected int getQueueSize(int priority)
  {
    return this.queueSize;
  }
  
  protected Object getLock()
  {
    // The scheduler itself is the lock handed to the consolidator, so both synchronize on the same
    // object.
    return this;
  }

}
