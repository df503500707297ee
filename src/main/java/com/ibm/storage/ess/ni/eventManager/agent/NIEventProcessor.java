package com.ibm.storage.ess.ni.eventManager.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.event.NIEventLostEventImpl;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;
import com.ibm.storage.ess.ni.eventManager.common.NIFreezeEventMonitor;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

import java.util.Date;

/**
 *  This abstract class provides method definitions and implementations used
 *  for processing NI Events within the CCW component of the NI Agent.
 *  
 *  Classes that extend this class must implement processEvent(..) which
 *  is called when an event is received.
 */
public abstract class NIEventProcessor {
  private final static Logger logger = NILoggerFactory.getLogger(NIEventProcessor.class);
  
  /**
   * Sub-events are optionally set by the event in any implementation
   * of the processEvent() method by calling setSubEvents(). If not used, 
   * this variable will be set to null; otherwise, it will be set to an
   * array of 1 to n NIEvent objects.
   */
  protected NIEventImpl[] subEvents;
  
  /**
   * This NIEventQueue is a repository for all known NI events
   * received by the CCW component of the NI Agent
   */
  protected NIEventQueue eventQueue = new NIEventQueue();
  
  /**
   * This secondary NIEventQueue receives a copy of every event once
   * it has been created by getFastCCWQueue().
   */  
  protected NIEventQueue fastCCWQueue;
  
  private NIAgentCacheEventMonitor cacheMonitor = new NIAgentCacheEventMonitor();
  private NIFreezeEventMonitor freezeMonitor = new NIFreezeEventMonitor();
  
  /**
   * Child object (called via Polymorphism) must implement this method
   * @param event
   */
  public abstract void processEvent(NIEventImpl event);
  
  /**
   * Sets the subEvents variable in this class.
   * 
   * @param event
   *          This is the "parent" event that contains (possibly 0) sub-events.
   */
  protected void setSubEvents(NIEventImpl event) {
    // A null result means the event carries no sub-events; the event itself then becomes the only
    // element, so subEvents is never left null by this method.
    subEvents = event.getSubEvents();
    if (subEvents == null) {
      subEvents = new NIEventImpl[1];
      subEvents[0] = event;
    }
  }
  
  /**
   * Adds this event into the eventQueue.
   * 
   * @param event
   */
  protected void enqueueEvent(NIEventImpl event) {    
    // The cache and freeze monitors see every event before it is queued, even one that is later
    // dropped because the queue is full.
    try {
      cacheMonitor.processEvent(event);
      freezeMonitor.processEvent(event);
      
      eventQueue.enqueueEvent(event);       

    } catch (NIQueueFullException e) {
      logger.debug_general("       EventQueue Full, flushing queue and dropping event: "+event);
      logger.throwable(e);
      // On overflow the whole queue is emptied and the incoming event is not retried; consumers
      // learn of the gap only through the lost-events event added next.
      this.eventQueue.clearEvents();
      
      // Force a lost events event into the queue
      try {
        // The event type passed here is (short) 4; the date records when the loss was detected.
        this.eventQueue.enqueueEvent(new NIEventLostEventImpl(new Date(), (short) 4));    
      }
      catch (NIQueueFullException e2) {
        // Not possible.  Queue has just been cleared.
      }
    }
    
    // The fast queue exists only after getFastCCWQueue() has been called; until then events go to
    // eventQueue alone.
    if (fastCCWQueue != null) {
      try {
        fastCCWQueue.enqueueEvent(event);
        
      } catch (NIQueueFullException e) {
        logger.debug_general("       fastCCWQueue Full, flushing queue and dropping event: "+event);
        logger.throwable(e);
        // Overflow is handled apart from eventQueue, so one queue can be flushed while the other
        // keeps its contents.
        fastCCWQueue.clearEvents();
        
        // Force a lost events event into the queue
        try {
          this.fastCCWQueue.enqueueEvent(new NIEventLostEventImpl(new Date(), (short) 4));    
        }
        catch (NIQueueFullException e2) {
          // Not possible.  Queue has just been cleared.
        }
      }    
    }
  }   
  
  /**
   * Returns the fast CCW queue, creating it on first use
   * @return
   */
  public NIEventQueue getFastCCWQueue() {
    // Lazy creation with no synchronization; two first calls at once could each create a queue.
    if (fastCCWQueue == null) {
      fastCCWQueue = new NIEventQueue();
    }
    return fastCCWQueue;
  }
  
  /**
   * Returns the eventQueue - used by other agent components
   * @return
   */
  public NIEventQueue getEventQueue() {
    return this.eventQueue;
  }
}
