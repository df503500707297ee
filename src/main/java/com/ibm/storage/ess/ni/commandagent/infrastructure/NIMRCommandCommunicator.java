package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.FilterLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCacheHeartbeat;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.command.extensions.NIUnsupportedCommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterOutputStream;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is responsible for sending/receiving NICommands over
 * the message router.
 *
 */
public class NIMRCommandCommunicator implements NICommandCommunicator, NIResponseInterface
{

   /**
    * Set only by connect(); receive() and send() need connect() to have run first.
    */
   private NIMessageRouterInputStream   mris = null;

   private NIMessageRouterOutputStream   mros = null;

   private NIMessageRouterChannel   mrc;

   private static final FilterLogger   logger;

   NIMessageRouter   messageRouterInterface;

   private NIMessageRouterAddress   localAddress;

   NIPeerCommandManager   peerCommandManager = null;

   static
   {
      logger = new FilterLogger(
         NILoggerFactory.getLogger(NIMRCommandCommunicator.class));
      // Registers a second logger under the fast CCW service class name; applyFilterLogger picks
      // the logger by each command's service name.
      logger.addFilterLogger(NIInternalFCCWService.class.getName(),
         NILoggerFactory.getLogger(NIInternalFCCWService.class));
   }

   /**
    * @param agentAddress
    */
   public NIMRCommandCommunicator(NIMessageRouterAddress agentAddress)
   {
      this.localAddress = agentAddress;
   }

   /**
    * @param agentAddress
    * @param peerCommandManager
    */
   public NIMRCommandCommunicator(NIMessageRouterAddress agentAddress,
                                  NIPeerCommandManager peerCommandManager)
   {
      this(agentAddress);
      this.peerCommandManager = peerCommandManager;
   }

   /**
    * This method will block until it is able to retrieve an NICommand
    * over the Message Router
    *
    * @return NICommand object received over the Message Router.
    * @throws NIMessageRouterException
    * @throws InterruptedException
    * @throws IOException
    */
   public NICommand receive()
      throws NIMessageRouterException, InterruptedException, IOException
   {
      // blocks until a command is received...

      NICommandTransporter transporter = (NICommandTransporter) mris.readObject();

      NICommand command = transporter.getCommand();

      if (command != null)
      {
         // The logger is chosen per command before logging, so the log lines below go to that
         // service's logger.
         logger.applyFilterLogger(command.getServiceName());
      }

      // A null command is logged too, because null is never an NIAgentCacheHeartbeat.
      logCommandRecieved(command);

      // a transporter without a command is answered as unsupported
      while (command == null)
      {

         NICommandAddress address = transporter.getAddress();
         // The address is reversed before replying because send routes on the transporter's
         // destination address.
         address.reverseAddress();
         transporter.setCommand(new NIUnsupportedCommand(transporter));
         send(transporter);
         // Keeps reading until a transporter carries a command, so this method never returns null.
         transporter = (NICommandTransporter) mris.readObject();
         command = transporter.getCommand();
         if (command != null)
         {
            logger.applyFilterLogger(command.getServiceName());
         }
         logCommandRecieved(command);

      }

      return command;
   }

   private void logCommandRecieved(NICommand command)
   {
      // Heartbeats are excluded so they do not flood the debug log.
      if (!(command instanceof NIAgentCacheHeartbeat))
      {
         logger.debug_general("Recieving command from Message Router: "
            + command);
      }
   }

   /**
    * This method will send an NICommand over the Message Router
    *
    * @param command
    *           NICommand to be sent over the Message Router.
    * @return boolean indicating whether the command was sent successfully.
    */
   public boolean send(NICommand command)
   {
      logger.applyFilterLogger(command.getServiceName());

      if (peerCommandManager != null)
      {
         // Tells the peer manager about every response before sending it. The manager's own ACK
         // communicator is built without a manager, so sending ACKs does not re-enter here.
         peerCommandManager.responseSent(command);
      }

      return send(new NICommandTransporter(command));
   }

   /**
    * This method will send an NICommand over the Message Router
    *
    * @param transporter
    *           transporter holding the NICommand to be sent over the Message Router.
    * @return boolean indicating whether the send returned status 9.
    */
   private boolean send(NICommandTransporter transporter)
   {

      NIMessageRouterReturnStatus mrrs = null;

      String sentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
         .format(new Date());

      try
      {

         // Any failure here, including a missing address, is caught and turned into status -9.
         mrrs = mros.send(transporter.getAddress().getDestinationAddress(),
            transporter);

      }
      catch (Exception e)
      {

         logger.throwable(e);

         logger.error("Exception while sending command to message router: "
            + transporter.getCommand() + ", sent starts at " + sentTime);

         // -9 is neither 1 nor 9, so it takes the error branch and the method returns false.
         mrrs = new NIMessageRouterReturnStatus(-9);
      }

      // Status 1 and 9 are logged as sent, but only 9 makes the method return true.
      if (mrrs.getStatus() != 1
         && mrrs.getStatus() != 9)
      {
         if (!(transporter.getCommand() instanceof NIAgentCacheHeartbeat))
         {
            logger.error("Status of send to the NIMessageRouterOutputStream was "
               + mrrs.getStatus()
               + " for the command: "
               + transporter.getCommand()
               + ", sent starts at " + sentTime);
         }
      }
      else
      {
         if (!(transporter.getCommand() instanceof NIAgentCacheHeartbeat))
         {
            logger.debug_general("Sent command to Message Router: "
               + transporter.getCommand() + ", sent starts at " + sentTime);
         }
      }

      if (mrrs.getStatus() == 9)
         return true;

      return false;
   }

   /**
    * The connect method is used on the NIMRCommandCommunicator to connect to the
    * Message Router.
    *
    * @return boolean indicating whether the NIMRCommandCommunicator successfully
    *         connected to the Message Router.
    * @throws NIMessageRouterException
    */
   public boolean connect()
      throws NIMessageRouterException
   {
      this.messageRouterInterface = NIMessageRouterFactory.getInstanceOf();

      mrc = messageRouterInterface.createNIMessageRouterChannel(localAddress.getProcessChannelID());
      mris = mrc.getNIMessageRouterInputStream();
      mros = mrc.getNIMessageRouterOutputStream();

      logger.debug_general("connected to message router");

      return true;
   }

   /**
    * The disconnect method is used to disconnect the
    * NIMRCommandCommunicator from the Message Router.
    *
    * @return boolean indicating whether NIMRCommandCommunicator was successfully
    *         disconnected from Message Router.
    */
   public boolean disconnect()
   {

      // Can be called before connect() and is a no-op then. It always returns true, and the stream
      // fields are left as they are.
      if ((mrc != null) && (this.messageRouterInterface != null))
      {
         this.messageRouterInterface.destroyNIMessageRouterChannel(mrc);
      }

      return true;
   }
}
