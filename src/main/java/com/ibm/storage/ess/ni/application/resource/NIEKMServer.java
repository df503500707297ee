package com.ibm.storage.ess.ni.application.resource;

/**
 * An encryption key manager server the storage system reaches.
 */
public interface NIEKMServer extends NIResource {

	/**
	 * Address and port together give where the storage system reaches this key server.
	 */
	public String getIP();

	public int getPort();
}
