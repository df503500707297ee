package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;

/**
 * Outcome of a query of a management console's access states.
 */
public interface NIHMCAccessQueryResult extends NIResult {

	public NIHMCAccess getHMCAccess();
}
