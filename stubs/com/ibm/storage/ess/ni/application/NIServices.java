// Stand-in for the storage management library's client connection class NIServices, which reaches the
// storage management server (not rebuilt here); it plays the server through the standin package.
package com.ibm.storage.ess.ni.application;

import com.ibm.storage.ess.ni.application.standin.StandInAsyncPPRCService;
import com.ibm.storage.ess.ni.application.standin.StandInConnection;
import com.ibm.storage.ess.ni.application.standin.StandInDomainService;
import com.ibm.storage.ess.ni.application.standin.StandInESSNIService;
import com.ibm.storage.ess.ni.application.standin.StandInEventService;
import com.ibm.storage.ess.ni.application.standin.StandInFlashCopyService;
import com.ibm.storage.ess.ni.application.standin.StandInHostConfigurationService;
import com.ibm.storage.ess.ni.application.standin.StandInLogicalConfigurationService;
import com.ibm.storage.ess.ni.application.standin.StandInPPRCService;
import com.ibm.storage.ess.ni.application.standin.StandInPhysicalConfigurationService;
import com.ibm.storage.ess.ni.application.standin.StandInSessionService;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;

/**
 * Stand-in for the client's connection to the storage management server (not rebuilt here). It
 * plays the server from the data file of the storage image at the primary server address (see
 * standin.StorageImage for the file, the folder setting sra.ds8k.data and the file format); the
 * services exist once connect has logged in, and answer while the connection is open.
 */
public class NIServices {

	private final NIServicesInfo servicesInfo;

	private final NIAuthenticationInfo authenticationInfo;

	private StandInConnection connection;

	public NIServices(NIServicesInfo servicesInfo, NIAuthenticationInfo authenticationInfo) {
		this.servicesInfo = servicesInfo;
		this.authenticationInfo = authenticationInfo;
	}

	/**
	 * Logs in to the storage image at the primary address.
	 *
	 * @return 0 once connected
	 * @throws com.ibm.storage.ess.ni.exception.NIUnavailableServerException when no storage
	 *             image is served at the address
	 * @throws com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException on a wrong user
	 *             or password
	 */
	public int connect(String clientName, String clientVersion) throws NIServerException {
		connection = StandInConnection.open(servicesInfo.getPrimary(), authenticationInfo.getUsername(),
				authenticationInfo.getPassword(), clientName, clientVersion);
		return 0;
	}

	public boolean checkConnection() {
		return connection != null && connection.isOpen();
	}

	public void disconnect() {
		if (connection != null)
			connection.close();
	}

	/**
	 * 3, the type of the connection to a storage management server.
	 */
	public int getConnectionType() {
		return 3;
	}

	public NIDomainService getDomainService() {
		return connection == null ? null : new StandInDomainService(connection);
	}

	public NIESSNIService getEssniService() {
		return connection == null ? null : new StandInESSNIService(connection);
	}

	public NIEventService getEventService() {
		return connection == null ? null : new StandInEventService(connection);
	}

	public NIPhysicalConfigurationService getPhysicalConfigurationService() {
		return connection == null ? null : new StandInPhysicalConfigurationService(connection);
	}

	public NILogicalConfigurationService getLogicalConfigurationService() {
		return connection == null ? null : new StandInLogicalConfigurationService(connection);
	}

	public NIHostConfigurationService getHostConfigurationService() {
		return connection == null ? null : new StandInHostConfigurationService(connection);
	}

	public NIPPRCService getPPRCService() {
		return connection == null ? null : new StandInPPRCService(connection);
	}

	public NIAsyncPPRCService getAsyncPPRCService() {
		return connection == null ? null : new StandInAsyncPPRCService(connection);
	}

	public NIFlashCopyService getFlashCopyService() {
		return connection == null ? null : new StandInFlashCopyService(connection);
	}

	public NISessionService getSessionService() {
		return connection == null ? null : new StandInSessionService(connection);
	}
}
