/*
 * Runs the thread that receives commands from the communicator and routes each one. Each command
 * is tagged with ownership from the agent cache and shown to the peer command manager when one is
 * set. It is then handed to the scheduler, or sent straight back when this node holds none of its
 * resources or it fails verification. A failure caught after receipt is attached to the command as
 * a server exception, and the command is returned to its sender; an interrupt ends the loop.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.FilterLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnknownServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

import java.io.IOException;

public class NICommandReceiver
  extends Thread
{
  private static final FilterLogger logger = new FilterLogger(NILoggerFactory.getLogger(NICommandReceiver.class));
  private NICommandScheduler scheduler = null;
  private NICommandCommunicator communicator = null;
  private boolean running = false;
  /**
   * Optional. It is null when the receiver is built with the two-argument constructor, and then
   * received commands are not reported to a peer manager.
   */
  private NIPeerCommandManager peerCommandManager = null;
  
  static
  {
    // Commands of the fast CCW service log through that service's own logger
    logger.addFilterLogger(NIInternalFCCWService.class.getName(), NILoggerFactory.getLogger(NIInternalFCCWService.class));
  }
  
  public NICommandReceiver(NICommandScheduler scheduler, NICommandCommunicator communicator)
  {
    this.scheduler = scheduler;
    this.communicator = communicator;
  }
  
  public NICommandReceiver(NICommandScheduler scheduler, NICommandCommunicator communicator, NIPeerCommandManager peerCommandManager)
  {
    this(scheduler, communicator);
    this.peerCommandManager = peerCommandManager;
  }

  
  public void run()
  {

    this.running = true;
    NICommand command = null;
    while (this.running) {
      try
      {
        // If receive itself throws, command is still null, so the catch blocks have nothing to
        // send back.
        command = this.communicator.receive();
                
        command.applyOwnership(NIAgentCache.CACHE); 
        
        logger.applyFilterLogger(command.getServiceName());
        if (this.peerCommandManager != null) {
          this.peerCommandManager.commandReceived(command);
        }   
        
        if (!command.areResourceOnNode()) {
          logger.debug_general("No resources on this node for command: " + command, "NICommandReceiver", "run", null);
          
          // Returned as is, without an exception set.
          sendBack(command);
        
        
        }
        else if (!command.verify()) {
          logger.debug_general("verification failed for command: " + command, "NICommandProcessor", "run", null);
          
          sendBack(command);
    
        }
        else {
          this.scheduler.schedule(command);
          logger.debug_general("scheduled: " + command);
        }

        command = null;
      }
      catch (NIQueueFullException e) {
        logger.throwable(e);
          if (command != null) {
            command.setException(new NIServerException(2, "Command queue full, cannot process"));
            sendBack(command);
          }
        }
        catch (IOException e) {
          logger.throwable(e);
          if (command != null) {
            command.setException(new NIUnknownServerException(2));
            sendBack(command);
          }
          command = null;
        }
        catch (InterruptedException e) {
          // An interrupt stops the receiver, and any command in hand is first answered with a
          // shutdown error.
          this.running = false;
          if (command != null) {
            command.setException(new NIServerException(2, "command agent shutting down"));
            sendBack(command);
          }
          logger.throwable(e);
          command = null;
        }
        catch (ClassNotFoundException e) {
          logger.throwable(e);
          if (command != null) {
            command.setException(new NIUnsupportedException("Command not supported"));
            sendBack(command);
          }
          command = null;
        }
        catch (Exception e) {
          logger.throwable(e);
          if (command != null) {
            command.setException(new NIUnknownServerException(2));
            sendBack(command);
          }
          command = null;
        }
      finally {
        command = null;
      }
    }
  }
  
  private void sendBack(NICommand command)
  {
    // Reversing the address makes the send go back to the command's originator instead of onward.
    command.getAddress().reverseAddress();
    this.communicator.send(command);
  }
  
  public void shutdown() {
    this.running = false;
    // Clearing running alone would not end a thread blocked in receive; the interrupt is what can
    // wake it.
    interrupt();
  }   

}
