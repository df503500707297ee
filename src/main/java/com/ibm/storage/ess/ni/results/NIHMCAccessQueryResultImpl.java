/*
 * Carries the outcome of an HMC access query: the success flag and error code go to the
 * NIResultImpl superclass, while the optional NIHMCAccess resource is kept here, returned by
 * getHMCAccess and appended by toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;

public class NIHMCAccessQueryResultImpl extends NIResultImpl implements NIHMCAccessQueryResult {



	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	
	
	private NIHMCAccess niHMCAccess = null;
	

	/**
	 * standard constructor
	 * 
	 * @param wasSuccessful
	 *            boolean
	 * @param errorCode
	 *            int
	 */
	public NIHMCAccessQueryResultImpl(boolean wasSuccessful, int errorCode,
			NIHMCAccess niHMCAccess) {
		super(wasSuccessful, errorCode);
		this.niHMCAccess = niHMCAccess;
	}

	/**
	 * Delegates with a null resource, so getHMCAccess returns null and toString ends with
	 * "Resource: null".
	 */
	public NIHMCAccessQueryResultImpl(boolean wasSuccessful, int errorCode) {
		this(wasSuccessful, errorCode, null);
	}

	

	public NIHMCAccess getHMCAccess() {
		return niHMCAccess;
	}

	public String toString() {
		return super.toString() + "; Resource: " + niHMCAccess;
	}

}
