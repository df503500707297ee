/*
 * Holds the server's answer for an auxiliary volume's capacity: its type, the total and virtual
 * pool capacity it gives, and the sizes asked for, all in final fields set by the constructor. The
 * class exposes these values only through toString, which appends the base result's code, so all
 * five can be read from one line.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * The capacity an auxiliary volume of a type takes, and the virtual pool it gives, for the
 * requested sizes.
 */
public class NIAuxVolumeCapacityResultImpl extends NIResultImpl implements NIAuxVolumeCapacityResult {

	private static final long serialVersionUID = 1L;

	private final NIAuxVolumeType type;
	private final long totalCapacity;
	private final long virtualPoolCapacity;
	private final long requestedCapacity;
	private final long requestedVirtualPoolCapacity;

	public NIAuxVolumeCapacityResultImpl(boolean successful, long code, NIAuxVolumeType type, long totalCapacity,
			long virtualPoolCapacity, long requestedCapacity, long requestedVirtualPoolCapacity) {
		// Hands the success flag and code to the base result, which toString reads back through
		// getCode.
		super(successful, code);
		this.type = type;
		this.totalCapacity = totalCapacity;
		this.virtualPoolCapacity = virtualPoolCapacity;
		this.requestedCapacity = requestedCapacity;
		this.requestedVirtualPoolCapacity = requestedVirtualPoolCapacity;
	}

	public String toString() {
		return "NIAuxVolumeCapacityResult: [type = " + type + ", totalCapacity = " + totalCapacity
				+ ", virtualPoolCapacity = " + virtualPoolCapacity + ", requestedCapacity = " + requestedCapacity
				+ ", requestedVirtualPoolCapacity = " + requestedVirtualPoolCapacity + ", code = " + getCode() + "]";
	}
}
