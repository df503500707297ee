package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The IPsec certificates of one management console.
 */
public interface NIIPSecCertQueryResult extends NIResult {

	public int getSize();

	/**
	 * Raw list, expected to hold NIIPSecCertificate objects; getSize gives their count.
	 */
	public List getIPSecCertificates();
}
