package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * Builds the attributes a modify sends for a changed resource.
 */
public interface NIResourceModificationConverter extends NIResourceConverter {

	/**
	 * The attributes sent to the resource the identifier's select string picks.
	 */
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException;
}
