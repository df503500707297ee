package com.ibm.storage.ess.ni.communication.extensions.server;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.net.InetAddress;

/**
 * This class is used to log connect/disconnect/reconnect info recieved by the NI
 * server.
 */

public class NIClientConnectionLogs 
{

    
    /**
     * One logger is shared by every event type, so all connection records go to the same debug
     * stream.
     */
    private static final Logger logger=NILoggerFactory.getLogger(NIClientConnectionLogs.class);
    
    /**
    * Method to log connect info.
    * @param tokenData
    * @param readable
    * @param info
    */
    public static final void logConnectClientInfo(NIClientConnectionToken tokenData,
                                             String readable, InetAddress info)
    {
    	// The event label becomes the third comma-separated field of the record, so log readers
    	// can tell the three events apart.
    	logClientInfo(tokenData, readable, info, "Connect");
    }
    
   
    /**
     * Method to log disconnect info.
     * @param tokenData
     * @param readable
     * @param info
     */
     public static final void logDisconnectClientInfo(NIClientConnectionToken tokenData,
                                              String readable, InetAddress info)
     {
    	 // Uses the same record layout as connect, and only the event label differs.
    	 logClientInfo(tokenData, readable, info, "Disconnect");
     }
     

     /**
      * Method to log reconnect info.
      * @param tokenData
      * @param readable
      * @param info
      */
     public static final void logReconnectClientInfo(NIClientConnectionToken tokenData,
                                              String readable, InetAddress info)
     {
    	 // Uses the same record layout as connect, and only the event label differs.
    	 logClientInfo(tokenData, readable, info, "Reconnect");
     }
     
     /**
      * Actual logging method.
      * @param tokenData
      * @param readable
      * @param info
      * @param eventType
      */
    private static final void logClientInfo(NIClientConnectionToken tokenData,
                                           String readable, InetAddress info,
                                           String eventType)
    {
    	// Field order is client type, token, event, readable text, host address, client version.
    	// Anything that parses these lines by position depends on this order. A null tokenData or
    	// info throws NullPointerException here before anything is logged.
    	StringBuffer logString = 
    	    new StringBuffer("")
    	    .append(tokenData.getClientType())
    	    .append(",")
    	    .append(tokenData.toString())
    	    .append(",")
    	    .append(eventType)
    	    .append(",")
    	    .append(readable)
    	    .append(",")
    	    .append(info.getHostAddress())
    	    .append(",")
    	    .append(tokenData.getClientVersion());
    	// Written only at debug level, so these records appear only when general debug output is
    	// enabled.
    	logger.debug_general(logString.toString());
    }
}
