package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Outcome of one resource of a request that changes several at once, or of the whole request.
 */
public class NIConfigBatchResultImpl extends NIConfigResultImpl {

	private static final long serialVersionUID = 1L;

	private final boolean reTry;

	/**
	 * @param reTry whether the request as a whole was refused, so that its resources are to be
	 *            changed one at a time
	 */
	public NIConfigBatchResultImpl(NIResourceID resourceID, boolean successful, long code, boolean reTry) {
		// The resource id may name one resource or stand for the whole request.
		super(resourceID, successful, code);
		this.reTry = reTry;
	}

	/**
	 * When true, the resources are to be changed one at a time.
	 */
	public boolean needsReTry() {
		return reTry;
	}
}
