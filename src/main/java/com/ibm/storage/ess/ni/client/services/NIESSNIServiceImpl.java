package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIESSNIService;

/**
 *<br>Description: Client-side implementation of interface NIESSNIService.
 *
 *<p>Most server-level services are unsupported for this ESS model;
 * the remaining queries return fixed values.
 *</p>
 *
 */
public class NIESSNIServiceImpl
    implements NIESSNIService
{

    /**
     * Client listing is unsupported; only the retry count, active command count and online check
     * answer, and those with fixed values.
     */
    public NIClientDescriptor[] getConnectedClients () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getConnectedClients method

    public long getCommandTimeout () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getCommandTimeout method

    public void setCommandTimeout (long delta) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of setCommandTimeout method

    /**
     * Always zero because no retry setting can be stored; setRetryAmount throws, so the reported
     * value never changes.
     */
    public int getRetryAmount () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        return 0;
    } // End of getRetryAmount method

    public void setRetryAmount (int retries) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of setRetryAmount method

    /**
     * Always zero, as this client does not track commands in flight.
     */
    public int getNumberOfActiveCommands () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        return 0;
    } // End of getNumberOfActiveCommands method

    /**
     * Always reports online without checking the server, so callers cannot use this to detect a
     * lost connection.
     */
    public boolean isOnlineAvailable () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        return true;
    } // End of isOnlineAvailable ()

    public void stopServer () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of stopServer

    public int getStatusOfConnectionToHMC (int HMCID) throws NIUnsupportedException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStatusOfConnectionToHMC

    /**
     * Declares only NIServerException but throws NIUnsupportedException, the same as the other
     * unsupported methods.
     */
    public NIClientDescriptor whoami () throws NIServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of whoami method

    public NIClientDescriptor[] who () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of who method

    public void logUsage (String userData) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of logUsage method

} // End of class NIESSNIServiceImpl
