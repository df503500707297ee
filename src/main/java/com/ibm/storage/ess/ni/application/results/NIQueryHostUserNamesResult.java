package com.ibm.storage.ess.ni.application.results;

/**
 * The names of the hosts the SCSI host ports of a storage image belong to.
 */
public interface NIQueryHostUserNamesResult extends NIResult {

	/**
	 * Host names as users gave them, drawn from the image's SCSI host ports.
	 */
	public String[] getHostUserNames();
}
