package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;

/**
 * One batch of host port logins, of known or of unknown host ports.
 */
public class NIQueryWWPNResultImpl extends NIResultImpl implements NIQueryKnownWWPNResult, NIQueryUnknownWWPNResult {

	private static final long serialVersionUID = 1L;

	private final NILoginDescriptor[] loginDescriptors;

	private final boolean noMoreEntries;

	/**
	 * @param noMoreEntries whether the batch holds the last of the logins
	 */
	public NIQueryWWPNResultImpl(NILoginDescriptor[] loginDescriptors, boolean noMoreEntries, boolean successful,
			long code) {
		super(successful, code);
		this.loginDescriptors = loginDescriptors;
		this.noMoreEntries = noMoreEntries;
	}

	/**
	 * The stored array itself is returned, not a copy.
	 */
	public NILoginDescriptor[] getLoginDescriptors() {
		return loginDescriptors;
	}

	public int getCount() {
		return loginDescriptors.length;
	}

	/**
	 * Callers fetch further batches until this returns true.
	 */
	public boolean noMoreEnteries() {
		return noMoreEntries;
	}
}
