package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Builds the attributes that create a resource and reads the identifier of the created one.
 */
public interface NIResourceCreationConverter extends NIResourceConverter {

	/**
	 * The attributes sent with the create request of the class.
	 */
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException;

	/**
	 * Reads the attributes the resource manager returned for the created resource.
	 */
	public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException;
}
