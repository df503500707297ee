// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.results.NICandidateConnectionResultImpl;
import com.ibm.storage.ess.ni.results.NICopyResultImpl;
import com.ibm.storage.ess.ni.results.NICopyServicesQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIFCPCandidateConnectionImpl;
import com.ibm.storage.ess.ni.results.NILogicalPPRCPathDataImpl;
import com.ibm.storage.ess.ni.results.NILogicalPPRCPathImpl;
import com.ibm.storage.ess.ni.results.NILogicalPathQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIPPRCPathStatus;
import com.ibm.storage.ess.ni.results.NIPPRCStateImpl;
import com.ibm.storage.ess.ni.results.NIQueryOutOfSyncResultImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * PPRC pairs and paths of the connected storage image. Establishing a pair whose reverse pair the
 * image holds as secondary is a failover: the image then holds the pair as a suspended primary,
 * and the other image keeps its view until a later establish of the same pair (a failback) is
 * sent to it.
 */
public class StandInPPRCService implements NIPPRCService {
	/** State of an established path. */
	private static final int PATH_ESTABLISHED = 1;

	private final StandInConnection connection;

	public StandInPPRCService(StandInConnection connection) {
		this.connection = connection;
	}

	/** The pair as the image sees it: as primary when it holds the source volume. */
	static NIRelationship relationship(StorageImage image, StorageImage.Pprc p) {
		boolean primary = image.isMine(p.source);
		return new NIRelationshipImpl(new NIResourceIDPair(p.source, p.target), new NIPPRCAttributeImpl(
				new NIPPRCStateImpl(p.code, primary), p.async, p.firstPass, primary));
	}

	/** The other image of the pair, when its data file lies beside this one's; else null. */
	private static StorageImage other(StorageImage image, StorageImage.Pprc p) {
		StorageImage other = image.other(image.isMine(p.source) ? p.target.getESS() : p.source.getESS());
		return other == image ? null : other;
	}

	/** Suspends, or with remove ends, the pair on the other image too, when that holds it. */
	private static void mirrorChange(StorageImage image, StorageImage.Pprc p, boolean remove) {
		StorageImage other = other(image, p);
		StorageImage.Pprc o = other == null ? null : other.pprc(p.source, p.target);
		if (o != null && remove)
			other.pprcs.remove(o);
		else if (o != null)
			o.code = StorageImage.CODE_SUSPENDED;
	}

	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options) throws NIServerException {
		boolean async = false;
		for (int i = 0; options != null && i < options.length; i++)
			async |= options[i] instanceof NIPPRCEstablishExtendedDistance;
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				int code = establish(image, (NIVolumeID) pairs[i].getSource(), (NIVolumeID) pairs[i].getTarget(), async);
				results[i] = new NICopyResultImpl(pairs[i], code == 0, code);
			}
			return results;
		}
	}

	private static int establish(StorageImage image, NIVolumeID s, NIVolumeID t, boolean async) {
		if (!image.volumes.containsKey(s))
			return StorageImage.ERR_NOT_FOUND;
		StorageImage.Pprc reverse = image.pprc(t, s);
		if (reverse != null) {
			image.pprcs.remove(reverse);
			StorageImage.Pprc p = new StorageImage.Pprc();
			p.source = s;
			p.target = t;
			p.async = async;
			p.code = StorageImage.CODE_SUSPENDED;
			image.pprcs.add(p);
			return 0;
		}
		StorageImage other = image.other(t.getESS());
		if (other != null && !other.volumes.containsKey(t))
			return StorageImage.ERR_NOT_FOUND;
		if (image.path(s.getLSS(), t.getLSS()) == null)
			return StorageImage.ERR_STATE;
		StorageImage.Pprc p = image.pprc(s, t);
		if (p == null) {
			p = new StorageImage.Pprc();
			p.source = s;
			p.target = t;
			image.pprcs.add(p);
		}
		p.async = async;
		p.code = async ? StorageImage.CODE_COPY_PENDING : StorageImage.CODE_FULL_DUPLEX;
		p.outOfSync = 0;
		other = other(image, p);
		if (other != null) {
			other.pprcs.remove(other.pprc(t, s));
			StorageImage.Pprc o = other.pprc(s, t);
			if (o == null) {
				o = new StorageImage.Pprc();
				o.source = s;
				o.target = t;
				other.pprcs.add(o);
			}
			o.async = p.async;
			o.code = p.code;
			o.outOfSync = 0;
		}
		return 0;
	}

	public NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] options) throws NIServerException {
		return change(pairs, false);
	}

	public NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options) throws NIServerException {
		return change(pairs, true);
	}

	/** Suspends or removes the pairs, on this image and on the other image of each pair. */
	private NICopyResult[] change(NIResourceIDPair[] pairs, boolean remove) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				StorageImage.Pprc p = image.pprc(pairs[i].getSource(), pairs[i].getTarget());
				if (p != null) {
					if (remove)
						image.pprcs.remove(p);
					else
						p.code = StorageImage.CODE_SUSPENDED;
					mirrorChange(image, p, remove);
				}
				results[i] = new NICopyResultImpl(pairs[i], p != null, p != null ? 0 : StorageImage.ERR_NOT_FOUND);
			}
			return results;
		}
	}

	/**
	 * Suspends every pair from the source LSS to the target LSS of each LSS pair, removes the
	 * paths between them and holds the source LSS long busy.
	 */
	public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				NILSSID source = (NILSSID) pairs[i].getSource();
				NILSSID target = (NILSSID) pairs[i].getTarget();
				boolean known = image.isMine(source) && image.lsses.contains(source.getLSSNumber());
				if (known) {
					for (StorageImage.Pprc p : image.pprcs) {
						if (p.source.getLSS().equals(source) && p.target.getLSS().equals(target)) {
							p.code = StorageImage.CODE_SUSPENDED;
							mirrorChange(image, p, false);
						}
					}
					image.paths.remove(image.path(source, target));
					image.longBusy.add(source.getLSSNumber());
				}
				results[i] = new NICopyResultImpl(pairs[i], known, known ? 0 : StorageImage.ERR_NOT_FOUND);
			}
			return results;
		}
	}

	/** Lets the source LSS of each LSS pair take I/O again after a freeze. */
	public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				NILSSID source = (NILSSID) pairs[i].getSource();
				boolean known = image.isMine(source) && image.lsses.contains(source.getLSSNumber());
				if (known)
					image.longBusy.remove(source.getLSSNumber());
				results[i] = new NICopyResultImpl(pairs[i], known, known ? 0 : StorageImage.ERR_NOT_FOUND);
			}
			return results;
		}
	}

	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Vector<NIRelationship> found = new Vector<NIRelationship>();
			for (NIResourceIDPair pair : pairs) {
				StorageImage.Pprc p = image.pprc(pair.getSource(), pair.getTarget());
				if (p != null)
					found.add(relationship(image, p));
			}
			return new NICopyServicesQueryResultImpl(found, true, 0);
		}
	}

	/** The pairs whose volume on this image lies between first and last. */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Vector<NIRelationship> found = new Vector<NIRelationship>();
			for (StorageImage.Pprc p : image.pprcs) {
				if ((image.isMine(p.source) && StorageImage.inRange(p.source, first, last))
						|| (image.isMine(p.target) && StorageImage.inRange(p.target, first, last)))
					found.add(relationship(image, p));
			}
			return new NICopyServicesQueryResultImpl(found, true, 0);
		}
	}

	/** The out-of-sync tracks of each pair; -1 and a failed result for a pair the image lacks. */
	public NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			long[] tracks = new long[pairs.length];
			boolean all = true;
			for (int i = 0; i < pairs.length; i++) {
				StorageImage.Pprc p = image.pprc(pairs[i].getSource(), pairs[i].getTarget());
				tracks[i] = p != null ? p.outOfSync : -1;
				all &= p != null;
			}
			return new NIQueryOutOfSyncResultImpl(tracks, all, all ? 0 : StorageImage.ERR_NOT_FOUND);
		}
	}

	/** The port pairs cabled from this image to the image of the target LSS. */
	public NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID source, NILSSID target)
			throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!image.isMine(source) || !image.lsses.contains(source.getLSSNumber()))
				return new NICandidateConnectionResultImpl(null, false, StorageImage.ERR_NOT_FOUND);
			List<NIPPRCCandidateConnection> found = new ArrayList<NIPPRCCandidateConnection>();
			for (StorageImage.Link l : image.links)
				if (l.remote.getESS().equals(target.getESS()))
					found.add(new NIFCPCandidateConnectionImpl(new NIHostPortID(image.essid, l.port), l.remote));
			return new NICandidateConnectionResultImpl(found.toArray(new NIPPRCCandidateConnection[found.size()]), true,
					0);
		}
	}

	/** The paths of this image whose source or target LSS is one of the given ones. */
	public NILogicalPathQueryResult queryPPRCPath(NILSSID[] lsses) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NILSSID> wanted = Arrays.asList(lsses);
			Vector<NILogicalPPRCPath> found = new Vector<NILogicalPPRCPath>();
			for (StorageImage.Path p : image.paths) {
				if (!wanted.contains(p.source) && !wanted.contains(p.target))
					continue;
				NILogicalPPRCPathData[] data = new NILogicalPPRCPathData[p.ports.size()];
				for (int i = 0; i < data.length; i++)
					data[i] = new NILogicalPPRCPathDataImpl(new NIPPRCPathStatus(PATH_ESTABLISHED), new NIHostPortID(
							image.essid, p.ports.get(i)[0]), new NIHostPortID(p.target.getESS(), p.ports.get(i)[1]));
				StorageImage other = image.other(p.target.getESS());
				found.add(new NILogicalPPRCPathImpl(new NIResourceIDPair(p.source, p.target), data, PATH_ESTABLISHED,
						other != null ? other.essid.getWWNN() : 0));
			}
			return new NILogicalPathQueryResultImpl(found, true, 0);
		}
	}

	/**
	 * Establishes the path over the given port pairs, each of which must be cabled; with
	 * DoNotCreateIfPathExists an existing path is left as it is.
	 */
	public NICopyResult establishPath(NILSSID source, NILSSID target, NIPPRCEstablishPath[] options,
			NIPPRCCandidateConnection[] connections) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIResourceIDPair pair = new NIResourceIDPair(source, target);
			if (!image.isMine(source) || !image.lsses.contains(source.getLSSNumber()))
				return new NICopyResultImpl(pair, false, StorageImage.ERR_NOT_FOUND);
			StorageImage.Path existing = image.path(source, target);
			if (existing != null && Arrays.asList(options).contains(NIPPRCEstablishPathDoNotCreateIfPathExists.Option))
				return new NICopyResultImpl(pair, true, 0);
			StorageImage.Path p = new StorageImage.Path();
			p.source = source;
			p.target = target;
			for (NIPPRCCandidateConnection c : connections) {
				NIHostPortID attached = ((NIFCPCandidateConnection) c).getAttachedPort();
				boolean cabled = false;
				for (StorageImage.Link l : image.links)
					cabled |= l.port == c.getSourcePort().getPortID() && l.remote.equals(attached);
				if (!cabled || !attached.getESS().equals(target.getESS()))
					return new NICopyResultImpl(pair, false, StorageImage.ERR_STATE);
				p.ports.add(new int[] { c.getSourcePort().getPortID(), attached.getPortID() });
			}
			if (p.ports.isEmpty())
				return new NICopyResultImpl(pair, false, StorageImage.ERR_STATE);
			image.paths.remove(existing);
			image.paths.add(p);
			return new NICopyResultImpl(pair, true, 0);
		}
	}
}
