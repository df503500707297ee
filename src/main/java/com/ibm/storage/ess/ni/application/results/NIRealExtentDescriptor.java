/*
 * Holds the real capacity figures of one extent pool, fixed at construction from nine constructor
 * arguments. The class has no getters, so apart from serialization, toString, which prints every
 * field by name, is the only way these values leave an instance.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import java.io.Serializable;

/**
 * The real capacity of an extent pool and what uses it.
 */
public class NIRealExtentDescriptor implements Serializable {

	/**
	 * Fixed serialization version: if it changes, reading back instances written with the old
	 * value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPool;

	private final long sizeOfExtentPool;

	private final long stdVolsCapConfigured;

	private final long realCapConsumedForESE;

	private final long sizeOfRepository;

	private final long realCapConsumedForVR;

	private final long realCapInPreparationPhase;

	private final long allocatedRealCapForSrcDer;

	private final long allocatedRealCapForTgtDer;

	/**
	 * Stores each argument exactly as given, with no range, sign or null check. The eight
	 * capacities are all long and follow the field order, so passing two of them swapped compiles
	 * without any error.
	 */
	public NIRealExtentDescriptor(NIExtentPoolID extentPool, long sizeOfExtentPool, long stdVolsCapConfigured, long realCapConsumedForESE, long sizeOfRepository, long realCapConsumedForVR, long realCapInPreparationPhase, long allocatedRealCapForSrcDer, long allocatedRealCapForTgtDer) {
		this.extentPool = extentPool;
		this.sizeOfExtentPool = sizeOfExtentPool;
		this.stdVolsCapConfigured = stdVolsCapConfigured;
		this.realCapConsumedForESE = realCapConsumedForESE;
		this.sizeOfRepository = sizeOfRepository;
		this.realCapConsumedForVR = realCapConsumedForVR;
		this.realCapInPreparationPhase = realCapInPreparationPhase;
		this.allocatedRealCapForSrcDer = allocatedRealCapForSrcDer;
		this.allocatedRealCapForTgtDer = allocatedRealCapForTgtDer;
	}

	public String toString() {
		// A null extentPool prints as "null" rather than failing.
		return "NIRealExtentDescriptor: [extentPool = " + extentPool + ", sizeOfExtentPool = " + sizeOfExtentPool + ", stdVolsCapConfigured = " + stdVolsCapConfigured + ", realCapConsumedForESE = " + realCapConsumedForESE + ", sizeOfRepository = " + sizeOfRepository + ", realCapConsumedForVR = " + realCapConsumedForVR + ", realCapInPreparationPhase = " + realCapInPreparationPhase + ", allocatedRealCapForSrcDer = " + allocatedRealCapForSrcDer + ", allocatedRealCapForTgtDer = " + allocatedRealCapForTgtDer + "]";
	}
}
