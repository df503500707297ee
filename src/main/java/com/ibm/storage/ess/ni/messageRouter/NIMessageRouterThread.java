package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;

import java.io.EOFException;

/**
 * Owns the discovery, broadcast and inbound threads of the message router. The constructor chooses
 * routing table or discovery mode from system properties and loads the matching file. run() starts
 * the worker threads.
 */
public class NIMessageRouterThread extends Thread {
    private static final Logger logger = NILoggerFactory.getLogger(NIMessageRouterThread.class);
    private NIMessageRouterBroadcastThread broadcastThread = null;
    private NIMessageRouterDiscoveryThread discoveryThread1 = null;
    private NIMessageRouterDiscoveryThread discoveryThread2 = null;
    private NIMessageRouterDiscoveryThread discoveryThread3 = null;
    private NIMessageRouterInboundThread inboundMessageThread = null;
    
    private static NIACKManager responseACKManager;
    private static NIMessageRouterChannel responseACKChannel;
    
    /**
     * Gets a NIMessageRouterChannel dedicated for the acknowledge of messages
     * sent through the NIMessageRouterChannel */
    public static synchronized NIMessageRouterChannel getResponseACKChannel() {
    	// The channel is created lazily and only when is2107MC() holds; otherwise this returns
    	// null. If creation fails, the exception is logged and null is returned, and a later call
    	// tries again.
    	if (responseACKChannel == null && NIAgentProperties.is2107MC()) {
    		try {
    			responseACKChannel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(14);
	    	} catch (NIMessageRouterException e) {
	    			logger.throwable(e);
	    	}
    	}
    	return responseACKChannel;
    }
    
    /**
     * Gets a NIACKManager for the acknowledge of messages being sent through the 
     * NIMessageRouterChannel */
    public static synchronized NIACKManager getResponseACKManager() {
    	// The manager exists only when is2107CEC() holds; callers on other platforms get null.
    	// Synchronization keeps two threads from creating two managers.
    	if (responseACKManager == null && NIAgentProperties.is2107CEC()) {
    		responseACKManager = new NIACKManager();
    	}
    	return responseACKManager;
    }
        
    /**
     * Creates an NIMessageRouter based on a routing table which is built
     * based on configuration information that was found in a supplied
     * file.
     */
    public NIMessageRouterThread() throws Exception {
        super("NIMessageRouterThread");
        // This must run before the mode test below, because it sets the file path and the
        // discovery flag that the test reads.
        setEnvVariables();
            
        if (NIMessageRouterMetaData.isNonDiscoveryMode() == true) {
            
            // READ OUT THE ROUTING TABLE FILE
            try {            	
                // In non-discovery mode a failure reading the routing table is only logged, so the
                // thread is still built without routes.
                NIRoutingTableFile routingTableFile = new NIRoutingTableFile(NIMessageRouterMetaData.getFileNamePath());
                routingTableFile.readRoutingTableFile();
            } catch (Exception e) {
            	logger.throwable(e);
            }
        } else {
        // READ OUT THE METADATA FILE
            try {
                NIMessageRouterMetaDataFile mdf =
                    new NIMessageRouterMetaDataFile(NIMessageRouterMetaData.getFileNamePath());
                   
                // An empty metadata file or a router error is logged and construction goes on. Any
                // other exception is rethrown and the constructor fails.
                mdf.readData();
            }  catch (NIMessageRouterException e) {  
                logger.error("NIMessageRouterException:  " + e.getMRErrorValue());
            } catch (EOFException eof) {
            	logger.throwable(eof);
                logger.error("Metadata File is empty.");
            } catch (Exception e) {
            	logger.throwable(e);
               throw e;
            }
        }
    }
        
    /**
     * Run procedure for the message router threads.
     */
    public void run() {
        try {
            
            // The server is marked online before any worker thread starts.
            NIMessageRouterMetaData.setEssServerStateOnline();
                        
            logger.debug_general("Server ID:  " + NIMessageRouterMetaData.getEssServerName() +
                                "  starting message router threads." );

            if(NIMessageRouterMetaData.isDiscoveryMode()) {
                broadcastThread = new NIMessageRouterBroadcastThread();
                broadcastThread.start();
                
                discoveryThread1 = new NIMessageRouterDiscoveryThread(NIMessageRouterMetaData.getPrimaryInetAddress(),
                                                                      NIMessageRouterMetaData.getEssBroadcastPort(),
                                                                      true);
                // The secondary discovery thread uses the backup broadcast port and passes false,
                // while the two primary threads pass true.
                discoveryThread2 = new NIMessageRouterDiscoveryThread (NIMessageRouterMetaData.getSecondaryInetAddress(),
                                                                       NIMessageRouterMetaData.getEssBackupBroadcastPort(),
                                                                       false);
                
                // legacy discovery operating mode
                discoveryThread3 = new NIMessageRouterDiscoveryThread(NIMessageRouterMetaData.getPrimaryInetAddress(),
                                                                      NIMessageRouterMetaData.getEssBroadcastPortOld(),
                                                                      true);
                
                // All three discovery threads are constructed before any of them starts, so a
                // failing constructor leaves none of them running.
                discoveryThread1.start();
                discoveryThread2.start();
                discoveryThread3.start();
            }
                        
            //Force the local port manager to start. 
            NILocalPortManager.getPortManager();
            //Force the connection monitor to start.
            NIMessageRouterConnectionMonitor.getConnectionMonitor();

            //Force the message router channel for 
            // Sub system statechange events to be created
            NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(666);
            
        	// The inbound thread starts in both modes, after the local port manager, the
        	// connection monitor and channel 666 are set up.
        	inboundMessageThread = new NIMessageRouterInboundThread();
            inboundMessageThread.start();
            
            // The join happens only in discovery mode, since broadcastThread and the discovery
            // threads are null otherwise. In non-discovery mode run() returns while the inbound
            // thread keeps running.
            if (NIMessageRouterMetaData.isDiscoveryMode()) {
            	broadcastThread.join();
            	discoveryThread1.join();
            	discoveryThread2.join();
            	discoveryThread3.join();
            	inboundMessageThread.join();
            }

        } catch (Exception e) {
        	logger.throwable(e);
        	logger.error("Error running message router threads.");
        }
    }
    
    /**
     * Shutdown all threads of the message router.
     */
    public void shutdown() {
    	// The interrupt wakes run() if it is blocked in join(). The null checks cover shutdown
    	// before run() created the threads, and the non-discovery case where broadcastThread stays
    	// null.
    	this.interrupt();
   		if (broadcastThread != null)
   			broadcastThread.shutdown();
   		if (inboundMessageThread != null)
   			inboundMessageThread.shutdown();
    }
    
    /**
     * Retrieves needed parameter from environment.
     */
    private void setEnvVariables() {
        // GET THE FILENAME FROM THE ENVIRONMENT
        // DETERMINE IF ROUTING TABLE FILE OR NODE DATA FILE
        NIMessageRouterMetaData.setFileNamePath(System.getProperty("RoutingTableFileProperty"));
        
        // The routing table property wins over the node data property. Without it, discovery mode,
        // backup interfaces and non-SSL connections are forced, whatever the connection type
        // property says.
        if(NIMessageRouterMetaData.getFileNamePath() == null) {
            NIMessageRouterMetaData.setFileNamePath(System.getProperty("NodeDataFileProperty"));
            NIMessageRouterMetaData.setDiscoveryMode(true);	// always discovery mode active with node data file
            NIMessageRouterMetaData.setBackupNetworkInterfacesActive(true);
            
            NIMessageRouterMetaData.setSSLConnectionsInactive();
        } else {
        	
        	// High priority setting wins
        	String sslConnection = System.getProperty("com.ibm.storage.ess.ni.communication.common.ConnectionType");
        	// The value "NOSSL" in the connection type property overrides the agent type rule.
        	// Agent types 2 and 3 fall back to non-SSL, and all other types use SSL.
        	if (sslConnection != null && sslConnection.compareTo("NOSSL") == 0)
        		NIMessageRouterMetaData.setSSLConnectionsInactive();
        	else {
	        	// Not encrypted connections for agent types 2 and 3
	        	if (NIAgentProperties.getAgentType() == 2 || 
	        	    NIAgentProperties.getAgentType() == 3)
	        		NIMessageRouterMetaData.setSSLConnectionsInactive();
	        	else
	        		NIMessageRouterMetaData.setSSLConnectionsActive();
        	}
        	NIMessageRouterMetaData.setBackupNetworkInterfacesActive(false);
        	NIMessageRouterMetaData.setDiscoveryMode(false); // Discovery mode off if routing table is used ("Non-Discovery Mode")
        }

        // The path can still be null if neither property is set. That is only logged here, and the
        // file readers in the constructor get the null path.
        if(NIMessageRouterMetaData.getFileNamePath() == null)
            logger.error("Neither node data file, nor routing table file specified.");
        else
            logger.debug_general("File name path = " + NIMessageRouterMetaData.getFileNamePath());

        // determine discovery mode
        if(NIMessageRouterMetaData.isDiscoveryMode())
            logger.debug_general("Discovery mode = true");
        else
            logger.debug_general("Discovery mode = false");
        
        // SSL is only logged when active. It is never active in discovery mode.
        if (NIMessageRouterMetaData.areSSLConnectionsActive()) {
        	logger.debug_general("SSL Connections used for ESS node communication");
        }
       
    }
    
    /**
     * Dump the message router log to the published dump file.
     */
    public void dump() {
    	if (logger != null)
    		logger.dump();
    }
}
