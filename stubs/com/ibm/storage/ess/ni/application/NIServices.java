package com.ibm.storage.ess.ni.application;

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
 * Stand-in for the client's connection to the storage management server (not rebuilt here).
 */
public class NIServices {

	public NIServices(NIServicesInfo servicesInfo, NIAuthenticationInfo authenticationInfo) {
	}

	public int connect(String clientName, String clientVersion) throws NIServerException {
		return 0;
	}

	public boolean checkConnection() {
		return false;
	}

	public void disconnect() {
	}

	public int getConnectionType() {
		return 3;
	}

	public NIDomainService getDomainService() {
		return null;
	}

	public NIESSNIService getEssniService() {
		return null;
	}

	public NIEventService getEventService() {
		return null;
	}

	public NIPhysicalConfigurationService getPhysicalConfigurationService() {
		return null;
	}

	public NILogicalConfigurationService getLogicalConfigurationService() {
		return null;
	}

	public NIHostConfigurationService getHostConfigurationService() {
		return null;
	}

	public NIPPRCService getPPRCService() {
		return null;
	}

	public NIAsyncPPRCService getAsyncPPRCService() {
		return null;
	}

	public NIFlashCopyService getFlashCopyService() {
		return null;
	}

	public NISessionService getSessionService() {
		return null;
	}
}
