package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage image.
 */
public interface NIESS extends NIResource {

	/**
	 * Model of the storage image, as a plain string.
	 */
	public String getModel();
}
