package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a file export from a management console.
 */
public interface NIExportFileResult extends NIResult {

	/**
	 * Name of the exported file, relative rather than a full path.
	 */
	public String getRelativeFileName();
}
