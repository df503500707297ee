/*
 * Holds the virtual capacity figures of the space-efficient storage of one extent pool, fixed at
 * construction. Five of the seven capacities have getters. The pool and the capacities configured
 * for ESE and TSE volumes can be seen only through toString or serialization.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import java.io.Serializable;

/**
 * The virtual capacity of the space-efficient storage of an extent pool and what uses it.
 */
public class NIVirtualExtentDescriptor implements Serializable {

	/**
	 * Fixed serialization version: if it changes, reading back instances written with the old
	 * value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPool;

	private final long totalVirtualCap;

	private final long eseVolsVirCapConfigured;

	private final long tseVolsVirCapConfigured;

	private final long virCapInPreparationPhase;

	private final long allocatedVirtualCap;

	private final long reservedVirtualCap;

	private final long availableVirtualCap;

	/**
	 * Stores each argument as given, with no check and no derivation. The seven capacities are all
	 * long, so their order must match the parameter list exactly.
	 */
	public NIVirtualExtentDescriptor(NIExtentPoolID extentPool, long totalVirtualCap, long eseVolsVirCapConfigured, long tseVolsVirCapConfigured, long virCapInPreparationPhase, long allocatedVirtualCap, long reservedVirtualCap, long availableVirtualCap) {
		this.extentPool = extentPool;
		this.totalVirtualCap = totalVirtualCap;
		this.eseVolsVirCapConfigured = eseVolsVirCapConfigured;
		this.tseVolsVirCapConfigured = tseVolsVirCapConfigured;
		this.virCapInPreparationPhase = virCapInPreparationPhase;
		this.allocatedVirtualCap = allocatedVirtualCap;
		this.reservedVirtualCap = reservedVirtualCap;
		this.availableVirtualCap = availableVirtualCap;
	}

	public long getTotalVirtualCapOfExtentPool() {
		return totalVirtualCap;
	}

	/**
	 * Returns the allocatedVirtualCap field; the getter names do not follow the field names.
	 */
	public long getCapAllocatedVirExts() {
		return allocatedVirtualCap;
	}

	public long getCapVirExtsInPreparationPhase() {
		return virCapInPreparationPhase;
	}

	/**
	 * Returns the reserved capacity exactly as passed to the constructor, with no conversion.
	 */
	public long getVirtualExtentsReserved() {
		return reservedVirtualCap;
	}

	/**
	 * Returns the value passed in; it is not recomputed from the total, allocated or reserved
	 * capacity.
	 */
	public long getAvailableVirtualCap() {
		return availableVirtualCap;
	}

	public String toString() {
		return "NIVirtualExtentDescriptor: [extentPool = " + extentPool + ", totalVirtualCap = " + totalVirtualCap + ", eseVolsVirCapConfigured = " + eseVolsVirCapConfigured + ", tseVolsVirCapConfigured = " + tseVolsVirCapConfigured + ", virCapInPreparationPhase = " + virCapInPreparationPhase + ", allocatedVirtualCap = " + allocatedVirtualCap + ", reservedVirtualCap = " + reservedVirtualCap + ", availableVirtualCap = " + availableVirtualCap + "]";
	}
}
