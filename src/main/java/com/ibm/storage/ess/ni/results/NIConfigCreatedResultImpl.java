package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Outcome of a creation; the resource id is the one the server gave the new resource.
 */
public class NIConfigCreatedResultImpl extends NIConfigResultImpl implements NIConfigCreatedResult {

	private static final long serialVersionUID = 1L;

	/**
	 * The resource id is the one the server gave the new resource, not one the caller chose.
	 */
	public NIConfigCreatedResultImpl(NIResourceID resourceID, boolean successful, long code) {
		super(resourceID, successful, code);
	}
}
