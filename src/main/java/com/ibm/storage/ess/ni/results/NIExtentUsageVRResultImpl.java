/*
 * Records the extent totals and free counts of a virtual rank separately for cluster 0 and cluster
 * 1, with its pool and extent type. All fields are final and fixed by the constructor, and
 * toString is the only method that reads them.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * How the extents of a virtual rank are used, per cluster.
 */
public class NIExtentUsageVRResultImpl extends NIResultImpl implements NIExtentUsageVRResult {

	private static final long serialVersionUID = 1L;

	private final int totalExtentsCluster0;
	private final int totalExtentsCluster1;
	private final int freeExtentsCluster0;
	private final int freeExtentsCluster1;
	private final NIExtentPoolID extentPool;
	private final NIVirtualRankID virtualRank;
	private final NIExtentType extentType;

	public NIExtentUsageVRResultImpl(boolean successful, long code, int totalExtentsCluster0, int totalExtentsCluster1,
			int freeExtentsCluster0, int freeExtentsCluster1, NIExtentPoolID extentPool, NIVirtualRankID virtualRank,
			NIExtentType extentType) {
		super(successful, code);
		this.totalExtentsCluster0 = totalExtentsCluster0;
		this.totalExtentsCluster1 = totalExtentsCluster1;
		this.freeExtentsCluster0 = freeExtentsCluster0;
		this.freeExtentsCluster1 = freeExtentsCluster1;
		this.extentPool = extentPool;
		this.virtualRank = virtualRank;
		this.extentType = extentType;
	}

	public String toString() {
		// Each cluster is printed as total/free, so a cluster with 100 extents of which 40 are
		// free reads 100/40. The constructor takes both totals before both free counts, and
		// swapped int arguments still compile.
		return "NIExtentUsageVRResult: [virtualRank = " + virtualRank + ", extentPool = " + extentPool + ", extentType = "
				+ extentType + ", extents total/free cluster 0 = " + totalExtentsCluster0 + "/" + freeExtentsCluster0
				+ ", cluster 1 = " + totalExtentsCluster1 + "/" + freeExtentsCluster1 + ", code = " + getCode() + "]";
	}
}
