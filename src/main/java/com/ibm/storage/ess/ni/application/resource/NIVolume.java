package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * This interface provides access to a volume.
 * <br>
 * The following properties are supported: 
 * 		<ul>
 * 		<li>{@value NIResourceConstants#RESOURCE_ID_PROPERTY_NAME}
 *		<li>{@value NIResourceConstants#USER_NAME_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#SERIAL_NUMBER_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#ADDRESS_GROUP_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#ALIAS_MAP_VOLUME_GROUP_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#EXTENT_POOL_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#IS_ALIAS_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#DATA_TYPE_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#DATA_STATE_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#SIMULATED_DATA_STATE_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#CONFIGURATION_STATE_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#EXTENT_ALLOCATION_METHOD_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#MTM_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#REQUESTED_CAPACITY_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#PERFORMANCE_GROUP_PROPERTY_NAME}
 *		<li>{@value NIVolumeConstants#RESOURCE_GROUP_PROPERTY_NAME}
 * 		</ul>
 * </br>
 *
 * Listeners which listen on  {@link NIApplicationType#RESOURCE_CHANGE_EVENT} also receive updates to these volume properties:
 * <ul>
 * <li>{@value NIResourceConstants#USER_NAME_PROPERTY_NAME}
 * 
 */
public interface NIVolume extends NIResource {

	/**
	 * Volume accessible
	 */
	public static final int ACCESS_STATE_ONLINE = 0x00000000;
	/**
	 * Volume is fenced due to error
	 */
	public static final int ACCESS_STATE_FENCED = 0x00000004;

	/**
	 * Storage allocation method not available
	 */
	public static final int STORAGE_ALLOC_METHOD_UNKNOWN = -1;
	/**
	 * Contiguous storage allocation
	 */
	public static final int STORAGE_ALLOC_METHOD_STANDARD = 0;
	/**
	 * Space-efficient allocation for repository based on track size
	 */
	public static final int STORAGE_ALLOC_METHOD_TRACK_SE = 1;
	/**
	 * Space-efficient allocation for repository based on extent size
	 */
	public static final int STORAGE_ALLOC_METHOD_EXTENT_SE = 2;

	/**
	 * Normal access to the volume is allowed
	 */
	public static final int DATA_STATE_NORMAL = 0x00000000;
	/**
	 * An I/O operation failed on the volumes due to an error and data may not be accessible
	 */
	public static final int DATA_STATE_PINNED = 0x00000001;
	/**
	 * An operating environment or track pinned condition has occurred and
	 * the volume allows only read operations. The read-only time out feature
	 * must be enabled in Service Processor in order to change the volume to
	 * this state.
	 */
	public static final int DATA_STATE_READ_ONLY = 0x00000002;
	/**
	 * The volume is not accessible
	 */
	public static final int DATA_STATE_INACCESSIBLE = 0x00000003;
	/**
	 * Space allocation fault occurred, no data will be lost 
	 */
	public static final int DATA_STATE_VIRTUAL_SPACE_FAULT = 0x00000004;
	/**
	 * Terminal I/O indeterminate data loss occurred and data may be lost 
	 */
	public static final int DATA_STATE_INDETERMINATE_DATA_LOSS = 0x00000005;
	/**
	 * (Fixed block volumes only) One or more of the underlying non–RAID ranks which
	 * store the data for the volume has failed and data may be lost 
	 */
	public static final int DATA_STATE_RANK_FAILED = 0x00000006;
	/**
	 * One or more underlying RAID ranks are repairing and data may be lost. 
	 */
	public static final int DATA_STATE_RANK_REPAIRING = 0x00000007;
	/**
	 * One or more underlying RAID ranks are repaired and data may be lost. 
	 */
	public static final int DATA_STATE_RANK_REPAIRED = 0x00000008;
	/**
	 * This volume is part of active global mirror session but data is not accessible
	 */
	public static final int DATA_STATE_GLOBAL_INACCESSIBLE = 0x00000009;
	/**
	 * This volume is part of active global mirror session but data may be lost
	 */
	public static final int DATA_STATE_GLOBAL_LOST = 0x0000000A;
	/**
	 * This volume is part of an inactive global mirror session, or part of a suspended session, 
	 * but the volume is out–of–sync and data is not accessible
	 */
	public static final int DATA_STATE_NVS_DATA_INACCESSIBLE = 0x0000000B;

	/**
	 * The volume is in normal configuration state
	 */
	public static final int CONFIGURATION_STATE_NORMAL = 0x00000000;
	/**
	 * The volume is currently being configured or deconfigured
	 */
	public static final int CONFIGURATION_STATE_PENDING = 0x00000001;
	/**
	 * The volume is currently being configured
	 */
	public static final int CONFIGURATION_STATE_CONFIGURING = 0x00000002;
	/**
	 * The volume is being added to a logical subsystem (LSS)
	 */
	public static final int CONFIGURATION_STATE_RECONFIGURING = 0x00000003;
	/**
	 * The volume is being migrated
	 */
	public static final int CONFIGURATION_STATE_MIGRATING = 0x00000004;
	/**
	 * The volume is currently being de-configured
	 */
	public static final int CONFIGURATION_STATE_DECONFIGURING = 0x00000005;
	/**
	 * An error occurred during volume creation
	 */
	public static final int CONFIGURATION_STATE_CONFIGURATION_ERROR = 0x00000006;
	/**
	 * An error occurred during volume move
	 */
	public static final int CONFIGURATION_STATE_RECONFIGURATION_ERROR = 0x00000007;
	/**
	 * An error occurred during volume migration
	 */
	public static final int CONFIGURATION_STATE_MIGRATION_ERROR = 0x00000008;
	/**
	 * The volume is not yet configured
	 */
	public static final int CONFIGURATION_STATE_CONFIGURATION_PENDING_ERROR = 0x00000010;
	/**
	 * The configuration of this volume is out-of-sync with some other used volume
	 */
	public static final int CONFIGURATION_STATE_CONFIGURATION_OUT_OF_SYNC = 0x0000000C;
	/**
	 * An error occurred during volume transposition
	 */
	public static final int CONFIGURATION_STATE_TRANSPOSITION_ERROR = 0x0000000D;
	/**
	 *  An error occurred during volume deletion
	 */
    public static final int CONFIGURATION_STATE_DECONFIGURATION_ERROR = 0x00000038;
    
	/**
	 * The volume is merging into a consistency group with  other volumes
	 */
    public static final int CONFIGURATION_STATE_MERGING = 0x00000009;
    
	/**
	 * The migration is paused
	 */
    public static final int CONFIGURATION_STATE_MIGRATION_PAUSED = 0x0000000A;
    
	/**
	 * The migration is cancelled
	 */
    public static final int CONFIGURATION_STATE_MIGRATION_CANCELED = 0x0000000B;
	
	/**  2107-921 (0x0001) 
	*/
	public static final int MTM_2107_921 = 0x0001;
	/**  2107-A01 (0x000A) 
	*/
	public static final int MTM_2107_A01 = 0x000A;
	/**  2107-A81 (0x000B) 
	*/
	public static final int MTM_2107_A81 = 0x000B;
	/**  2107-A02 (0x000C) 
	*/
	public static final int MTM_2107_A02 = 0x000C;
	/**  2107-A82 (0x000D) 
	*/
	public static final int MTM_2107_A82 = 0x000D;
	/**  2107-A03 (0x000E) 
	*/
	public static final int MTM_2107_A03 = 0x000E;
	/**  2107-A83 (0x000F) 
	*/
	public static final int MTM_2107_A83 = 0x000F;
	/**  2107-A04 (0x0010) 
	*/
	public static final int MTM_2107_A04 = 0x0010;
	/**  2107-A84 (0x0011) 
	*/
	public static final int MTM_2107_A84 = 0x0011;
	/**  2107-A05 (0x0012) 
	*/
	public static final int MTM_2107_A05 = 0x0012;
	/**  2107-A85 (0x0013) 
	*/
	public static final int MTM_2107_A85 = 0x0013;
	/**  2107-A06 (0x0014) 
	*/
	public static final int MTM_2107_A06 = 0x0014;
	/**  2107-A86 (0x0015) 
	*/
	public static final int MTM_2107_A86 = 0x0015;
	/**  2107-A07 (0x0016) 
	*/
	public static final int MTM_2107_A07 = 0x0016;
	/**  2107-A87 (0x0017) 
	*/
	public static final int MTM_2107_A87 = 0x0017;
	/**  3380-002  (0x0028)
	*/
	public static final int MTM_3380_002 = 0x0028;
	/**  3380-003 (0x0029) 
	*/
	public static final int MTM_3380_003 = 0x0029;
	/**  3390-003 (0x002A) 
	*/
	public static final int MTM_3390_003 = 0x002A;
	/**  3390-009 (0x002B) 
	*/
	public static final int MTM_3390_009 = 0x002B;
	/**  3390-100 (0x002C) 
	*/
	public static final int MTM_3390_100 = 0x002C;
	/**  3390-A (0x002C) 
	*/
	public static final int MTM_3390_A = 0x002C;

	
	/**  2105-921 (0x0001)
	*/
	public static final int MTM_2105_921 = 0x0001;
	/**  2105-A01 (0x000A) 
	*/
	public static final int MTM_2105_A01 = 0x000A;
	/**  2105-A81 (0x000B) 
	*/
	public static final int MTM_2105_A81 = 0x000B;
	/**  2105-A02 (0x000C) 
	*/
	public static final int MTM_2105_A02 = 0x000C;
	/**  2105-A82 (0x000D) 
	*/
	public static final int MTM_2105_A82 = 0x000D;
	/**  2105-A03 (0x000E) 
	*/
	public static final int MTM_2105_A03 = 0x000E;
	/**  2105-A83 (0x000F) 
	*/
	public static final int MTM_2105_A83 = 0x000F;
	/**  2105-A04 (0x0010) 
	*/
	public static final int MTM_2105_A04 = 0x0010;
	/**  2105-A84 (0x0011) 
	*/
	public static final int MTM_2105_A84 = 0x0011;
	/**  2105-A05 (0x0012) 
	*/
	public static final int MTM_2105_A05 = 0x0012;
	/**  2105-A85 (0x0013) 
	*/
	public static final int MTM_2105_A85 = 0x0013;
	/**  2105-A06 (0x0014) 
	*/
	public static final int MTM_2105_A06 = 0x0014;
	/**  2105-A86 (0x0015) 
	*/
	public static final int MTM_2105_A86 = 0x0015;
	/**  2105-A07 (0x0016) 
	*/
	public static final int MTM_2105_A07 = 0x0016;
	/**  2105-A87 (0x0017) 
	*/
	public static final int MTM_2105_A87 = 0x0017;

	/**  1750-500 (0x0001) 
	*/
	public static final int MTM_1750_500 = 0x0001;
	/**  1750-A01 (0x000A) 
	*/
	public static final int MTM_1750_A01 = 0x000A;
	/**  1750-A81 (0x000B) 
	*/
	public static final int MTM_1750_A81 = 0x000B;
	/**  1750-A02 (0x000C) 
	*/
	public static final int MTM_1750_A02 = 0x000C;
	/**  1750-A82 (0x000D) 
	*/
	public static final int MTM_1750_A82 = 0x000D;
	/**  1750-A03 (0x000E) 
	*/
	public static final int MTM_1750_A03 = 0x000E;
	/**  1750-A83 (0x000F) 
	*/
	public static final int MTM_1750_A83 = 0x000F;
	/**  1750-A04 (0x0010) 
	*/
	public static final int MTM_1750_A04 = 0x0010;
	/**  1750-A84 (0x0011) 
	*/
	public static final int MTM_1750_A84 = 0x0011;
	/**  1750-A05 (0x0012) 
	*/
	public static final int MTM_1750_A05 = 0x0012;
	/**  1750-A85 (0x0013) 
	*/
	public static final int MTM_1750_A85 = 0x0013;
	/**  1750-A06 (0x0014) 
	*/
	public static final int MTM_1750_A06 = 0x0014;
	/**  1750-A86 (0x0015) 
	*/
	public static final int MTM_1750_A86 = 0x0015;
	/**  1750-A07 (0x0016) 
	*/
	public static final int MTM_1750_A07 = 0x0016;
	/**  1750-A87 (0x0017) 
	*/
	public static final int MTM_1750_A87= 0x0017;

	
	/**  2105-Unknown (0x0000) 
	*/
	public static final int MTM_2105_Unknown = 0x0000;

	/**
	 * Extent allocation method values.
	 */
	public static final int EAM_UNDEFINED = -1;
	/**
	 * EAM values are compared by number. EAM_UNDEFINED (-1) marks a method that is not available,
	 * and 0 to 4 are real methods.
	 */
	public static final int EAM_LEGACY_ROTATE_VOLS = 0x00;
	/**
	 * Rotate volumes. This differs from the legacy variant, which has value 0.
	 */
	public static final int EAM_ROTATE_VOLS = 0x01;
	/**
	 * Rotate extents.
	 */
	public static final int EAM_ROTATE_EXTENTS = 0x02;
	/**
	 * The extent allocation method does not apply to this volume.
	 */
	public static final int EAM_NOT_APPLICABLE = 0x03;
	/**
	 * Managed extents. This is the highest defined EAM value.
	 */
	public static final int EAM_MANAGED_EXTENTS = 0x04;

	/**
	 * Get the volume's resource id.
	 * @return The resource id object.  
	 */
	public NIResourceID getID();

	/**
	 * Get the volume's label.
	 * @return The label of the volume 
	 */
	public String getUserName();


	/**
	 * Get the ID of the base volume for alias.
	 * @return The original base volume ID if this is a alias volume, null otherwise
	 */
	public NIVolumeID getOriginalBaseVolumeID();
	
	/**
	 * Get the volume's serial number.
	 * @return The serial number of the volume 
	 */
	public String getSerialNumber();

	/**
	 * Get the volume's address group.
	 * @return The address group object  
	 */
	public NIAddressGroupID getAddressGroup();

	/**
	 * Get the volume's From Volume Group.
	 * @return The Vg object 
	 */
	public NIVolumeGroupID getAliasMapVolumeGroup();

	/**
	 * Get the volume's extent pool.
	 * @return The extent pool object  
	 */
	public NIExtentPoolID getExtentPool();
	
	/**
	 * Get the volume's alias flag.
	 * @return true -> if this is a alias, false otherwise 
	 */
	public boolean isAlias();

	/**
	 * Get the volume's volume type.
	 * @return One of the constants defined in {@link com.ibm.storage.ess.ni.option.config.NIVolumeType}
	 */
	public NIVolumeType getVolumeType();

	/**
	 * Get the volume's data type.
	 * @return One of the constants supported  in {@link com.ibm.storage.ess.ni.option.config.NIDataType}
	 */
	public NIDataType getDataType();

	/**
	 * Get the volume's capacity.
	 * @return The capacity of the volume in bytes.
	 */
	public long getCapacity();

	/**
	 * Get the volume's machine type.
	 * @return One of the MTM constants defined in this interface above.
	 */
	public int getMTM();

	/**
	 * Returns one of the ACCESS_STATE constants defined in this class for the state of this Volume.
	 * @return state.
	 * @see #ACCESS_STATE_FENCED
	 * @see #ACCESS_STATE_ONLINE
	 */
	public int getAccessState();

	/**
	 * Returns one of the DATA_STATE constants defined in NIVolume for the state of this volume.
	 * @return int representing an enum constant for the state.
	 */
	public int getDataState();

	/**
	 * Returns one of the CONFIGURATION_STATE constants defined in this class for the current state of
	 * this volume.
	 * @see #CONFIGURATION_STATE_CONFIGURING
	 * @see #CONFIGURATION_STATE_CONFIGURATION_ERROR
	 * @see #CONFIGURATION_STATE_DECONFIGURING
	 * @see #CONFIGURATION_STATE_DECONFIGURATION_ERROR
	 * @see #CONFIGURATION_STATE_NORMAL
	 * @return int representing an enum constant for the state.
	 */
	public int getConfigState();

		/**
		 * Get the volume's extent allocation method.
		 * @return One of the EAM constants defined in this class.
		 */
	public int getExtentAllocationMethod();

	/**
	 * Set the volume's label.
	 * @param resourceUserName The new label for the volume.
	 */
	public void setUserName(String resourceUserName);

	/**
	 * Set the original base volume id
	 * @param originalBaseVolumeID The new original base volume ID.
	 */
	public void setOriginalBaseVolumeID(NIVolumeID originalBaseVolumeID);
	
	/**
	 * Set the volume's extent datatype.
	 * @param dataType The value to set volume's datatype to.
	 */
	public void setDataType(NIDataType dataType);

	/**
	 * Get the volume's write cache mode.
	 * @return The write cache mode of the volume.
	 */
	public int getWriteCacheMode();

	/**
	 * Set the volume's write cache mode.
	 * @param writeCacheMode The new write cache mode for the volume.
	 */
	public void setWriteCacheMode(int writeCacheMode);

	/**
	 * Get the volume's storage allocation method.
	 * @return One of the STORAGE_ALLOC_METHOD constants defined in this class.
	 */
	public int getStorageAllocationMethod();

	/**
	 * Get the volume's error code.
	 * @return If the configuration state is CONFIGURATION_STATE_CONFIGURATION_ERROR,
	 * the error code of the last problem while configuring thevolume. Otherwise, 0.
	 */
	public int getErrorCode();

	/**
	 * Set the volume's extent allocation method.
	 * @param extentAllocationMethod The method which the user wants the volume to use when allocating new extents.
	 */
	public void setExtentAllocationMethod(int extentAllocationMethod);


	/**
	 * Set the volume's extent pool.  To change the rank group (extent pool affinity), the extent pool specified must
	 * not currently have any volumes on the same LSS.  The operation performed is a transposition (swap of LSS)
	 * 
	 * @param extentPool The new extent pool for the volume
	 */
	public void setExtentPool(NIExtentPoolID extentPool);


	/**
	 * Get the volume's Requested Capacity in Bytes.
	 * @return requested Capacity in Bytes.
	 */
	public long getRequestedCapacity();

	/**
	 * Set the volume's Requested Capacity in Bytes.
	 * @param requestedCap. Should be a multiple of 1GB. (requestedCap%(2^30==0)
	 * 
	 */

	public void setRequestedCapacity(long requestedCap);


	/**
	 * Get the volume's Performance Group ID.
	 * @return assigned volume Performance group ID.
	 */

	public NIPerformanceGroupID getPerformanceGroup();

	/**
	 * Set the volume's Performance Group ID.
	 * @param perfGroupID. Should be a valid Performance Group ID.
	 */

	public void setPerformanceGroup(NIPerformanceGroupID perfGroupID);



	/**
	 * Get the volume's Resource Group ID.
	 * @return assigned volume Resource group ID.
	 */

	public NIResourceGroupID getResourceGroup();

	/**
	 * Set the volume's Resource Group ID.
	 * @param resourceGroupID. Should be a valid Resource Group ID.
	 */

	public void setResourceGroup(NIResourceGroupID resourceGroupID);

}
