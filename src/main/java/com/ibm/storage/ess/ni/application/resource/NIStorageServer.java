package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage server of a storage image.
 */
public interface NIStorageServer extends NIResource {

	public NIVersion getLICVersion();
}
