/*
 * Models a volume either to be created or as the server reports it in an event. The first
 * constructor sets the creation attributes and starts the requested capacity equal to the
 * capacity; the event constructor derives the block count from a byte count and adds alias, base
 * volume and group fields. Every setter except setID records its own name through addChangedMethod
 * before storing the value. isAttriEquals tells whether volumes can share one creation request,
 * and the access, data, configuration, error and machine type getters return fixed constants.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDMap;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * A volume: its id, name, extent pool, types and capacity in 512-byte blocks.
 */
public class NIVolumeImpl extends NIResourceImpl implements NIVolume, Comparable<NIVolume> {

	private static final long serialVersionUID = 1L;

	private NIVolumeID id;

	private String userName;

	private NIVolumeID originalBaseVolumeID;

	private NIExtentPoolID extentPool;

	private NIVolumeType volumeType;

	private NIDataType dataType;

	/**
	 * Size in 512-byte blocks, set only by a constructor; no setter changes it.
	 */
	private long capacity;

	/**
	 * No constructor sets it, so it is 0 until setWriteCacheMode is called.
	 */
	private int writeCacheMode;

	private int storageAllocationMethod;

	private int extentAllocationMethod;

	/**
	 * Starts equal to capacity and diverges only through setRequestedCapacity; isCapacityValid and
	 * isAttriEquals read this field, not capacity.
	 */
	private long requestedCapacity;

	private NIPerformanceGroupID performanceGroup;

	private NIResourceGroupID resourceGroup;

	private boolean alias;

	private NIVolumeGroupID aliasMapVolumeGroup;

	public NIVolumeImpl(NIVolumeID id, String userName, NIExtentPoolID extentPool, NIDataType dataType,
			NIVolumeType volumeType, long capacity, int storageAllocationMethod, int extentAllocationMethod) {
		this.id = id;
		this.userName = userName;
		this.extentPool = extentPool;
		this.dataType = dataType;
		this.volumeType = volumeType;
		this.capacity = capacity;
		this.requestedCapacity = capacity;
		this.storageAllocationMethod = storageAllocationMethod;
		this.extentAllocationMethod = extentAllocationMethod;
	}

	/**
	 * A volume as the server reports it in an event; its 64-bit byte count gives the capacity in
	 * 512-byte blocks.
	 * The address group follows from the LSS, and the attribute words are not kept.
	 */
	public NIVolumeImpl(NIVolumeID id, String userName, NIVolumeID originalBaseVolumeID, NIAddressGroupID addressGroup,
			NIVolumeGroupID aliasMapVolumeGroup, NIExtentPoolID extentPool, boolean alias, NIVolumeType volumeType,
			NIDataType dataType, int capacity, long byteCapacity, int volAttr1, int volAttr2, int volAttr3, int volAttr4,
			int volumeAttribute1, NIPerformanceGroupID performanceGroup, NIResourceGroupID resourceGroup) {
		// Integer division drops a partial block, so 1,073,741,824 bytes give 2,097,152 blocks and
		// 1000 bytes give 1; the int capacity, the five attribute words and the address group are
		// not stored, and the allocation methods start as unknown and undefined.
		this(id, userName, extentPool, dataType, volumeType, byteCapacity / 512, STORAGE_ALLOC_METHOD_UNKNOWN, EAM_UNDEFINED);
		this.originalBaseVolumeID = originalBaseVolumeID;
		this.aliasMapVolumeGroup = aliasMapVolumeGroup;
		this.alias = alias;
		this.performanceGroup = performanceGroup;
		this.resourceGroup = resourceGroup;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * Gives the volume the id the server knows it by, e.g. one whose LSS id carries the SSID.
	 */
	public void setID(NIVolumeID id) {
		// Unlike the other setters it records no change.
		this.id = id;
	}

	/**
	 * @return CKD for the CKD volume types, fixed block for the others
	 */
	public NIDeviceType getDeviceType() {
		// Only the three CKD volume type classes give CKD; any other type, null included, gives
		// fixed block because instanceof is false for null.
		return volumeType instanceof NIVolumeTypeCKDMap || volumeType instanceof NIVolumeTypeCKDSingleCuAlias
				|| volumeType instanceof NIVolumeTypeCKDCrossCUAlias ? (NIDeviceType) NIDeviceTypeCKD.Option : NIDeviceTypeFB.Option;
	}

	/**
	 * @return whether the requested capacity is one a volume can have: more than 0
	 */
	public boolean isCapacityValid() {
		// Zero or less is invalid, so an event volume under 512 bytes, which derives 0 blocks,
		// fails this check.
		return requestedCapacity > 0;
	}

	/**
	 * @return whether the other volume is made with the same attributes, so that both can be made
	 *         by one request: all but the id and the name
	 */
	public boolean isAttriEquals(NIVolumeImpl other) {
		// Pools and groups are compared through String.valueOf, so two nulls match without a
		// NullPointerException and distinct ids with equal text match; data and volume types are
		// compared by reference, and the requested capacity, not the current one, is what must
		// agree.
		return String.valueOf(extentPool).equals(String.valueOf(other.extentPool)) && dataType == other.dataType
				&& volumeType == other.volumeType && requestedCapacity == other.requestedCapacity
				&& storageAllocationMethod == other.storageAllocationMethod && extentAllocationMethod == other.extentAllocationMethod
				&& writeCacheMode == other.writeCacheMode && String.valueOf(performanceGroup).equals(String.valueOf(other.performanceGroup))
				&& String.valueOf(resourceGroup).equals(String.valueOf(other.resourceGroup));
	}

	/**
	 * Orders volumes by the text of their ids, i.e. by LSS and volume number.
	 */
	public int compareTo(NIVolume other) {
		// The comparison is by characters, not numbers, and a null id sorts as the text null.
		return String.valueOf(id).compareTo(String.valueOf(other.getID()));
	}

	public String getSerialNumber() {
		return id.toString();
	}

	/**
	 * The quotient is the LSS number's high hex digit: LSS 0x25 (37) lies in address group 2.
	 */
	public NIAddressGroupID getAddressGroup() {
		// Each address group holds 16 LSSs.
		return new NIAddressGroupID(id.getESS(), id.getLSS().getLSSNumber() / 16);
	}

	public NIVolumeGroupID getAliasMapVolumeGroup() {
		return aliasMapVolumeGroup;
	}

	public boolean isAlias() {
		return alias;
	}

	/**
	 * This and the four getters after it return fixed constants whatever the server reported.
	 */
	public int getMTM() {
		return MTM_2107_921;
	}

	public int getAccessState() {
		return ACCESS_STATE_ONLINE;
	}

	public int getDataState() {
		return DATA_STATE_NORMAL;
	}

	public int getConfigState() {
		return CONFIGURATION_STATE_NORMAL;
	}

	public int getErrorCode() {
		return 0;
	}

	public NIVolumeType getVolumeType() {
		return volumeType;
	}

	public long getCapacity() {
		return capacity;
	}

	public int getStorageAllocationMethod() {
		return storageAllocationMethod;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// The change is recorded before the field is set, the order each recording setter here
		// follows.
		addChangedMethod("setUserName");
		this.userName = userName;
	}

	public NIVolumeID getOriginalBaseVolumeID() {
		return originalBaseVolumeID;
	}

	public void setOriginalBaseVolumeID(NIVolumeID originalBaseVolumeID) {
		addChangedMethod("setOriginalBaseVolumeID");
		this.originalBaseVolumeID = originalBaseVolumeID;
	}

	public NIExtentPoolID getExtentPool() {
		return extentPool;
	}

	public void setExtentPool(NIExtentPoolID extentPool) {
		addChangedMethod("setExtentPool");
		this.extentPool = extentPool;
	}

	public NIDataType getDataType() {
		return dataType;
	}

	public void setDataType(NIDataType dataType) {
		addChangedMethod("setDataType");
		this.dataType = dataType;
	}

	public int getWriteCacheMode() {
		return writeCacheMode;
	}

	public void setWriteCacheMode(int writeCacheMode) {
		addChangedMethod("setWriteCacheMode");
		this.writeCacheMode = writeCacheMode;
	}

	public int getExtentAllocationMethod() {
		return extentAllocationMethod;
	}

	public void setExtentAllocationMethod(int extentAllocationMethod) {
		addChangedMethod("setExtentAllocationMethod");
		this.extentAllocationMethod = extentAllocationMethod;
	}

	public long getRequestedCapacity() {
		return requestedCapacity;
	}

	public void setRequestedCapacity(long requestedCapacity) {
		// Changes only what is asked for; capacity keeps the last reported block count.
		addChangedMethod("setRequestedCapacity");
		this.requestedCapacity = requestedCapacity;
	}

	public NIPerformanceGroupID getPerformanceGroup() {
		return performanceGroup;
	}

	public void setPerformanceGroup(NIPerformanceGroupID performanceGroup) {
		addChangedMethod("setPerformanceGroup");
		this.performanceGroup = performanceGroup;
	}

	public NIResourceGroupID getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(NIResourceGroupID resourceGroup) {
		addChangedMethod("setResourceGroup");
		this.resourceGroup = resourceGroup;
	}

	public String toString() {
		// Prints capacity, not requested capacity, and leaves out the types and groups.
		return "NIVolume: [id = " + id + ", userName = " + userName + ", extentPool = " + extentPool
				+ ", capacity = " + capacity + "]";
	}
}
