/*
 * Runs an external freeze script in the background after a warmstart is seen. processEvent spots a
 * storage server status event of type 0 and calls scheduleFreezeTask, which stamps a schedule time
 * and wakes the worker thread. The worker compares that stamp with its last completion time, waits
 * on a shared lock if there is nothing to do, then runs file maintenance and the script.
 */
package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;
import com.ibm.storage.ess.ni.logging.NIFileMaintenanceThread;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;

public class NIFreezeEventMonitor {
  private static final Logger logger = NILoggerFactory.getLogger(NIFreezeEventMonitor.class);
  private static final String NI_LPAR_FREEZE_SCRIPT = "/essni/bin/niFreeze.sh";
  private static final String NI_HMC_FREEZE_SCRIPT = "/opt/essni/bin/niFreeze.sh";
  /**
   * The worker thread is started in the constructor, so each monitor owns one running thread for
   * its whole life.
   */
  private NILogFreezeTask         task                        = new NILogFreezeTask();

  public NIFreezeEventMonitor()
  {
    task.start();
  }

  public void processEvent(NIEvent event) {
    // Event type 0 of a storage server status event is a warmstart
    if ((event instanceof NIStorageServerStatusEvent) && (((NIStorageServerStatusEvent) event).getEventType() == 0)) {
        logger.debug_general("Warmstart event recieved. Schedule a freeze task...");
        task.scheduleFreezeTask();
    }
  }
  
  
  /**
   * This class runs the external freeze script whenever a freeze task has been scheduled
   *
   */
  private class NILogFreezeTask extends Thread {
    private Object                    lock                        = new Object();
    /**
     * Starting with schedule -1 and completion 0 makes 0 <= -1 false, so the first loop waits
     * until a warmstart is scheduled.
     */
    private long lastFreezeTaskScheduleTime = -1; 
    private long lastFreezeTaskCompleteTime = 0; 
    
    protected void scheduleFreezeTask() {      
      long now = System.currentTimeMillis(); 
      // Example: scheduled at 1000, completed at 1500, clock now reads 800; completion moves to
      // 1300, keeping it 500 ms after the old schedule time.
      if (now < lastFreezeTaskScheduleTime) {
        // The system clock has been set back; shift the completion time accordingly
        lastFreezeTaskCompleteTime -= (lastFreezeTaskScheduleTime-now);
      }
      lastFreezeTaskScheduleTime = now;
      synchronized (lock) {
        lock.notify();
      }
    }
    
    public void run() {
      boolean runTask = false;
      while (true) {
        Process process = null;
        synchronized (lock) {
          try {
            // Work is pending when the last schedule came at or after the last completion.
            if (lastFreezeTaskCompleteTime <= lastFreezeTaskScheduleTime) {
              runTask = true;
            } else {
              lock.wait();
              runTask = true;
            }
          } catch (InterruptedException e) {
            logger.throwable(e);
          }
        }
        if (runTask) {
          try {
            // File maintenance is run immediately, before the script starts.
            NIFileMaintenanceThread.runTasksImmediately();
            String scriptCmd;
            if (NIAgentProperties.isMC()) {
              scriptCmd = NI_HMC_FREEZE_SCRIPT;
            } else {
              scriptCmd = NI_LPAR_FREEZE_SCRIPT;
            }
            process = Runtime.getRuntime().exec(scriptCmd);
            logger.debug_general("Freezing in progress...");
            // This blocks the worker until the script exits; a schedule made meanwhile only moves
            // the stamp.
            int rc = process.waitFor();
            logger.debug_general("Freeze script ended with code "+rc);
          } catch (IOException e) {
            logger.throwable(e);
            logger.error("Unabel to launch process to execute freeze script!");
          } catch (InterruptedException e) {
            logger.throwable(e);
          } finally {
            // The completion time is stamped even after a failure, so only a later schedule
            // triggers another run.
            lastFreezeTaskCompleteTime = System.currentTimeMillis();
            runTask = false;
            if (process != null) {
              try {
                process.getErrorStream().close();
                process.getInputStream().close();
                process.getOutputStream().close();
              } catch (IOException e) {
                logger.throwable(e);
              }
            }
          }
        }
      }
    }
  }

}
