package com.ibm.storage.ess.ni.command.query;

import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.io.Serializable;

/**
 * Query for the ids of all storage images of the domain; the server answers it with the ids.
 */
public class NIESSDomainQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the server sets the results.
	 */
	private NIESSID[] results;

	public NIESSID[] getResults() {
		return results;
	}

	public void setResults(NIESSID[] results) {
		this.results = results;
	}
}
