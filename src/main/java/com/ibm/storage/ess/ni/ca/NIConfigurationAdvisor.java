package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIAll;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeSizeTypeBlocks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Advice on configuring a storage image, worked out from the configuration services' answers.
 */
public class NIConfigurationAdvisor {

	/** Blocks of 512 bytes in one extent of a fixed block pool (1 GiB). */
	public static final long BLOCKS_PER_EXTENT = 2097152L;

	/** Address discovery by the REPORT LUNS command. */
	public static final int ADDRESS_DISCOVERY_REPORT_LUN = 0;

	/** Address discovery by polling each LUN. */
	public static final int ADDRESS_DISCOVERY_LUN_POLLING = 1;

	/** Host types the storage images know, with their recommended host port settings. */
	private static final List<NIPortProfile> PORT_PROFILES = Arrays.asList(
			new NIPortProfile("VMWare", ADDRESS_DISCOVERY_REPORT_LUN, 512, NIVolumeGroupTypeSCSIMask.Option),
			new NIPortProfile("Linux", ADDRESS_DISCOVERY_REPORT_LUN, 512, NIVolumeGroupTypeSCSIMap256.Option),
			new NIPortProfile("Win2008", ADDRESS_DISCOVERY_REPORT_LUN, 512, NIVolumeGroupTypeSCSIMask.Option),
			new NIPortProfile("pSeries", ADDRESS_DISCOVERY_REPORT_LUN, 512, NIVolumeGroupTypeSCSIMask.Option),
			new NIPortProfile("iSeries", ADDRESS_DISCOVERY_LUN_POLLING, 520, NIVolumeGroupTypeSCSIMap256.Option));

	private final NIServices services;

	public NIConfigurationAdvisor(NIServices services) {
		this.services = services;
	}

	/**
	 * An LSS can take volumes of a pool when its device type matches the pool's extent type and it
	 * belongs to the same server: even LSSs to even pools, odd LSSs to odd pools.
	 */
	public List<NIAvailableLSS> getAvailableLSSs(NILSS[] lsses, NIExtentPool extentPool) {
		List<NIAvailableLSS> available = new ArrayList<NIAvailableLSS>();
		// Any extent type that is not FB is grouped with non-FB LSSs.
		boolean fb = extentPool.getExtentType() instanceof NIExtentTypeFB;
		// Parity of the pool number picks the server. For example, pool 3 gives 1, so only odd
		// LSSs such as 0x01 and 0x03 qualify.
		int poolServer = ((NIExtentPoolID) extentPool.getID()).getExtentPoolNumber() % 2;
		for (NILSS lss : lsses) {
			NIAvailableLSS candidate = new NIAvailableLSS(lss);
			// Both the type and the parity must match; an FB LSS is never offered for a non-FB
			// pool.
			if ((lss.getDeviceType() instanceof NIDeviceTypeFB) == fb && candidate.getLssAddress() % 2 == poolServer) {
				available.add(candidate);
			}
		}
		return available;
	}

	/**
	 * @return the free capacity of the pool in GB, one per free extent
	 */
	public double getAvailableStorageGB(NIExtentPool extentPool) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIExtentAvailabilityResult result = services.getLogicalConfigurationService()
				.queryExtentAvailability((NIExtentPoolID) extentPool.getID());
		if (!result.isSuccessful()) {
			throw new NIServerException(result.getCode(), "Extent availability query of " + extentPool.getID() + " failed");
		}
		// A count of extents, each of BLOCKS_PER_EXTENT blocks of 512 bytes, so one count is 1
		// GiB.
		return result.getNumAvailableExtents();
	}

	/**
	 * @param volumes how many volumes the free extents are shared by
	 * @param spaceEfficient whether the volumes are space-efficient, which the free extents do not
	 *            bound
	 * @return the largest capacity, in blocks, each of the volumes can have
	 */
	public long getMaxVolumeCapacity(NIExtentPool extentPool, int volumes, NIVolumeSizeTypeBlocks sizeType,
			boolean spaceEfficient) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		if (spaceEfficient) {
			// Returned before any server query, so a space-efficient request never fails on the
			// server.
			return Long.MAX_VALUE;
		}
		// Whole extents per volume, with the remainder dropped and volumes below 1 taken as 1. For
		// example, 10 free extents for 3 volumes give 3 × 2097152 = 6291456 blocks each.
		return (long) getAvailableStorageGB(extentPool) / Math.max(1, volumes) * BLOCKS_PER_EXTENT;
	}

	/**
	 * @return the lowest volume numbers still free in the LSS, at most quantity of them
	 */
	public int[] getNextVolumeNumber(NILSSID lss, int quantity) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult result = services.getLogicalConfigurationService().getVolumes(lss);
		if (!result.isSuccessful()) {
			throw new NIServerException(result.getCode(), "Volume query of " + lss + " failed");
		}
		// Volume numbers run from 0 to 255; a higher number throws ArrayIndexOutOfBoundsException.
		boolean[] used = new boolean[NIAvailableLSS.MAX_DEVICES];
		for (Object volume : result.getResourceList()) {
			used[((NIVolumeID) ((NIVolume) volume).getID()).getVolNumber()] = true;
		}
		// A negative quantity throws NegativeArraySizeException.
		int[] free = new int[quantity];
		int found = 0;
		for (int number = 0; number < used.length && found < quantity; number++) {
			if (!used[number]) {
				free[found++] = number;
			}
		}
		// Trimmed when the LSS runs out. For example, with 0, 1 and 3 in use, quantity 3 gives {2,
		// 4, 5}.
		return Arrays.copyOf(free, found);
	}

	public List<NIPortProfile> getPortProfiles() {
		// The shared fixed-size list; callers cannot add or remove profiles.
		return PORT_PROFILES;
	}

	/**
	 * @param type a volume group type; SCSI All asks for every host type
	 * @return the host types that work with volume groups of the type
	 */
	public List<NIHostType> getCompatibleHostTypes(NIVolumeGroupType type) {
		List<NIHostType> types = new ArrayList<NIHostType>();
		for (NIPortProfile profile : PORT_PROFILES) {
			// Compares by identity, so the type must be the same Option instance the profile
			// holds.
			if (type instanceof NIVolumeGroupTypeSCSIAll || profile.getVolumeGroupType() == type) {
				types.add(new NIHostType(profile.getPortProfile()));
			}
		}
		return types;
	}

	/**
	 * @return the hosts whose SCSI host ports the storage image has, each with its ports, the
	 *         ports of one host being those of the same name
	 */
	public List<NIImageHostAttachment> getImageHostAttachments(NIESSID ess) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult result = services.getHostConfigurationService().getSCSIHostPorts(ess);
		if (!result.isSuccessful()) {
			throw new NIServerException(result.getCode(), "Host port query of " + ess + " failed");
		}
		// Keeps hosts in the order their first port was listed.
		Map<String, NIImageHostAttachment> hosts = new LinkedHashMap<String, NIImageHostAttachment>();
		for (Object o : result.getResourceList()) {
			NISCSIHostPort port = (NISCSIHostPort) o;
			NIImageHostAttachment host = hosts.get(port.getName());
			if (host == null) {
				host = new NIImageHostAttachment(port.getName());
				hosts.put(port.getName(), host);
			}
			// Adds to the live Vector of the attachment.
			host.getSCSIHostPorts().add(port);
		}
		return new ArrayList<NIImageHostAttachment>(hosts.values());
	}

	/**
	 * @return the extents that hold the blocks of 512 bytes, a part extent counting as one
	 */
	public static long convertBlocksToExtentsMethod(long blocks) {
		// Rounds up, so one block past a whole number of extents adds an extent. Counts within one
		// extent of Long.MAX_VALUE overflow. This uses NUM_BLOCKS_PER_EXTENT_FB, not
		// BLOCKS_PER_EXTENT.
		return (blocks + NIConfigurationConstants.NUM_BLOCKS_PER_EXTENT_FB - 1) / NIConfigurationConstants.NUM_BLOCKS_PER_EXTENT_FB;
	}

	/**
	 * @return the extents that hold the cylinders, a part extent counting as one
	 */
	public static long convertCylindersToExtents(long cylinders) {
		// Rounds up in the same way, with the same overflow limit.
		return (cylinders + NIConfigurationConstants.SEGMENT_SIZE_CKD_MOD1_CYL - 1) / NIConfigurationConstants.SEGMENT_SIZE_CKD_MOD1_CYL;
	}
}
