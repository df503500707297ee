// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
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
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentDescriptorsResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl;
import com.ibm.storage.ess.ni.results.NISefcStorageConfigResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LSSs, extent pools and their space-efficient storage, volumes and volume groups of the connected
 * storage image; all pools are of fixed block extents. Resources are handed out as copies, so a
 * caller's change reaches the image only through a modify request; a changed volume group is told
 * to the listeners of the event service.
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

	/**
	 * Creates the volume group, with the volumes of the given one, at the lowest free volume
	 * group number.
	 */
	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			for (NIVolumeID v : volumeGroup.getVolumeGroupList().getVolumesInVolumeGroup())
				if (!image.volumes.containsKey(v))
					return new NIConfigCreatedResultImpl(null, false, StorageImage.ERR_NOT_FOUND);
			int number = 0;
			while (image.volumeGroups.containsKey(number))
				number++;
			NIVolumeGroupID id = new NIVolumeGroupID(image.essid, number);
			NIVolumeGroupImpl g = new NIVolumeGroupImpl(image.essid, volumeGroup.getName(), volumeGroup.getType());
			g.setID(id);
			StorageImage.fill(g.getVolumeGroupList(), volumeGroup.getVolumeGroupList());
			image.volumeGroups.put(number, g);
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	/** Deletes the volume group once no host port is attached to it. */
	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID volumeGroup) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!image.isMine(volumeGroup) || !image.volumeGroups.containsKey(volumeGroup.getVolumeGroupNumber()))
				return new NIConfigResultImpl(volumeGroup, false, StorageImage.ERR_NOT_FOUND);
			for (NISCSIHostPortImpl p : image.hostPorts.values())
				if (volumeGroup.equals(p.getVolumeGroup()))
					return new NIConfigResultImpl(volumeGroup, false, StorageImage.ERR_STATE);
			image.volumeGroups.remove(volumeGroup.getVolumeGroupNumber());
			return new NIConfigResultImpl(volumeGroup, true, 0);
		}
	}

	/**
	 * Makes the changes the setters recorded on each volume: a new name; a new extent pool, to
	 * which the volume's extents move; a larger requested capacity, the added extents coming from
	 * its pool (a volume does not shrink).
	 */
	public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIConfigResult[] results = new NIConfigResult[volumes.length];
			for (int i = 0; i < volumes.length; i++) {
				NIVolumeID id = (NIVolumeID) volumes[i].getID();
				int code = modify(image, image.volumes.get(id), volumes[i]);
				results[i] = new NIConfigResultImpl(id, code == 0, code);
			}
			return results;
		}
	}

	private static int modify(StorageImage image, NIVolumeImpl v, NIVolume request) {
		if (v == null)
			return StorageImage.ERR_NOT_FOUND;
		List<String> changed = request instanceof NIResourceImpl ? ((NIResourceImpl) request).getSetMethods()
				: Arrays.asList("setUserName", "setExtentPool", "setRequestedCapacity");
		int from = v.getExtentPool().getExtentPoolNumber();
		int to = from;
		long capacity = v.getCapacity();
		if (changed.contains("setExtentPool")) {
			NIExtentPoolID pool = request.getExtentPool();
			if (pool == null || !image.isMine(pool) || !image.pools.containsKey(pool.getExtentPoolNumber()))
				return StorageImage.ERR_NOT_FOUND;
			to = pool.getExtentPoolNumber();
		}
		if (changed.contains("setRequestedCapacity")) {
			if (request.getRequestedCapacity() < capacity)
				return StorageImage.ERR_STATE;
			capacity = request.getRequestedCapacity();
		}
		long before = StorageImage.extents(v.getCapacity());
		long after = StorageImage.extents(capacity);
		long free = image.pools.get(to) + (from == to ? before : 0);
		if (free < after)
			return StorageImage.ERR_STATE;
		image.pools.put(from, image.pools.get(from) + before);
		image.pools.put(to, image.pools.get(to) - after);
		String name = changed.contains("setUserName") ? request.getUserName() : v.getUserName();
		image.volumes.put((NIVolumeID) v.getID(), new NIVolumeImpl((NIVolumeID) v.getID(), name, new NIExtentPoolID(
				image.essid, to), v.getDataType(), v.getVolumeType(), capacity, v.getStorageAllocationMethod(), v
				.getExtentAllocationMethod()));
		return 0;
	}

	/** The ids of the volumes of the LSSs that pass the filter. */
	public NIConfigQueryResult filterQueryVolumes(NILSSID[] lsses, NIFilter filter) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NILSSID> wanted = Arrays.asList(lsses);
			List<NIVolumeID> found = new ArrayList<NIVolumeID>();
			for (NIVolumeImpl v : image.volumes.values())
				if (wanted.contains(((NIVolumeID) v.getID()).getLSS()) && filter.matches(v))
					found.add((NIVolumeID) v.getID());
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	public NIConfigQueryResult getExtentPools(NIESSID ess) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIExtentPool> found = new ArrayList<NIExtentPool>();
			if (image.essid.equals(ess))
				for (int n : image.pools.keySet())
					found.add(pool(image, n));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/** The pools of those ids that the image has. */
	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] extentPools) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NIExtentPool> found = new ArrayList<NIExtentPool>();
			for (NIExtentPoolID id : extentPools)
				if (hasPool(image, id))
					found.add(pool(image, id.getExtentPoolNumber()));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	private static boolean hasPool(StorageImage image, NIExtentPoolID id) {
		return id != null && image.isMine(id) && image.pools.containsKey(id.getExtentPoolNumber());
	}

	/** A fixed block pool: its volumes, and its extents free, of its volumes and of its repository. */
	private static NIExtentPool pool(StorageImage image, int n) {
		int count = 0;
		for (NIVolumeImpl v : image.volumes.values())
			if (v.getExtentPool().getExtentPoolNumber() == n)
				count++;
		return new NIExtentPoolImpl(new NIExtentPoolID(image.essid, n), image.poolNames.get(n), NIExtentTypeFB.Option,
				count, image.pools.get(n) + volumeExtents(image, n) + repositoryExtents(image, n));
	}

	private static long volumeExtents(StorageImage image, int pool) {
		long extents = 0;
		for (NIVolumeImpl v : image.volumes.values())
			if (v.getExtentPool().getExtentPoolNumber() == pool)
				extents += StorageImage.extents(v.getCapacity());
		return extents;
	}

	private static long repositoryExtents(StorageImage image, int pool) {
		StorageImage.Sefc s = image.sefcs.get(pool);
		return s == null ? 0 : StorageImage.extents(s.repository);
	}

	/** The extents of each volume, in its pool. */
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIExtentSummaryResult[] results = new NIExtentSummaryResult[volumes.length];
			for (int i = 0; i < volumes.length; i++) {
				NIVolumeImpl v = image.volumes.get(volumes[i]);
				results[i] = v == null ? new NIExtentSummaryResultImpl(volumes[i], null, 0, false,
						StorageImage.ERR_NOT_FOUND) : new NIExtentSummaryResultImpl(volumes[i], v.getExtentPool(),
						StorageImage.extents(v.getCapacity()), true, 0);
			}
			return results;
		}
	}

	/** The real extents of each pool, those of its volumes and repository, and its virtual capacity. */
	public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPools) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIExtentDescriptorsResult[] results = new NIExtentDescriptorsResult[extentPools.length];
			for (int i = 0; i < extentPools.length; i++) {
				if (!hasPool(image, extentPools[i])) {
					results[i] = new NIExtentDescriptorsResultImpl(extentPools[i], 0, 0, 0, 0, false,
							StorageImage.ERR_NOT_FOUND);
					continue;
				}
				int n = extentPools[i].getExtentPoolNumber();
				StorageImage.Sefc s = image.sefcs.get(n);
				results[i] = new NIExtentDescriptorsResultImpl(extentPools[i], pool(image, n).getNumExtents(),
						volumeExtents(image, n), repositoryExtents(image, n), s == null ? 0 : s.virtual, true, 0);
			}
			return results;
		}
	}

	/**
	 * The space-efficient storage of those pools that have one; the stand-in has none reached
	 * through copy services, whatever followCS asks.
	 */
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] extentPools, boolean followCS)
			throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NISefcStorage> found = new ArrayList<NISefcStorage>();
			for (NIExtentPoolID id : extentPools) {
				StorageImage.Sefc s = hasPool(image, id) ? image.sefcs.get(id.getExtentPoolNumber()) : null;
				if (s != null)
					found.add(new NISefcStorage(id, s.repository, s.virtual));
			}
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/**
	 * Creates the space-efficient storage of each pool that has none, its repository taking free
	 * extents of the pool.
	 */
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] storage) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[storage.length];
			for (int i = 0; i < storage.length; i++) {
				NIExtentPoolID id = storage[i].getExtentPoolID();
				long extents = StorageImage.extents(storage[i].getRepositoryCapacity());
				int code = 0;
				if (!hasPool(image, id))
					code = StorageImage.ERR_NOT_FOUND;
				else if (image.sefcs.containsKey(id.getExtentPoolNumber()) || extents < 1
						|| storage[i].getVirtualCapacityRequested() < 0
						|| image.pools.get(id.getExtentPoolNumber()) < extents)
					code = StorageImage.ERR_STATE;
				if (code == 0) {
					StorageImage.Sefc s = new StorageImage.Sefc();
					s.repository = storage[i].getRepositoryCapacity();
					s.virtual = storage[i].getVirtualCapacityRequested();
					image.sefcs.put(id.getExtentPoolNumber(), s);
					image.pools.put(id.getExtentPoolNumber(), image.pools.get(id.getExtentPoolNumber()) - extents);
				}
				results[i] = new NISefcStorageConfigResultImpl(id, code == 0, code);
			}
			return results;
		}
	}

	/** Gives the space-efficient storage of each pool the virtual capacity asked for. */
	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] storage) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[storage.length];
			for (int i = 0; i < storage.length; i++) {
				NIExtentPoolID id = storage[i].getExtentPoolID();
				StorageImage.Sefc s = hasPool(image, id) ? image.sefcs.get(id.getExtentPoolNumber()) : null;
				int code = s == null ? StorageImage.ERR_NOT_FOUND
						: storage[i].getVirtualCapacityRequested() < 0 ? StorageImage.ERR_STATE : 0;
				if (code == 0)
					s.virtual = storage[i].getVirtualCapacityRequested();
				results[i] = new NISefcStorageConfigResultImpl(id, code == 0, code);
			}
			return results;
		}
	}

	/**
	 * Deletes the space-efficient storage of each pool that has no track space-efficient volume,
	 * giving the repository's extents back to the pool.
	 */
	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] extentPools) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[extentPools.length];
			for (int i = 0; i < extentPools.length; i++) {
				NIExtentPoolID id = extentPools[i];
				int code = hasPool(image, id) && image.sefcs.containsKey(id.getExtentPoolNumber()) ? 0
						: StorageImage.ERR_NOT_FOUND;
				for (NIVolumeImpl v : image.volumes.values())
					if (code == 0 && v.getExtentPool().equals(id)
							&& v.getStorageAllocationMethod() == NIVolume.STORAGE_ALLOC_METHOD_TRACK_SE)
						code = StorageImage.ERR_STATE;
				if (code == 0) {
					long extents = repositoryExtents(image, id.getExtentPoolNumber());
					image.sefcs.remove(id.getExtentPoolNumber());
					image.pools.put(id.getExtentPoolNumber(), image.pools.get(id.getExtentPoolNumber()) + extents);
				}
				results[i] = new NISefcStorageConfigResultImpl(id, code == 0, code);
			}
			return results;
		}
	}

	/** The free extents of the pool. */
	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPool) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!hasPool(image, extentPool))
				return new NIExtentAvailabilityResultImpl(extentPool, 0, false, StorageImage.ERR_NOT_FOUND);
			return new NIExtentAvailabilityResultImpl(extentPool, image.pools.get(extentPool.getExtentPoolNumber())
					.intValue(), true, 0);
		}
	}

	public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPools)
			throws NIServerException {
		NIExtentAvailabilityResult[] results = new NIExtentAvailabilityResult[extentPools.length];
		for (int i = 0; i < extentPools.length; i++)
			results[i] = queryExtentAvailability(extentPools[i]);
		return results;
	}
}
