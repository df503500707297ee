package com.ibm.storage.ess.ni.application.results;

/**
 * Out-of-sync track counts, one per pair asked for.
 */
public interface NIQueryOutOfSyncResult extends NIResult {

	/**
	 * Track counts as longs, one for each pair in the request.
	 */
	public long[] getNumOutOfSyncTracks();
}
