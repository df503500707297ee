/*
 * Routes FastCCW service calls to one stream server object per client connection token, kept in a
 * shared table. setFCCWServer must be called before connect will succeed. connect creates a stream
 * server, registers it and asks the FastCCW server to accept it. read, send and ack look the token
 * up and delegate to its stream server. close (agent side) and closeFromServer (stream side)
 * remove entries, and compound check-and-update steps lock the table itself.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.fastccw.NIFastCCWServer;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWData;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWDataImpl;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamServer;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NIInternalFastCCWAgent implements NIInternalFCCWService {

    /**
     * Maps NIClientConnectionToken to NIFastCCWIOStreamServer. The synchronized wrapper makes
     * single calls atomic, but check-then-act sequences below also lock the map so they run as one
     * step.
     */
    private Map clientTable = Collections
            .synchronizedMap(new HashMap());

    /**
     * Stays null until setFCCWServer is called, and while null connect rejects every client.
     */
    private NIFastCCWServer fccwServer;

    private static final Logger logger = NILoggerFactory
            .getLogger(NIInternalFastCCWAgent.class);

    public NIInternalFastCCWAgent() {
    }

    public void setFCCWServer(NIFastCCWServer fccwServer) {
        this.fccwServer = fccwServer;
    }

    @Override
    public NIFastCCWData close(NIClientConnectionToken clientToken) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        // A null token, or a token that is no longer registered, does nothing except log, and
        // SUCCESS is still returned.
        if (clientToken != null) {
            logger.debug_general("removing client " + clientToken);
            // Only the caller whose remove actually returns the server calls closeFromAgent on it,
            // so concurrent closes of one token do not close it twice.
            NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer)clientTable.remove(clientToken);
            if (server != null)
                server.closeFromAgent();
        }
        
        return NIFastCCWDataImpl.SUCCESS;
    }
    
    /**
     * This method is called by an instance of NIFastCCWIOStreamServer
     * to remove itself in case the client closed the connection
     * 
     * @param clientToken
     * @param streamServer
     */
    public void closeFromServer(NIClientConnectionToken clientToken, NIFastCCWIOStreamServer streamServer) {
        if (clientToken != null) {
            // The get, compare and remove run under the map lock, so a close from a stale stream
            // server cannot drop a newer server that a later connect registered under the same
            // token.
            synchronized (clientTable) {
                NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer)clientTable.get(clientToken);
                // This is a reference comparison, so only the exact instance that is registered
                // gets removed.
                if (server == streamServer) {
                    logger.debug_general("server closing connection: removing client " + clientToken);
                    clientTable.remove(clientToken);
                } else {
                    logger.warning("old reference to "+clientToken+" still in use.  Ignoring close");
                }
            }
        } else {
            logger.warning("Client that was closed tried to close again.  Ignoring");
        }
        // Runs in every branch, including the null-token and stale-reference cases, so the calling
        // stream server is always closed.
        streamServer.closeFromAgent();
    }
    
    @Override
    public NIFastCCWData connect(NIClientConnectionToken clientToken)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        
        if (fccwServer == null) {
            throw new NIServerException(2,
                                        "FastCCW server has not been started! Need Retry later!");
        }

        // The lock is held through acceptConnection. Concurrent connects for one token therefore
        // create a single server, and other map calls wait until the accept finishes.
        synchronized (clientTable) {
            if (! clientTable.containsKey(clientToken)) {
                NIFastCCWIOStreamServer server = new NIFastCCWIOStreamServer(this, clientToken);
                // The entry is registered before the accept and is taken out again below if the
                // accept fails.
                clientTable.put(clientToken, server);

                // userId stays null unless the current thread is an NICommandProcessor whose
                // authorization info has a non-null user scope.
                String userId = null;
                Thread thread = Thread.currentThread();
                if (thread instanceof NICommandProcessor)
                {
                    NIAuthorizationInfo authInfo = ((NICommandProcessor)thread).getAuthorizationInfo();
                    if (authInfo != null && authInfo.getUserScope() != null)
                    {
                        userId = authInfo.getUserScope();
                    }
                }
                
                int res = fccwServer.acceptConnection(server, userId);
                // Any nonzero result counts as failure. For example, res 5 removes the entry and
                // throws NIIOException(1), which leaves the token free for a later connect.
                if (res != 0) {
                    clientTable.remove(clientToken);
                    logger.error("got failed accept ("+res+") from FastCCW for connecting client " + clientToken);

                    throw new NIIOException(1);
                }

                logger.debug_general("client " + clientToken + " connected to FastCCW server");

            } else {
                // A repeated connect keeps the existing server and still returns SUCCESS.
                logger.warning("client " + clientToken + " trying to connect again");
            }
        }

        return NIFastCCWDataImpl.SUCCESS;
    }

    @Override
    public NIFastCCWData read(NIClientConnectionToken clientToken)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(clientToken);
        // An unknown token, for example one already closed, gives NIIOException(7), as it does in
        // send and ack.
        if (server == null) {
            throw new NIIOException(7);
        }

        // The escrow is handed to the stream server through readRequested, and the caller gets the
        // IOU the escrow issues rather than data read here.
        NIEscrow escrow = NIEscrowFactory
                .getRealIouEscrow(NIFastCCWData.class);
        server.readRequested(escrow);
        return (NIFastCCWData) escrow.issueIou();
    }

    @Override
    public NIFastCCWData send(NIClientConnectionToken clientToken, NIFastCCWData data)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(clientToken);
        if (server == null) {
            throw new NIIOException(7);
        }

        // Data goes straight to the registered stream server, and SUCCESS only means it was handed
        // over.
        server.deliverData(data);

        return NIFastCCWDataImpl.SUCCESS;
    }

    @Override
    public NIFastCCWData ack(NIClientConnectionToken clientToken, Long seqid)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException, NIIOException {
        NIFastCCWIOStreamServer server = (NIFastCCWIOStreamServer) clientTable.get(clientToken);
        if (server == null) {
            throw new NIIOException(7);
        }

        // The sequence id is passed through unchanged and is not checked for null here.
        server.ack(seqid);

        return NIFastCCWDataImpl.SUCCESS;
    }

}
