/*
 * Forwards space-efficient storage requests for extent pools to the logical configuration service,
 * which it fetches from the held services object on every call. Listing, creating, modifying and
 * deleting each pass their arguments as given and return the service's answer. Any server,
 * availability, support or authorization exception from the service propagates to the caller.
 */
package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import java.util.List;

/**
 * Space-efficient storage of extent pools, through the logical configuration service.
 */
public class NISefcStorageAdvisor {

	/**
	 * Set once at construction; no service reference is cached, so each call uses whatever logical
	 * configuration service it supplies at that moment.
	 */
	private final NIServices services;

	public NISefcStorageAdvisor(NIServices services) {
		this.services = services;
	}

	/**
	 * @param followCS whether to also report storage reached through copy services
	 * @return the {@link NISefcStorage} of the given pools that have one
	 */
	public List<NISefcStorage> getSefcStorage(NIExtentPoolID[] extentPools, boolean followCS) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The service answers with a result wrapper; only its resource list reaches the caller.
		return services.getLogicalConfigurationService().getSefcStorage(extentPools, followCS).getResourceList();
	}

	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] storage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return services.getLogicalConfigurationService().createSefcStorage(storage);
	}

	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] storage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return services.getLogicalConfigurationService().modifySefcStorage(storage);
	}

	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Deletion is keyed by extent pool IDs, the same keys listing uses, rather than by storage
		// objects as create and modify are.
		return services.getLogicalConfigurationService().deleteSefcStorage(extentPools);
	}
}
