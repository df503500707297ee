package com.ibm.storage.ess.ni.application.resource;

/**
 * An IPsec connection of a management console.
 */
public interface NIIPSecConnection extends NIResource {

	public int getState();

	public String getConnectionName();

	/**
	 * Number of the management console the connection belongs to.
	 */
	public int getHMC();

}
