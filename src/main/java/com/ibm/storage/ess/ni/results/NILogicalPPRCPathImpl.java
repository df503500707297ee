package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import java.io.Serializable;

/**
 * A PPRC path from a source LSS to a target LSS over one or more port pairs.
 */
public class NILogicalPPRCPathImpl implements NILogicalPPRCPath, Serializable {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final NIResourceIDPair resourcePair;

	private final NILogicalPPRCPathData[] pathData;

	private final int state;

	private final long targetWWNN;

	/**
	 * @param resourcePair the source and the target LSS ids
	 * @param state 1 for an established path
	 * @param targetWWNN the world wide node name of the target storage image
	 */
	public NILogicalPPRCPathImpl(NIResourceIDPair resourcePair, NILogicalPPRCPathData[] pathData, int state,
			long targetWWNN) {
		this.resourcePair = resourcePair;
		// The array is kept as passed, so later changes by the caller show through
		// getPPRCPathData.
		this.pathData = pathData;
		this.state = state;
		this.targetWWNN = targetWWNN;
	}

	public NIResourceIDPair getResourcePair() {
		return resourcePair;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this path.
	 */
	public NILogicalPPRCPathData[] getPPRCPathData() {
		return pathData;
	}

	public int getState() {
		return state;
	}

	/**
	 * The node name is a raw long, and no formatting is applied here.
	 */
	public long getTargetWWNN() {
		return targetWWNN;
	}
}
