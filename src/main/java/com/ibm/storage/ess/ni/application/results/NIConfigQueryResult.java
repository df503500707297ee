package com.ibm.storage.ess.ni.application.results;

import java.util.List;

/**
 * Resources, or resource ids, answering a configuration query.
 */
public interface NIConfigQueryResult extends NIResult {

	/**
	 * Raw list holding resources or their ids, depending on the query.
	 */
	public List getResourceList();

	/**
	 * The ids of the listed resources.
	 */
	public List getResourceIDs();
}
