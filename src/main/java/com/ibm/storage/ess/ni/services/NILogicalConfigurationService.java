/*
 * Declares the logical configuration calls of storage images, all with the four checked server
 * exceptions. Read calls mostly return NIConfigQueryResult and are overloaded on how the set is
 * chosen: by storage image with or without an NIDeviceType, by LSS, or by explicit id arrays.
 * Calls that create, modify or delete volumes or SEFC storage take arrays and return result
 * arrays, while volume group calls handle one group and return one result. Extent and SEFC storage
 * calls use their own result types.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * Logical configuration of the storage images: LSSs, extent pools, volumes and volume groups.
 */
public interface NILogicalConfigurationService {

	/**
	 * getLogicalSubsystems has three overloads: by storage image, by storage image and device
	 * type, or, further down, by an array of LSS ids.
	 */
	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess, NIDeviceType deviceType) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * getVolumes selects by one LSS, by storage image and device type, or by an explicit id array.
	 */
	public NIConfigQueryResult getVolumes(NILSSID lss) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getVolumes(NIESSID ess, NIDeviceType deviceType) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getVolumes(NIVolumeID[] volumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Creation returns NIConfigCreatedResult entries for the batch, while deleteVolumes returns
	 * plain NIConfigResult entries.
	 */
	public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * getVolumeGroups is overloaded by storage image, by group ids, or by one member volume.
	 */
	public NIConfigQueryResult getVolumeGroups(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroups) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getVolumeGroups(NIVolumeID volume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Volume groups are modified and created from a whole NIVolumeGroup but deleted by id, and
	 * each call handles a single group.
	 */
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID volumeGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Unlike volume groups, volumes are modified in a batch, with one result per element of the
	 * returned array.
	 */
	public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The ids of the volumes of the given LSSs that pass the filter.
	 */
	public NIConfigQueryResult filterQueryVolumes(NILSSID[] lsses, NIFilter filter) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * This overload completes the set started by getLogicalSubsystems(NIESSID), selecting by LSS
	 * ids instead.
	 */
	public NIConfigQueryResult getLogicalSubsystems(NILSSID[] lsses) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Extent pools are listed per storage image or by an explicit array of pool ids.
	 */
	public NIConfigQueryResult getExtentPools(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * queryExtentSummary works per volume and queryExtentDescriptors per extent pool; both return
	 * one result array.
	 */
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * @return the {@link NISefcStorage} of the given pools that have one
	 */
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] extentPools, boolean followCS) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * SEFC storage is created and modified from whole NISefcStorage objects but deleted by extent
	 * pool id.
	 */
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] storage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] storage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * queryExtentAvailability is overloaded for one pool, returning a single result, and for many
	 * pools, returning an array.
	 */
	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPool) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
