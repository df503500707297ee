package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * The IPsec connections of one management console.
 */
public interface NIIPSecConnQueryResult extends NIResult {

	public int getSize();

	/**
	 * Raw list, expected to hold NIIPSecConnection objects; getSize gives their count.
	 */
	public List getIPSecConnections();
}
