package com.ibm.storage.ess.ni.application.resource;

/**
 * A user account of the storage management server.
 */
public interface NIUserAccount extends NIResource {

	public String getName();

	public String getPassword();

	/**
	 * An account may belong to several user groups, hence the array.
	 */
	public String[] getUserGroups();

	public String getResourceScope();

	public int getDaysToExpire();
}
