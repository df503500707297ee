/*
 * Owns one command processor per scheduler queue and watches them from a separate thread for
 * commands that run too long. The processors use this object as their thread group. A processor
 * that dies with an uncaught throwable is therefore reported here and, unless the cause was memory
 * exhaustion, replaced by a clone in the same slot. The watchdog interrupts or replaces processors
 * busy for more than 15 minutes, then sleeps until the longest running command would reach that
 * limit. stopProcessors wakes the watchdog so it can exit, and stops every processor still
 * present.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

public class NICommandProcessorMonitor
  extends ThreadGroup
  implements Runnable
{
  private static final Logger logger = NILoggerFactory.getLogger(NICommandProcessorMonitor.class);
  /**
   * 900000 ms, that is 15 minutes of execution on a single command.
   */
  private static final long HUNG_THREAD_TIME = 900000L;
  private NICommandProcessor[] processors = null;
  private boolean running = false;
  
  public NICommandProcessorMonitor(NICommandScheduler scheduler, NIServicesInterface services, NIResponseInterface responseInterface) {
    super("NICommandProcessorMonitor");
    NIQueueConsolidator[] processorQueues = scheduler.getProcessorQueues();
    this.processors = new NICommandProcessor[processorQueues.length];
    for (int i = 0; i < this.processors.length; i++) {
      // The index becomes the processor number, which processorEnded and uncaughtException use to
      // find the slot again.
      this.processors[i] = new NICommandProcessor(processorQueues[i], services, responseInterface, this, i);
    }
  }
  
  public void startProcessors() {
    for (int i = 0; i < this.processors.length; i++) {
      this.processors[i].start();
    }

    this.running = true;
    new Thread((Runnable)this, "NICommandProcessorMonitor"). start();
  }  

  public void stopProcessors() {
    this.running = false;
    synchronized (this) {
      // Wakes the watchdog from its timed wait so it sees running cleared and leaves its loop.
      notify();
    }
    for (int i = 0; i < this.processors.length; i++) {
      if (this.processors[i] != null) {
        try {
          this.processors[i].stopRunning();
        }
        catch (InterruptedException e) {
          logger.warning("Caught InterruptedException while shutting down processors.  Ignoring", "NICommandProcessorMonitor", "stopProcessors", new Object[] { e });
        }
      }
    }
  }



  public void uncaughtException(Thread thread, Throwable throwable) {
    // The cast assumes the dying thread is a processor, as the processors are the threads created
    // in this group.
    NICommandProcessor processor = (NICommandProcessor)thread;
    int number = processor.getNumber();
    logger.error("Processor thread " + number + " died with uncaught exception.");
    logger.throwable(throwable);
    processorEnded(number);
    if ((throwable instanceof OutOfMemoryError)) {
      logger.error("OOM detected, attempting to GC");
      logger.error("free memory before GC: " + Runtime.getRuntime().freeMemory());
      
      System.gc();
      Thread.yield();
      
      logger.error("free memory after GC: " + Runtime.getRuntime().freeMemory());
      logger.error("new processor thread NOT started due to OOM");
    } else {
      logger.debug_general("Starting replacement processor.");
      
      // The clone is made from the local reference because processorEnded has already emptied the
      // slot.
      this.processors[number] = ((NICommandProcessor)processor.clone());
      this.processors[number].start();
    }
  }
  
  /**
   * Cancels the processor and empties its slot; the watchdog and stopProcessors both skip an empty
   * slot.
   */
  void processorEnded(int number) {
    if (this.processors[number] != null) {
      this.processors[number].cancel();
      this.processors[number] = null;
    }
  }
  
  /**
   * Called after every finished command; it currently does nothing.
   */
  public void updateProcessorComplete(int number) {}
  
  public void run()
  {
    while (this.running) {
      long waitTime = 0L;
      for (int i = 0; i < this.processors.length; i++) {
        // A slot left null by processorEnded has nothing to watch.
        long processingTime = this.processors[i] == null ? 0L : this.processors[i].getCurrentProcessingTime();
        if (processingTime > 900000L) {
          handleHungThread(i);
        }
        else if (processingTime > waitTime) {
          waitTime = processingTime;
        }
      }
      // Sleep until the longest running command would reach the hung limit
      if (waitTime == 0L) {
        // A wait of 0 would block indefinitely, so when no processor is busy the watchdog waits
        // the full 15 minutes instead.
        waitTime = 900000L;
      }
      else {
        // Example: if the busiest processor has run for 600000 ms, the watchdog sleeps 300000 ms,
        // the moment that command reaches the limit.
        waitTime = 900000L - waitTime;
      }
      synchronized (this) {
        try {
          wait(waitTime);
        }
        catch (InterruptedException e) {
          logger.error("Unexpected interrupt");
          logger.throwable(e);
        }
      }
    }
  }
  
  private void handleHungThread(int number)
  {
    logger.error("hung thread detected, attempting interrupt");
    this.processors[number].interrupt();
    Thread.yield();
    // A flag still set after the yield means the processor has not reached its catch block, which
    // would clear it, so it is treated as stuck.
    if (this.processors[number].isInterrupted()) {
      logger.error("interrupt failed, replacing processor");
      
      // Cloned before processorEnded empties the slot; the old thread is cancelled, not stopped.
      NICommandProcessor replacement = (NICommandProcessor)this.processors[number].clone();
      processorEnded(number);
      this.processors[number] = replacement;
      this.processors[number].start();
    }
    else {
      logger.error("interrupt succeeded, processor restarted");
    }
  }

}
