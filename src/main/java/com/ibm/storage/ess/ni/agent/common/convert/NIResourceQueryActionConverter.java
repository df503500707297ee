package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

/**
 * Turns the answers of an action run on one resource into a library result.
 */
public interface NIResourceQueryActionConverter extends NIResourceConverter {

	/**
	 * @param essID the storage image the identifiers of the result belong to
	 */
	public NIResult convertQueryAction(String action, McActionRsp[] responses, NIESSID essID) throws NIServerException;
}
