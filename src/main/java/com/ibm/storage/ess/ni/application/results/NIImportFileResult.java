package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a file import to a management console.
 */
public interface NIImportFileResult extends NIResult {

	/**
	 * Key and port the console reports back for the imported file.
	 */
	public String getKey();

	public int getPort();
}
