/*
 * Carries only a Global Mirror session request's success flag and code, passing both unchanged to
 * the base result.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;

/**
 * Outcome of a Global Mirror session request.
 */
public class NIAsyncPPRCResultImpl extends NIResultImpl implements NIAsyncPPRCResult {

	private static final long serialVersionUID = 1L;

	public NIAsyncPPRCResultImpl(boolean successful, long code) {
		super(successful, code);
	}
}
