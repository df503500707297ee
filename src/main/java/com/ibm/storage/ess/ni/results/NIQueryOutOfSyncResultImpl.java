/*
 * Carries one out-of-sync track count for each copy pair asked about, next to the success flag and
 * completion code kept by the base class.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;

/**
 * Out-of-sync track counts, one per pair asked for.
 */
public class NIQueryOutOfSyncResultImpl extends NIResultImpl implements NIQueryOutOfSyncResult {

	private static final long serialVersionUID = 1L;

	/**
	 * The array is stored and returned as given, not copied.
	 */
	private final long[] numOutOfSyncTracks;

	public NIQueryOutOfSyncResultImpl(long[] numOutOfSyncTracks, boolean successful, long code) {
		super(successful, code);
		this.numOutOfSyncTracks = numOutOfSyncTracks;
	}

	public long[] getNumOutOfSyncTracks() {
		return numOutOfSyncTracks;
	}
}
