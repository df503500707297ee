/*
 * Declares host port calls for storage images, all with the four checked server exceptions. Ports
 * are listed per NIESSID or by an array of port ids, created and modified from a whole
 * NISCSIHostPort, and deleted by NISCSIHostPortID. The WWPN and host user name queries also take
 * an NIESSID and return their own result types.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryHostUserNamesResult;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;

/**
 * Host ports of the storage images.
 */
public interface NIHostConfigurationService {

	public NIConfigQueryResult getSCSIHostPorts(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The second getSCSIHostPorts overload selects ports by explicit ids instead of by storage
	 * image.
	 */
	public NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] ports) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Create returns an NIConfigCreatedResult, while modify and delete return a plain
	 * NIConfigResult.
	 */
	public NIConfigCreatedResult createHostPort(NISCSIHostPort port) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult modifyHostPort(NISCSIHostPort port) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult deleteHostPort(NISCSIHostPortID port) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Both WWPN queries take the same startSequence and count after the storage image. No range
	 * for these ints is enforced by this declaration.
	 */
	public NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID ess, int startSequence, int count) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID ess, int startSequence, int count) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The host user name query takes only the storage image, with no start or count.
	 */
	public NIQueryHostUserNamesResult queryHostUserNames(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
