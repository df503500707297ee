package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage server of a storage image.
 */
public interface NIStorageServer extends NIResource {

	/**
	 * Code level of the server; NIVersion holds its parts most significant first.
	 */
	public NIVersion getLICVersion();

	/** The address the console reaches the server's partition at. */
	public String getLocationCode();

	/** The name of the server's partition. */
	public String getLparName();
}
