package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryHostUserNamesResult;

/**
 * The names of the hosts of a storage image's SCSI host ports.
 */
public class NIQueryHostUserNamesResultImpl extends NIResultImpl implements NIQueryHostUserNamesResult {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final String[] hostUserNames;

	public NIQueryHostUserNamesResultImpl(String[] hostUserNames, boolean successful, long code) {
		super(successful, code);
		this.hostUserNames = hostUserNames;
	}

	/**
	 * Returns the stored array itself, and it is not copied.
	 */
	public String[] getHostUserNames() {
		return hostUserNames;
	}
}
