/*
 * Adapts the domain-service interface to a client that can only ask the server for its list of ESS
 * identifiers. The one working query, getAllESS, builds a domain query request and hands it to the
 * communication client stored at construction. It turns either the reply or a server-side failure
 * into a config query result, and a few failure kinds become exceptions instead. Every other
 * service method ignores its arguments, contacts nothing and throws NIUnsupportedException;
 * getAllESS throws it only when the transport reports the command as unsupported. The transport
 * reference is the only state, set once and never changed, and no call order is required.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NICalendarResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.application.results.NIStoragePlexUserNameResult;
import com.ibm.storage.ess.ni.application.results.NIVPNQueryResult;
import com.ibm.storage.ess.ni.application.results.NIVPNResult;
import com.ibm.storage.ess.ni.command.query.NIESSDomainQuery;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Vector;

/**
 *<br>Description: Client-side implementation of interface NIDomainService.
 *
 *<p>Only the ESS domain query is sent to the server through the
 *  communication client; all other services are unsupported.
 *</p>
 *
 */
public class NIDomainServiceImpl
    implements NIDomainService
{

   //class logger
   private static final Logger logger = NILoggerFactory.getLogger(NIDomainServiceImpl.class);
    
    /**
     * Communication client used only by getAllESS; it is assigned once in the constructor and the
     * stub methods never touch it.
     */
    private NICommunicationClient transport;

    /**
    *<br>Description: Constructor.
    *
    *@param transport interface to use to send the message
    */
    public NIDomainServiceImpl(NICommunicationClient transport)
    {
        // Stored as given with no null check, so a null transport goes unnoticed until getAllESS
        // calls send on it and fails with a NullPointerException.
        this.transport = transport;

    } // End of constructor for NIDomainServiceImpl

    /**
     * Like every stub below, throws before anything else runs: no request goes over the transport
     * and no field changes, so repeated calls behave the same.
     */
    public NIConfigQueryResult getStoragePlex () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStoragePlex

    /**
     * Arguments to the stub methods are never read, so passing null yields the same
     * NIUnsupportedException as passing a real object.
     */
    public NIConfigResult modifyStoragePlex (NIStoragePlex storagePlex) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of modifyStoragePlex

    public NIConfigQueryResult getStorageFacilities () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStorageFacilities ()

    public NIConfigQueryResult getStorageFacilities (NIStorageFacilityID[] storageFacilities) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStorageFacilities (NIStorageFacilityID[])

    public NIConfigResult modifyStorageFacility (NIStorageFacility storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of modifyStorageFacility

    /**
     * Manual power on and off, like the other facility changes, end in the exception with the
     * facility object untouched.
     */
    public NIConfigResult manualPowerOn (NIStorageFacility storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of manualPowerOn

    public NIConfigResult manualPowerOff (NIStorageFacility storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of manualPowerOff

    /**
     * <br>Description: Power control mode requests are not supported by this ESS model.
     *
     * @param thisStorageFacilityId The storage facility ID specifying the power domain.
     * @param thisPowerControlMode The requested power control mode.
     * @exception NIUnsupportedException Always thrown.
     * @return never returns normally.
     */
    public NIConfigResult requestPowerControlMode (NIStorageFacilityID thisStorageFacilityId, NISFPowerControlMode thisPowerControlMode) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        // The message here lacks the trailing period the neighbouring stubs use, so code matching
        // on exception text sees a slightly different string.
        throw new NIUnsupportedException ("Unsupported for this ESS Model");
    }

    /**
     * forceOffline is overloaded for a storage facility object and for an ESS identifier; both
     * overloads throw the same exception, so which one the compiler picks makes no difference at
     * run time.
     */
    public NIConfigResult forceOffline (NIStorageFacility storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of forceOffline

    public NIConfigQueryResult getESSs () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getESSs ()

    /**
     * All three getESSs overloads fail the same way regardless of argument, including an empty or
     * null array.
     */
    public NIConfigQueryResult getESSs (NIESSID[] enclosures) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getESSs (NIESSID[])

    public NIConfigQueryResult getESSs (NIStorageFacilityID storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getESSs (NIStorageFacilityID)

    public NIConfigResult modifyESS (NIESS enclosure) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of modifyESS

    public NIConfigResult forceOffline (NIESSID enclosure) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of forceOffline

    public NIConfigQueryResult getStorageFacility (NIStorageFacilityID storageFacility) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStorageFacility

    /**
     * The ESS-scoped overload of getStoragePlex fails exactly like the no-argument one.
     */
    public NIConfigQueryResult getStoragePlex (NIESSID enclosure) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Unsupported for this ESS Model.");
    } // End of getStoragePlex

    /**
     * The only method that talks to the server; it builds a fresh request on each call, so
     * concurrent callers share nothing but the transport.
     */
    public NIConfigQueryResult getAllESS () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {        
        // Execute the command
        NIESSDomainQuery request = new NIESSDomainQuery ();
        // Left unassigned here; the compiler accepts its later use because every catch branch
        // either throws or returns, so the code after the try block runs only when send succeeded.
        NIESSDomainQuery reply;
        try
        {
            // The reply is cast back to the request's type to read its results; a reply of another
            // type raises ClassCastException, which no branch here catches, and any other
            // exception send throws also propagates unchanged.
            reply = (NIESSDomainQuery)transport.send (request);
        }
        catch (NIUnauthorizedAccessException e)
        {
            // Access refusal becomes an exception rather than a result; the value 2 is passed
            // through as given and the caught exception is not attached as a cause.
            throw new NIUnauthorizedServerException (2);
        }
        catch (NICommunicationNotSupportedException e)
        {
            // A transport that cannot carry this command surfaces as the same unsupported
            // exception the stub methods throw, built here without a message.
            throw new NIUnsupportedException ();
        }
        catch (NIParameterInvalidServerException e)
        {
            // Parameter, copy-services and not-found failures become a returned result instead of
            // an exception, each with no list, false where the success path passes true, and its
            // own code; callers must inspect the result to tell these apart from success.
            return new NIConfigQueryResultImpl (null, false, 0xBE740003);
        }
        catch (NICopyServicesServerException e)
        {
            return new NIConfigQueryResultImpl (null, false, 0xBE740004);
        }
        catch (NIResourceNotFoundServerException e)
        {
            // Each caught kind maps to exactly one code, so a server exception type without its
            // own branch here propagates as thrown instead of becoming a result.
            return new NIConfigQueryResultImpl (null, false, 0xBE740005);
        }

        // Take the response to the command and construct a NI Result
        NIESSID[] ess = reply.getResults ();
        // The vector is created even when the reply holds nothing, so a successful call returns a
        // list, possibly empty, never null.
        Vector<NIESSID> results = new Vector<NIESSID> ();
        if (ess != null)
        {
            // Pre-sizing only avoids regrowth while copying; it has no effect on the contents.
            results.ensureCapacity (ess.length);
            // Copies in array order: a reply of three identifiers gives a vector of size 3 with
            // the first identifier at index 0, and duplicates are kept as sent.
            for (int i = 0; i < ess.length; i++)
            {
                results.add (ess[i]);
            }
        }

        // Return the found results
        return new NIConfigQueryResultImpl (results, true, 0);
    } // End of getAllESS ()

    /**
     * getCalendar and setCalendar never read or change a clock; setCalendar ignores the time
     * argument, and from here the stubs use a second message wording with the same behaviour.
     */
    public NICalendarResult getCalendar (NIESSID fru) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of getCalendar

    public NICalendarResult setCalendar (NIESSID fru, Calendar time) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of setCalendar

    public NIVersion getManagementLevel () throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of getManagementLevel

    public NIHarvestProgressResult getHarvestProgress (NIESSID fru) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of getHarvestProgress

    /**
     * The VPN methods take an HMC number but never check it, so any int, zero or negative
     * included, gets the same exception.
     */
    public NIVPNResult initiateRemoteSupportVPN (int HMCID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of initiateRemoteSupportVPN

    public NIVPNQueryResult queryRemoteSupportVPN (int HMCID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of queryRemoteSupportVPN

    public NIVPNResult terminateRemoteSupportVPN (int HMCID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of terminateRemoteSupportVPN

    /**
     * Declares only NIUnsupportedException, so callers need no handling for the server-side
     * exceptions the other methods list.
     */
    public InetAddress[] getHMCsAddress () throws NIUnsupportedException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of getHMCsAddress

    public NIStoragePlexUserNameResult getStoragePlexName() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
        throw new NIUnsupportedException ("Not supported by this version of ESS");
    } // End of getStoragePlexName

	/**
	 * The EKM server create, modify, delete and query methods below all use the same message and
	 * store nothing.
	 */
	@Override
	public NIConfigResult createEkmServer(NIEKMServer server)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of createEkmServer

	@Override
	public NIConfigResult modifyEkmServer(NIEKMServer server)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of modifyEkmServer

	@Override
	public NIConfigResult deleteEkmServer(NIEKMServerID server_id)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of deleteEkmServer

	@Override
	public NIConfigQueryResult getEkmServers()
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of getEkmServers
	
	@Override
	public NIConfigQueryResult getEkmServers(NIEKMServerID[] server_ids)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of getEkmServers with selective query
	
	@Override
	public NIHMCAccessQueryResult[] getHMCAccesses(int fru_id)
			throws NIServerException
	{
		// Declares only NIServerException yet throws NIUnsupportedException; Java's
		// checked-exception rules let this compile only if NIUnsupportedException is unchecked or
		// a subtype of NIServerException, and the same holds for the IPSec methods that follow.
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of getHMCAccesses

	@Override
	public NIHMCAccessResult modifyHMCAccess(int fru_id, NIHMCAccess hmc_access)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of modifyHMCAccess

	@Override
	public NIIPSecResult[] addIPSecCertificate(int fru_id, String certificate_name,
			String certificate_domain, String certificate_user, NIIPSecCreate[] key_construction_parameters)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of addIPSecCertificate

	@Override
	public NIIPSecResult[] removeIPSecCertificates(int fru_id, String[] certificate_filenames)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of removeIPSecCertificates

	@Override
	public NIIPSecCertQueryResult[] getIPSecCertificates(int fru_id)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of getIPSecCertificates

	@Override
	public NIIPSecResult[] createIPSecConnections(int fru_id, String filename,
			String connection_name, NIIPSecCreate[] connection_parameters)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of createIPSecConnections

	@Override
	public NIIPSecResult[] deleteIPSecConnections(int fru_id, String[] parameters)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of deleteIPSecConnections

	@Override
	public NIIPSecConnQueryResult[] getIPSecConnections(int fru_id)
			throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of getIPSecConnections

	@Override
	public NIIPSecResult[] activateIPSecConnections(int fru_id,
			NIIPSecConnection[] connection_ids) throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of activateIPSecConnections

	@Override
	public NIIPSecResult[] deactivateIPSecConnections(int fru_id,
			NIIPSecConnection[] connection_ids)	throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of deactivateIPSecConnections

	@Override
	public NIIPSecResult[] startIPSecDaemon(int fru_id) throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of startIPSecDaemon

	@Override
	public NIIPSecResult[] stopIPSecDaemon(int fru_id) throws NIServerException
	{
		throw new NIUnsupportedException ("Not supported by this version of ESS");
	}
	// End of stopIPSecDaemon

} // End of class NIDomainServiceImpl
