/*
 * Holds the ranks one volume uses and the extent count on each, as two parallel arrays next to the
 * base class's success flag and code. This class adds no getters, so toString is where they show.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.Arrays;

/**
 * The ranks a volume has extents on and how many on each.
 */
public class NIQueryRankExtentsResultImpl extends NIResultImpl implements NIQueryRankExtentsResult {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID volume;

	private final NIRankID[] ranks;

	private final int[] extents;

	public NIQueryRankExtentsResultImpl(NIVolumeID volume, NIRankID[] ranks, int[] extents, boolean successful, long code) {
		super(successful, code);
		this.volume = volume;
		this.ranks = ranks;
		this.extents = extents;
	}

	/**
	 * Unlike the similar results, this text carries the code but not the success flag, so a failed
	 * query shows only through the code.
	 */
	public String toString() {
		return "NIQueryRankExtentsResult: [volume = " + volume + ", ranks = " + Arrays.toString(ranks) + ", extents = " + Arrays.toString(extents) + ", code = " + getCode() + "]";
	}
}
