package com.ibm.storage.ess.ni.application.resource;

/**
 * A user account of the storage management server.
 */
public interface NIUserAccount extends NIResource {

	public java.util.Date getLastAuthenticatedDate();

	public String getName();

	public String getPassword();

	public byte[] getHashedPassword();

	public int getNumFailedLogins();

	public java.util.Date getPasswordChangedDate();

	public String[] getUserGroups();

	public boolean isAccountLocked();

	public boolean isNewAccount();

	public boolean isPasswordExpired();

	public String getResourceScope();

	public int getDaysToExpire();
}
