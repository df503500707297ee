// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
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
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LSSs, volumes and volume groups of the connected storage image. Resources are handed out as
 * copies, so a caller's change reaches the image only through a modify request; a changed volume
 * group is told to the listeners of the event service.
 */
public class StandInLogicalConfigurationService implements NILogicalConfigurationService {
	private final StandInConnection connection;

	public StandInLogicalConfigurationService(StandInConnection connection) {
		this.connection = connection;
	}

	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess) throws NIServerException {
		return getLogicalSubsystems(ess, NIDeviceTypeFB.Option);
	}

	/** The LSSs of the image; all are of fixed block devices. */
	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess, NIDeviceType deviceType) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NILSSID> ids = new ArrayList<NILSSID>();
			if (image.essid.equals(ess) && deviceType instanceof NIDeviceTypeFB)
				for (int n : image.lsses)
					ids.add(new NILSSID(image.essid, n));
			return new NIConfigQueryResultImpl(lsses(image, ids), true, 0);
		}
	}

	public NIConfigQueryResult getLogicalSubsystems(NILSSID[] lsses) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			return new NIConfigQueryResultImpl(lsses(connection.image(), Arrays.asList(lsses)), true, 0);
		}
	}

	/** The image's LSSs of those ids, with their count of volumes. */
	private static List<NILSSImpl> lsses(StorageImage image, List<NILSSID> ids) {
		List<NILSSImpl> found = new ArrayList<NILSSImpl>();
		for (NILSSID id : ids) {
			if (!image.isMine(id) || !image.lsses.contains(id.getLSSNumber()))
				continue;
			int count = 0;
			for (NIVolumeID v : image.volumes.keySet())
				if (v.getLSS().equals(id))
					count++;
			found.add(new NILSSImpl(new NILSSID(image.essid, id.getLSSNumber()), NIDeviceTypeFB.Option,
					new NIAddressGroupID(image.essid, id.getLSSNumber() / 16), count, null, false, false, 0, 0, 0, null));
		}
		return found;
	}

	public NIConfigQueryResult getVolumes(NILSSID lss) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!image.isMine(lss) || !image.lsses.contains(lss.getLSSNumber()))
				return new NIConfigQueryResultImpl(null, false, StorageImage.ERR_NOT_FOUND);
			List<NIVolume> found = new ArrayList<NIVolume>();
			for (NIVolumeImpl v : image.volumes.values())
				if (((NIVolumeID) v.getID()).getLSS().equals(lss))
					found.add(StorageImage.copy(v));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	public NIConfigQueryResult getVolumes(NIESSID ess, NIDeviceType deviceType) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIVolume> found = new ArrayList<NIVolume>();
			if (image.essid.equals(ess) && deviceType instanceof NIDeviceTypeFB)
				for (NIVolumeImpl v : image.volumes.values())
					found.add(StorageImage.copy(v));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/** The volumes of those ids that the image has. */
	public NIConfigQueryResult getVolumes(NIVolumeID[] volumes) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIVolume> found = new ArrayList<NIVolume>();
			for (NIVolumeID id : volumes)
				if (image.volumes.containsKey(id))
					found.add(StorageImage.copy(image.volumes.get(id)));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/**
	 * Creates each volume in an LSS of the image, at a free volume number, from the free extents of
	 * its extent pool.
	 */
	public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIConfigCreatedResult[] results = new NIConfigCreatedResult[volumes.length];
			for (int i = 0; i < volumes.length; i++) {
				NIVolumeID id = (NIVolumeID) volumes[i].getID();
				NIExtentPoolID pool = volumes[i].getExtentPool();
				long extents = (volumes[i].getCapacity() + StorageImage.EXTENT_BLOCKS - 1) / StorageImage.EXTENT_BLOCKS;
				int code = 0;
				if (!image.isMine(id) || !image.lsses.contains(id.getLSS().getLSSNumber()) || pool == null
						|| !image.pools.containsKey(pool.getExtentPoolNumber()))
					code = StorageImage.ERR_NOT_FOUND;
				else if (image.volumes.containsKey(id) || image.pools.get(pool.getExtentPoolNumber()) < extents)
					code = StorageImage.ERR_STATE;
				if (code == 0) {
					image.pools.put(pool.getExtentPoolNumber(), image.pools.get(pool.getExtentPoolNumber()) - extents);
					image.volumes.put(id, new NIVolumeImpl(id, volumes[i].getUserName(), new NIExtentPoolID(image.essid,
							pool.getExtentPoolNumber()), volumes[i].getDataType(), volumes[i].getVolumeType(),
							volumes[i].getCapacity(), volumes[i].getStorageAllocationMethod(),
							volumes[i].getExtentAllocationMethod()));
				}
				results[i] = new NIConfigCreatedResultImpl(id, code == 0, code);
			}
			return results;
		}
	}

	/**
	 * Deletes each volume that no volume group and no copy relationship holds, giving its extents
	 * back to its pool.
	 */
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIConfigResult[] results = new NIConfigResult[volumes.length];
			for (int i = 0; i < volumes.length; i++) {
				NIVolumeImpl v = image.volumes.get(volumes[i]);
				int code = 0;
				if (v == null)
					code = StorageImage.ERR_NOT_FOUND;
				else if (image.isAttached(volumes[i]))
					code = StorageImage.ERR_VOLUME_ATTACHED;
				else if (image.isInRelationship(volumes[i]))
					code = StorageImage.ERR_STATE;
				if (code == 0) {
					image.volumes.remove(volumes[i]);
					int pool = v.getExtentPool().getExtentPoolNumber();
					long extents = (v.getCapacity() + StorageImage.EXTENT_BLOCKS - 1) / StorageImage.EXTENT_BLOCKS;
					image.pools.put(pool, image.pools.get(pool) + extents);
				}
				results[i] = new NIConfigResultImpl(volumes[i], code == 0, code);
			}
			return results;
		}
	}

	public NIConfigQueryResult getVolumeGroups(NIESSID ess) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIVolumeGroup> found = new ArrayList<NIVolumeGroup>();
			if (image.essid.equals(ess))
				for (NIVolumeGroupImpl g : image.volumeGroups.values())
					found.add(StorageImage.copy(g));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroups) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIVolumeGroup> found = new ArrayList<NIVolumeGroup>();
			for (NIVolumeGroupID id : volumeGroups)
				if (image.isMine(id) && image.volumeGroups.containsKey(id.getVolumeGroupNumber()))
					found.add(StorageImage.copy(image.volumeGroups.get(id.getVolumeGroupNumber())));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/** The volume groups that hold the volume. */
	public NIConfigQueryResult getVolumeGroups(NIVolumeID volume) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIVolumeGroup> found = new ArrayList<NIVolumeGroup>();
			for (NIVolumeGroupImpl g : image.volumeGroups.values())
				if (g.getVolumeGroupList().contains(volume))
					found.add(StorageImage.copy(g));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/**
	 * Gives the image's volume group of that id the volumes of the given one, each of which the
	 * image must have, and tells the listeners of the event service.
	 */
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup) throws NIServerException {
		NIVolumeGroupImpl changed;
		List<NIVolumeGroupChangedEventListener> listeners;
		NIVolumeGroupID id = (NIVolumeGroupID) volumeGroup.getID();
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIVolumeGroupImpl g = id == null || !image.isMine(id) ? null : image.volumeGroups.get(id
					.getVolumeGroupNumber());
			if (g == null)
				return new NIConfigResultImpl(id, false, StorageImage.ERR_NOT_FOUND);
			for (NIVolumeID v : volumeGroup.getVolumeGroupList().getVolumesInVolumeGroup())
				if (!image.volumes.containsKey(v))
					return new NIConfigResultImpl(id, false, StorageImage.ERR_NOT_FOUND);
			NIVolumeGroupImpl replaced = new NIVolumeGroupImpl(g.getESS(), g.getName(), g.getType());
			replaced.setID(id);
			StorageImage.fill(replaced.getVolumeGroupList(), volumeGroup.getVolumeGroupList());
			image.volumeGroups.put(id.getVolumeGroupNumber(), replaced);
			changed = StorageImage.copy(replaced);
			listeners = new ArrayList<NIVolumeGroupChangedEventListener>(image.listeners);
		}
		for (NIVolumeGroupChangedEventListener l : listeners)
			l.process(new StandInEventService.VolumeGroupChangedEvent(changed));
		return new NIConfigResultImpl(id, true, 0);
	}

	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup) throws NIServerException {
		throw StandInConnection.unsupported("createVolumeGroup");
	}

	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID volumeGroup) throws NIServerException {
		throw StandInConnection.unsupported("deleteVolumeGroup");
	}

	public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIServerException {
		throw StandInConnection.unsupported("modifyVolumes");
	}

	public NIConfigQueryResult filterQueryVolumes(NILSSID[] lsses, NIFilter filter) throws NIServerException {
		throw StandInConnection.unsupported("filterQueryVolumes");
	}

	public NIConfigQueryResult getExtentPools(NIESSID ess) throws NIServerException {
		throw StandInConnection.unsupported("getExtentPools");
	}

	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] extentPools) throws NIServerException {
		throw StandInConnection.unsupported("getExtentPools");
	}

	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes) throws NIServerException {
		throw StandInConnection.unsupported("queryExtentSummary");
	}

	public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPools) throws NIServerException {
		throw StandInConnection.unsupported("queryExtentDescriptors");
	}

	public List<NISefcStorage> getSefcStorage(NIExtentPoolID[] extentPools, boolean followCS)
			throws NIServerException {
		throw StandInConnection.unsupported("getSefcStorage");
	}

	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] storage) throws NIServerException {
		throw StandInConnection.unsupported("createSefcStorage");
	}

	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] storage) throws NIServerException {
		throw StandInConnection.unsupported("modifySefcStorage");
	}

	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] extentPools) throws NIServerException {
		throw StandInConnection.unsupported("deleteSefcStorage");
	}

	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPool) throws NIServerException {
		throw StandInConnection.unsupported("queryExtentAvailability");
	}

	public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPools)
			throws NIServerException {
		throw StandInConnection.unsupported("queryExtentAvailability");
	}
}
