package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * Builds the result of an outstanding request from the responses that come back for it. The
 * outstanding request table hands each response to the builder and settles the request's escrow
 * with the results once the builder reports them complete.
 */
public interface NIResultsBuilder {

	/**
	 * Adds the response(s) in the given data, positioned at its first response.
	 */
	public void buildResults(NIResponseData data);

	/**
	 * The escrow is settled with this once resultsComplete returns true.
	 */
	public Object getResults();

	/**
	 * While false, the table does not settle the escrow.
	 */
	public boolean resultsComplete();
}
