/*
 * Creates one fixed-block volume in a given LSS through the ESSNI logical configuration service.
 * createVolume first asks findFirstAvailableVolumeNumber for the lowest volume number not yet used
 * in that LSS. It then builds the volume from the caller's pool, capacity and space-efficient type
 * plus fixed defaults, and submits it as a one-element batch. The lookup throws
 * VolumeQueryFailedException when the volume query reports failure, and LSSFullException when no
 * number from 0 to 0xFF is free.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.LSSFullException;
import com.ibm.hsg.sra.ct.error.VolumeQueryFailedException;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.HashSet;
import java.util.List;

public class CreateVolumeCommand
{   
	private static final String DEFAULT_VOLUME_NAME = "";
	private static final NIDataType DEFAULT_DATA_TYPE = NIDataTypeBlock512.Option;
	private static final NIVolumeType DEFAULT_VOLUME_TYPE = NIVolumeTypeFixedBlockBase.Option;
	private static final int DEFAULT_ALLOCATION = -1;

	public NIConfigCreatedResult createVolume(
			DS8KService essniService,
			NIExtentPoolID extentPoolId, // the effective extent pool (e.g. pprc
										 // source pool or target pool)
			long capacity, NILSSID lssid,
			SpaceEfficientType spaceEfficientType)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException, VolumeQueryFailedException, LSSFullException {
		NIServices niServices = essniService.getESSNIServices();

		NILogicalConfigurationService configurationService = niServices
				.getLogicalConfigurationService();

		// The number comes from a fresh query of the LSS made just before creation, so it reflects
		// the volumes that exist at that moment.
		int volumeNumber = findFirstAvailableVolumeNumber(
				configurationService, lssid);
		NIVolume volumeToBeCreated = NIResourceFactory.newVolume(lssid, volumeNumber, DEFAULT_VOLUME_NAME,
				extentPoolId, DEFAULT_DATA_TYPE, DEFAULT_VOLUME_TYPE,
				capacity, spaceEfficientType.getSpaceEfficientType(),
				DEFAULT_ALLOCATION);

		NIConfigCreatedResult[] results = configurationService
				.createVolumes(new NIVolume[] { volumeToBeCreated });
		// Only one volume was submitted, so its result is at index 0; the caller must inspect that
		// result to learn whether creation succeeded.
		return results[0];
	}

	private int findFirstAvailableVolumeNumber(
			NILogicalConfigurationService configurationService, NILSSID lssid)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException, VolumeQueryFailedException, LSSFullException {
		NIConfigQueryResult result = configurationService.getVolumes(lssid);

		if (!result.isSuccessful()) {
			throw new VolumeQueryFailedException(result.getCode());
		}
		List resources = result.getResourceList();
		// An LSS holds numbers 0 to 0xFF, which is 256 slots, so a list of 256 or more entries is
		// treated as full without scanning it.
		if (resources.size() > 0x00FF) {
			throw new LSSFullException();
		}
		HashSet<Integer> allUsedVolumes = new HashSet<Integer>();
		// The list is raw, so entries that are not NIVolume, or whose ID is not an NIVolumeID, are
		// skipped and do not mark any number as used.
		for (Object obj : resources) {
			if (!(obj instanceof NIVolume)) {
				continue;
			}
			NIVolume volume = (NIVolume) obj;
			NIResourceID id = volume.getID();
			if (!(id instanceof NIVolumeID)) {
				continue;
			}
			NIVolumeID volumeId = (NIVolumeID) id;
			allUsedVolumes.add(volumeId.getVolNumber());
		}

		// Scans upward and returns the first gap; for example, with used numbers {0, 1, 3} the
		// loop skips 0 and 1 and returns 2.
		for (int i = 0; i<= 0x00FF; i++) {
			if (allUsedVolumes.contains(i)) {
				continue;
			}
			return i;
		}

		// Reached only when every number from 0 to 255 appears among the used volume numbers.
		throw new LSSFullException();
	}

}
