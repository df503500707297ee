package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A resource of the storage management server.
 */
public interface NIResource {

	/**
	 * Id of the resource, the one member every subinterface of NIResource shares.
	 */
	public NIResourceID getID();
}
