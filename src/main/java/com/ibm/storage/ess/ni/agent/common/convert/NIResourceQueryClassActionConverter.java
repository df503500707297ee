package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McClassActionRsp;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Turns the answers of an action run on a resource class into a library result.
 */
public interface NIResourceQueryClassActionConverter extends NIResourceConverter {

	/**
	 * @param essID the storage image the identifiers of the result belong to
	 */
	public NIResult convertQueryClassAction(String action, McClassActionRsp[] responses, NIESSID essID) throws NIServerException;
}
