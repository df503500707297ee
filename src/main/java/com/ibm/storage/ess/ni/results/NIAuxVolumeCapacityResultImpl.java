package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * The capacity an auxiliary volume of a type needs to give a requested size.
 */
public class NIAuxVolumeCapacityResultImpl extends NIResultImpl implements NIAuxVolumeCapacityResult {

	private static final long serialVersionUID = 1L;

	private final NIAuxVolumeType type;

	private final long totalCapacity;

	private final long virtualPoolCapacity;

	private final long requestedCapacity;

	private final long requestedVirtualCapacity;

	/**
	 * @param totalCapacity the capacity with the metadata, -1 when not known
	 * @param virtualPoolCapacity the virtual capacity a virtual rank volume gives, -1 for others
	 */
	public NIAuxVolumeCapacityResultImpl(boolean successful, long code, NIAuxVolumeType type, long totalCapacity,
			long virtualPoolCapacity, long requestedCapacity, long requestedVirtualCapacity) {
		super(successful, code);
		this.type = type;
		this.totalCapacity = totalCapacity;
		this.virtualPoolCapacity = virtualPoolCapacity;
		this.requestedCapacity = requestedCapacity;
		this.requestedVirtualCapacity = requestedVirtualCapacity;
	}

	public String toString() {
		return "NIAuxVolumeCapacityResult: [type = " + type + ", totalCapacity = " + totalCapacity + ", virtualPoolCapacity = "
				+ virtualPoolCapacity + ", requested = " + requestedCapacity + "/" + requestedVirtualCapacity + ", code = " + getCode() + "]";
	}
}
