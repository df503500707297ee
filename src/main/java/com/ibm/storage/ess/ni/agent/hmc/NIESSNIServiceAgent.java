/*
 * Serves caller-aware queries about clients connected through a communication server, and writes
 * usage log entries through a logger chosen by the client's type. Caller identity always comes
 * from casting the current thread to NICommandProcessor, so methods that read it must run on a
 * command-processing thread or they throw ClassCastException. The per-type loggers are built once
 * in a static initializer and shared by every instance. Several remaining service methods return
 * fixed values or ignore their arguments.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.services.NIESSNIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIESSNIServiceAgent implements NIESSNIService {
    public static final String LOGUSAGE_METHOD_NAME = "logUsage";

    /**
     * Supplies the full list of connected clients that getConnectedClients and who filter; it is
     * set only by the constructor.
     */
    private NICommunicationServer commServer;

    /**
     * Cache the loaded usage-log classes; each is filled by loadClass the first time the static
     * initializer finds it null.
     */
    static Class unknownUsageLogsClass;
    static Class dsCliUsageLogsClass;
    static Class dsGuiUsageLogsClass;

    //To add a UsageLog, an entry with the client type and the appropriate
    //usage logs class has to be added to this hashMap
    private static final Map UsageLogsMap = new HashMap();
    static {
        // Keys must equal the strings returned by a client ID's getClientType, since logUsage
        // looks loggers up by that value. If any class cannot be found, loadClass throws
        // NoClassDefFoundError and initialization of this class fails.
        UsageLogsMap.put("Unknown",
                NILoggerFactory.getLogger(unknownUsageLogsClass == null ?
                        (unknownUsageLogsClass = loadClass("com.ibm.storage.ess.ni.usagelog.NIUnknownUsageLogs")) : unknownUsageLogsClass));
        UsageLogsMap.put("DSCLI",
                NILoggerFactory.getLogger(dsCliUsageLogsClass == null ?
                        (dsCliUsageLogsClass = loadClass("com.ibm.storage.ess.ni.usagelog.NIDSCLIUsageLogs")) : dsCliUsageLogsClass));
        UsageLogsMap.put("DSGUI",
                NILoggerFactory.getLogger(dsGuiUsageLogsClass == null ?
                        (dsGuiUsageLogsClass = loadClass("com.ibm.storage.ess.ni.usagelog.NIDSGUIUsageLogs")) : dsGuiUsageLogsClass));
    }

    public NIESSNIServiceAgent(NICommunicationServer commServer) {
        this.commServer = commServer;
    }

    /**
     * Gives details of each client connected to the HMC
     */
    public synchronized NIClientDescriptor[] getConnectedClients() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        // A null authorization is treated like an administrator, so the caller gets every
        // connection.
        NIAuthorizationInfo auth = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();

        if (auth == null || auth.authorizedAs("Administrator") || auth.authorizedAs("SecurityAdministrator")) {
            return commServer.getConnectedClients();
        } else {
            //Only return the client connection details related to the connectionId of the executing thread.
            String thisClientId = ((NICommandProcessor) Thread.currentThread()).getClientConnectionToken();

            // The result always has length one; if no connection carries the caller's token, its
            // single element stays null.
            NIClientDescriptor[] connectedClients = new NIClientDescriptor[1];
            NIClientDescriptor[] theRealConnectedClients = commServer.getConnectedClients();
            for (int x = 0; x < theRealConnectedClients.length; x++) {
                // The first match ends the search, so a duplicate token later in the list is never
                // returned.
                if (theRealConnectedClients[x].getClientConnectionToken().equals(thisClientId)) {
                    connectedClients[0] = theRealConnectedClients[x];
                    return connectedClients;
                }
            }
            return connectedClients;
        }
    }

    /**
     * Always returns null.
     */
    public synchronized NIClientDescriptor whoami() throws NIServerException {
        return null;
    }

    public long getCommandTimeout() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        return 0;
    }

    /**
     * The value is discarded, so getCommandTimeout still returns 0 afterwards.
     */
    public void setCommandTimeout(long timeout) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    }

    public int getRetryAmount() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        return 0;
    }

    /**
     * The value is discarded, so getRetryAmount still returns 0 afterwards.
     */
    public void setRetryAmount(int retryAmount) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    }

    public int getNumberOfActiveCommands() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        return 0;
    }

    public boolean isOnlineAvailable() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        return false;
    }

    public void stopServer() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    }

    /**
     * Always returns 0.
     */
    public int getStatusOfConnectionToHMC(int partitionID) throws NIUnsupportedException {
        return 0;

    }

    /**
     * CIM agent accounts see every connection, while other callers see only non-CIM connections.
     * For example, with connections A (CIM), B and C, a non-CIM caller gets [B, C]. Unlike
     * getConnectedClients, this method is not synchronized.
     */
    public NIClientDescriptor[] who() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        NIClientDescriptor[] connections = commServer.getConnectedClients();

        NIAuthorizationInfo info = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
        NISecurityDatabaseHelper securityDatabaseHelper = NISecurityDatabaseManager.getDatabaseHelper();

        //
        // If the caller is a cim agent user account, then we need
        // to return all of the connections.
        //
        if (!securityDatabaseHelper.isCIMAgentUserAccount(info.getUserName())) {
            List nonCimAgentUserConnections = new ArrayList();

            // A null list from the server becomes an empty array for non-CIM callers, while CIM
            // callers get the null itself.
            for (int i = 0; connections != null && i < connections.length; i++) {
                if (!securityDatabaseHelper.isCIMAgentUserAccount(connections[i].getUserName())) {
                    nonCimAgentUserConnections.add(connections[i]);
                }
            }

            // Sizing the target array exactly lets toArray fill it in place rather than allocate
            // another.
            connections = (NIClientDescriptor[]) nonCimAgentUserConnections.toArray(new NIClientDescriptor[nonCimAgentUserConnections.size()]);
        }

        return connections;
    }

    /**
     * Writes text at debug level to the logger registered for the calling client's type, passing
     * the client ID and user name as message arguments in that order.
     */
    public void logUsage(String text) {
        String userName = null;
        NIClientConnectionToken clientId = null;

        // -- get the current command processor
        NICommandProcessor currentNICommandProcessor = (NICommandProcessor) (Thread.currentThread());

        // -- Get the userName
        userName = currentNICommandProcessor.getAuthorizationInfo().getUserName();

        // -- Get the clientID
        clientId = currentNICommandProcessor.getCommand().getID().getClientID();

        // -- get appropriate usage logs class
        Logger usageLogger = getLogger(clientId.getClientType());

        //-- If the usage logger is not found in the above map, then the 'Unknown' one is used
        if (usageLogger == null) {
            // Unregistered client types, including a null type, fall back to the logger stored
            // under Unknown, so every call still produces a log entry.
            usageLogger = getLogger("Unknown");
        }

        // -- now, invoke appropriate method
        String[] args = new String[]{
                clientId.toString(), // -- Client id
                userName             // -- *Username*
        };

        // The args array order, client ID first and then user name, is what the logger receives
        // alongside text.
        usageLogger.debug_general(text, args);
    }

    /**
     * Method to get the logger instance based on the clientType.
     */
    private static Logger getLogger(String clientType) {
        // Returns null for any key not placed in the map by the static initializer, which is why
        // logUsage checks the result.
        return (Logger) UsageLogsMap.get(clientType);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying it as the
     * cause, so it can be called from field and static initializers that cannot throw checked
     * exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
