package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Turns the attributes of one resource of a resource-manager class into a library resource and
 * picks a resource of that class by its identifier.
 */
public interface NIResourceConverter {

	/**
	 * Called once for every row a query returns. An exception here ends the whole query.
	 */
	public NIResource toResource(McAttribute[] attributes) throws NIServerException;

	/**
	 * @return the select string that picks the resource with this identifier
	 */
	public String toSelectString(NIResourceID id) throws NIServerException;
}
