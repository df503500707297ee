/*
 * Groups two styles of call. Storage image and key server calls declare the four checked
 * exceptions and return NIConfigQueryResult or NIConfigResult. Console calls are keyed by an int
 * fru_id, declare only NIServerException and return arrays. Key servers are created and modified
 * from a whole NIEKMServer but deleted and looked up by NIEKMServerID. IPsec certificates are
 * added by name, domain and user and removed by file name, while connections are created from a
 * file and a name, deleted by string parameters, and activated or deactivated by
 * NIIPSecConnection.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;

/**
 * Storage images of the domain, their key servers and the consoles' access and IPsec settings.
 */
public interface NIDomainService {

	/**
	 * getAllESS and getESSs have identical signatures; nothing declared here tells their results
	 * apart.
	 */
	public NIConfigQueryResult getAllESS() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getESSs() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult createEkmServer(NIEKMServer server) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult modifyEkmServer(NIEKMServer server) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult deleteEkmServer(NIEKMServerID server_id) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Overloaded: this form takes no selection, and the next takes the key server ids to query.
	 */
	public NIConfigQueryResult getEkmServers() throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getEkmServers(NIEKMServerID[] server_ids) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * From here on, calls identify a console component by its int fru_id and declare only
	 * NIServerException. Unavailable, unsupported or unauthorized cases therefore cannot surface
	 * as their own checked types here.
	 */
	public NIHMCAccessQueryResult[] getHMCAccesses(int fru_id) throws NIServerException;

	public NIHMCAccessResult modifyHMCAccess(int fru_id, NIHMCAccess hmc_access) throws NIServerException;

	/**
	 * Key construction parameters arrive as NIIPSecCreate options, the same type
	 * createIPSecConnections uses for its connection parameters.
	 */
	public NIIPSecResult[] addIPSecCertificate(int fru_id, String certificate_name, String certificate_domain, String certificate_user, NIIPSecCreate[] key_construction_parameters) throws NIServerException;

	/**
	 * Certificates are removed by file name, not by the name, domain and user they were added
	 * with.
	 */
	public NIIPSecResult[] removeIPSecCertificates(int fru_id, String[] certificate_filenames) throws NIServerException;

	public NIIPSecCertQueryResult[] getIPSecCertificates(int fru_id) throws NIServerException;

	public NIIPSecResult[] createIPSecConnections(int fru_id, String filename, String connection_name, NIIPSecCreate[] connection_parameters) throws NIServerException;

	public NIIPSecResult[] deleteIPSecConnections(int fru_id, String[] parameters) throws NIServerException;

	public NIIPSecConnQueryResult[] getIPSecConnections(int fru_id) throws NIServerException;

	/**
	 * Activation and deactivation take NIIPSecConnection objects, while deleteIPSecConnections
	 * takes plain strings.
	 */
	public NIIPSecResult[] activateIPSecConnections(int fru_id, NIIPSecConnection[] connection_ids) throws NIServerException;

	public NIIPSecResult[] deactivateIPSecConnections(int fru_id, NIIPSecConnection[] connection_ids) throws NIServerException;

	/**
	 * Daemon start and stop take only the fru_id and, like the other console calls, return an
	 * array of NIIPSecResult.
	 */
	public NIIPSecResult[] startIPSecDaemon(int fru_id) throws NIServerException;

	public NIIPSecResult[] stopIPSecDaemon(int fru_id) throws NIServerException;
}
