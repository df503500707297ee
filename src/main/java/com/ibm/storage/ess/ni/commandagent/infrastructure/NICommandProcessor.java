/*
 * Runs one worker thread that repeatedly takes a command from its queue, executes it against the
 * shared services and response interface, and then reports completion to its monitor. The monitor
 * reads the start time of the running command to spot hung commands, and it may call cancel from
 * its own thread. After cancel, this thread no longer reports its own end. Shutdown goes through
 * stopRunning, which ends the loop and answers any command still held with an unavailable-server
 * error. A Java thread cannot be started twice, so replacing a processor means cloning it into a
 * fresh, unstarted instance.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.FilterLogger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

public class NICommandProcessor
  extends Thread
  implements Cloneable
{
  private static final FilterLogger logger = new FilterLogger(NILoggerFactory.getLogger(NICommandProcessor.class));
  private NIResponseInterface responseInterface;
  private NIServicesInterface services;
  private NIQueueConsolidator queue = null;
  private boolean running = false;
  private int number = -1;
  private NICommandProcessorMonitor monitor = null;
  /**
   * Set only by cancel. It tells run not to call processorEnded once the monitor has already
   * removed this processor, because that slot may by then hold a replacement that would otherwise
   * be cancelled.
   */
  private volatile boolean cancelled = false;
  private NICommand command = null;
  /**
   * Zero means idle; any other value is the time at which the current command started executing,
   * as read by the monitor.
   */
  private long startTime;
  
  static
  {
    // Commands of the fast CCW service log through that service's own logger
    logger.addFilterLogger(NIInternalFCCWService.class.getName(), NILoggerFactory.getLogger(NIInternalFCCWService.class));
  }
  
  public NICommandProcessor(NIQueueConsolidator queue, NIServicesInterface services, NIResponseInterface responseInterface, NICommandProcessorMonitor monitor, int number)
  {
    // The monitor is a ThreadGroup, so this thread joins it, and any uncaught throwable is passed
    // to the monitor's uncaughtException.
    super((ThreadGroup) monitor, "NICommandProcessor " + number);
    this.queue = queue;
    this.services = services;
    this.responseInterface = responseInterface;
    this.number = number;
    this.monitor = monitor;
    // Daemon, so the JVM can exit even while the processor is blocked waiting on its queue.
    setDaemon(true);
  }
  
  public void run()
  {

    this.running = true;
    this.startTime = 0L;
    while (this.running) {
      try
      {
        long dequeueStart = System.currentTimeMillis();
        this.command = ((NICommand)this.queue.dequeue());
        logger.applyFilterLogger(this.command.getServiceName());
        long elapsed = System.currentTimeMillis() - dequeueStart;
        logger.debug_general("CP#" + this.number + ": Executing command: " + this.command.getID() + " after waiting for " + elapsed + " ms");
        // Set only after dequeue returns, so the monitor never counts time spent waiting for work
        // as processing time.
        this.startTime = System.currentTimeMillis();
        this.command.execute(this.services, this.responseInterface);
        
        elapsed = System.currentTimeMillis() - this.startTime;
        logger.debug_general("CP#" + this.number + ": Done executing command: " + this.command.getID() + ", it costs " + elapsed + " ms.");
        this.command.clearResourceSetMethods();
        this.monitor.updateProcessorComplete(this.number);
        
        this.command = null;
      }
      catch (InterruptedException e)
      {
        // Clears the interrupt status so the next dequeue does not fail at once; the loop ends
        // only if running was also cleared.
        interrupted();
        logger.debug_general("processor interrupted", "NICommandProcessor", "run", null);
      }
      catch (Exception e)
      {
        logger.error("Unexpected exception occurred");
        logger.throwable(e);
      }
      catch (OutOfMemoryError e)
      {
        // Drops the command reference first so its memory can be reclaimed by the collection that
        // follows.
        this.command = null;
        
        logger.error("OOM occurred, attempting recovery");
        logger.debug_general("before GC call, free mem: " + Runtime.getRuntime().freeMemory());
        
        System.gc();
        Thread.yield();
        logger.debug_general("after GC call, free mem: " + Runtime.getRuntime().freeMemory());
        
        logger.throwable(e);
      }
      finally
      {
        // Reset whatever the outcome, so the monitor sees this processor as idle between commands.
        this.command = null;
        this.startTime = 0L;
      }
    }
    if (!this.cancelled) {
      this.monitor.processorEnded(this.number);
    }
  }  
  
  public void stopRunning()
    throws InterruptedException
  {
    // Clearing running before the interrupt makes the woken loop exit instead of waiting for
    // another command.
    this.running = false;
    interrupt();
    
    Thread.yield();
    // Joins only once the thread's interrupt flag has been cleared, which run does when the
    // interrupt reaches its catch block.
    if (!isInterrupted()) {
      join();
    }
    try
    {
      if (this.command != null) {
        this.command.callback(new NIUnavailableServerException(6, "Command agent is shutting down. Command execution started but response will not be sent back."));
      }
    }
    catch (Exception e)
    {
      logger.error("Encountered a problem cancelling currently executing command.");
      logger.throwable(e);
    }
  }
  
  public NIAuthorizationInfo getAuthorizationInfo()
  {
    if (this.command == null) {
      return null;
    }
    return this.command.getAuthorizationInfo();
  }
  
  public String getClientConnectionToken()
  {
    if (this.command == null) {
      return null;
    }
    return this.command.getID().getClientID().toString();
  }
  
  public int getNumber()
  {
    return this.number;
  }
  
  long getCurrentProcessingTime()
  {
    // Example: a command started at 1000 and read at 4000 gives 3000 ms; an idle processor gives
    // 0.
    return this.startTime == 0L ? this.startTime : System.currentTimeMillis() - this.startTime;
  }
  
  public void cancel()
  {
    try
    {
      if (this.command != null)
      {
        logger.warning("Cancelling command: " + this.command);
        this.command.callback(new NITimeoutServerException(0, "Thread hung while processing command, command forcefully timed out"));
      }
    }
    catch (Exception e)
    {
      logger.error("Encountered a problem cancelling currently executing command.");
      logger.throwable(e);
    }
    // After the callback the processor is marked finished and dropped to the lowest priority, 1.
    // The thread is not stopped, so it may still be running the command.
    this.cancelled = true;
    this.running = false;
    this.command = null;
    setPriority(1);
  }
  
  public Object clone()
  {
    // Same queue, services, monitor and number, so the copy takes over the same slot in the
    // monitor.
    return new NICommandProcessor(this.queue, this.services, this.responseInterface, this.monitor, this.number);
  }
  
  public NICommand getCommand()
  {
    return this.command;
  }

}
