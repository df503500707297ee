/*
 * Reports a session membership request through the base class's success flag and completion code
 * alone, with no fields of its own.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISessionResult;

/**
 * Outcome of a session membership request.
 */
public class NISessionResultImpl extends NIResultImpl implements NISessionResult {

	private static final long serialVersionUID = 1L;

	public NISessionResultImpl(boolean successful, long code) {
		super(successful, code);
	}
}
