package com.ibm.storage.ess.ni.application.resource;

/**
 * An IPsec certificate of a management console.
 */
public interface NIIPSecCertificate extends NIResource {

	public String getCertificateName();

	/**
	 * Number of the management console the certificate belongs to.
	 */
	public int getHMC();
}
