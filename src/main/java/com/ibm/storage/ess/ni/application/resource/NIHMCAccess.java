package com.ibm.storage.ess.ni.application.resource;

/**
 * The access states of one management console: command line, modem and web user interface.
 */
public interface NIHMCAccess extends NIResource {

	/**
	 * Number of the management console whose access states these are.
	 */
	public int getHMC();
}
