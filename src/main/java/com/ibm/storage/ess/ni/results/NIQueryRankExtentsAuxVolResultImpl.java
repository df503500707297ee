/*
 * Pairs an auxiliary volume's identifier with two parallel arrays, where extents[i] is the count
 * of extents on ranks[i]. Only the identifier has a getter here, and toString prints the whole
 * result.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;

/**
 * The ranks an auxiliary volume has extents on and how many on each; the resource is the auxiliary volume.
 */
public class NIQueryRankExtentsAuxVolResultImpl extends NIResultImpl implements NIQueryRankExtentsAuxVolResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceID resourceID;

	private final NIRankID[] ranks;

	private final int[] extents;

	public NIQueryRankExtentsAuxVolResultImpl(NIResourceID resourceID, boolean successful, long code, NIRankID[] ranks, int[] extents) {
		super(successful, code);
		this.resourceID = resourceID;
		this.ranks = ranks;
		this.extents = extents;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	/**
	 * Both arrays print through Arrays.toString, so counts of 3 and 5 read extents = [3, 5], and a
	 * null array prints as null.
	 */
	public String toString() {
		return "NIQueryRankExtentsAuxVolResult: [resource = " + resourceID + ", ranks = " + Arrays.toString(ranks) + ", extents = " + Arrays.toString(extents) + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
