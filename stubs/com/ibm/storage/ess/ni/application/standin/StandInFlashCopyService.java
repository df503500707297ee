// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.results.NICopyResultImpl;
import com.ibm.storage.ess.ni.results.NICopyServicesQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIFlashCopyAttributeImpl;
import com.ibm.storage.ess.ni.results.NIQueryOutOfSyncResultImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * FlashCopy relationships of the connected storage image. A background copy ends at once; a
 * withdraw with Commit or Revert keeps the relationship and ends its revertible state, a plain
 * withdraw removes it.
 */
public class StandInFlashCopyService implements NIFlashCopyService {
	private final StandInConnection connection;

	public StandInFlashCopyService(StandInConnection connection) {
		this.connection = connection;
	}

	/** The relationship, marked source or target as the volumes asked for hold it. */
	private static NIRelationship relationship(StorageImage.Flash f, boolean source, boolean target) {
		return new NIRelationshipImpl(new NIResourceIDPair(f.source, f.target), new NIFlashCopyAttributeImpl(source,
				target, true, f.persistent, f.record, f.background, false, f.inhibit, f.created, f.synced, true,
				f.revertible, false, f.outOfSync, f.sequence, false, false, false, false, false, false, 0, 0));
	}

	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			return establish(connection.image(), pairs, options);
		}
	}

	/**
	 * Establishes on the image that the conduit LSS of this image has a PPRC path to and that
	 * holds the pairs.
	 */
	public NICopyResult[] establishOverPPRCLink(NILSSID conduit, NIResourceIDPair[] pairs,
			NIFlashCopyEstablish[] options) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			StorageImage remote = pairs.length == 0 ? null : image.other(pairs[0].getSource().getESS());
			boolean linked = false;
			for (StorageImage.Path p : image.paths)
				linked |= p.source.equals(conduit) && remote != null && p.target.getESS().equals(remote.essid);
			if (!linked) {
				NICopyResult[] results = new NICopyResult[pairs.length];
				for (int i = 0; i < pairs.length; i++)
					results[i] = new NICopyResultImpl(pairs[i], false, StorageImage.ERR_STATE);
				return results;
			}
			return establish(remote, pairs, options);
		}
	}

	/**
	 * A new relationship of two volumes of the image, the target in no other FlashCopy; one that
	 * exists with change recording is refreshed when RecordChanges is asked again.
	 */
	private static NICopyResult[] establish(StorageImage image, NIResourceIDPair[] pairs,
			NIFlashCopyEstablish[] options) {
		List<NIFlashCopyEstablish> opts = Arrays.asList(options);
		NICopyResult[] results = new NICopyResult[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			NIVolumeID s = (NIVolumeID) pairs[i].getSource();
			NIVolumeID t = (NIVolumeID) pairs[i].getTarget();
			int code = 0;
			StorageImage.Flash f = image.flash(s, t);
			if (!image.volumes.containsKey(s) || !image.volumes.containsKey(t)) {
				code = StorageImage.ERR_NOT_FOUND;
			} else if (f != null) {
				if (f.record && opts.contains(NIFlashCopyEstablishRecordChanges.Option)) {
					f.synced = new Date();
					f.sequence++;
				} else
					code = StorageImage.ERR_STATE;
			} else {
				for (StorageImage.Flash other : image.flashes)
					if (other.target.equals(t) || other.source.equals(t) || other.target.equals(s))
						code = StorageImage.ERR_STATE;
				if (code == 0) {
					f = new StorageImage.Flash();
					f.source = s;
					f.target = t;
					f.persistent = opts.contains(NIFlashCopyEstablishPersistent.Option);
					f.record = opts.contains(NIFlashCopyEstablishRecordChanges.Option);
					f.background = !opts.contains(NIFlashCopyEstablishNoBackgroundCopy.Option);
					image.flashes.add(f);
				}
			}
			results[i] = new NICopyResultImpl(pairs[i], code == 0, code);
		}
		return results;
	}

	public NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options) throws NIServerException {
		List<NIFlashCopyWithdraw> opts = Arrays.asList(options);
		boolean keep = opts.contains(NIFlashCopyWithdrawCommit.Option) || opts.contains(NIFlashCopyWithdrawRevert.Option);
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				StorageImage.Flash f = image.flash(pairs[i].getSource(), pairs[i].getTarget());
				if (f != null && keep)
					f.revertible = false;
				else if (f != null)
					image.flashes.remove(f);
				results[i] = new NICopyResultImpl(pairs[i], f != null, f != null ? 0 : StorageImage.ERR_NOT_FOUND);
			}
			return results;
		}
	}

	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Vector<NIRelationship> found = new Vector<NIRelationship>();
			for (NIResourceIDPair pair : pairs) {
				StorageImage.Flash f = image.flash(pair.getSource(), pair.getTarget());
				if (f != null)
					found.add(relationship(f, true, false));
			}
			return new NICopyServicesQueryResultImpl(found, true, 0);
		}
	}

	public NICopyServicesQueryResult queryRelationship(NIVolumeID volume) throws NIServerException {
		return queryRelationship(volume, volume);
	}

	/** The relationships with a source or a target between first and last. */
	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Vector<NIRelationship> found = new Vector<NIRelationship>();
			for (StorageImage.Flash f : image.flashes) {
				boolean source = StorageImage.inRange(f.source, first, last);
				boolean target = StorageImage.inRange(f.target, first, last);
				if (source || target)
					found.add(relationship(f, source, target));
			}
			return new NICopyServicesQueryResultImpl(found, true, 0);
		}
	}

	/**
	 * The out-of-sync tracks of each pair, given in either direction; -1 and a failed result for a
	 * pair the image lacks.
	 */
	public NIQueryOutOfSyncResult queryOutOfSync(NIResourceIDPair[] pairs) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			long[] tracks = new long[pairs.length];
			boolean all = true;
			for (int i = 0; i < pairs.length; i++) {
				StorageImage.Flash f = image.flash(pairs[i].getSource(), pairs[i].getTarget());
				if (f == null)
					f = image.flash(pairs[i].getTarget(), pairs[i].getSource());
				tracks[i] = f != null ? f.outOfSync : -1;
				all &= f != null;
			}
			return new NIQueryOutOfSyncResultImpl(tracks, all, all ? 0 : StorageImage.ERR_NOT_FOUND);
		}
	}

	/** Lets each LSS take I/O again after a FlashCopy consistency group was formed. */
	public NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lsses) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NICopyResult[] results = new NICopyResult[lsses.length];
			for (int i = 0; i < lsses.length; i++) {
				boolean known = image.isMine(lsses[i]) && image.lsses.contains(lsses[i].getLSSNumber());
				if (known)
					image.longBusy.remove(lsses[i].getLSSNumber());
				results[i] = new NICopyResultImpl(new NIResourceIDPair(lsses[i], lsses[i]), known,
						known ? 0 : StorageImage.ERR_NOT_FOUND);
			}
			return results;
		}
	}
}
