// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCMasterInfo;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCMasterInfoImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCResultImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCOutOfSyncStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionInfoImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionStatusImpl;
import com.ibm.storage.ess.ni.results.NIXDCSessionVolumeInfoImpl;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Global Mirror of the sessions of the connected storage image: started on a master LSS, with
 * subordinate LSSs, paused, resumed and ended.
 */
public class StandInAsyncPPRCService implements NIAsyncPPRCService {
	/** Session class of the session ids the stand-in hands out. */
	private static final int SESSION_CLASS = 64;

	/** Status of a session in normal state. */
	private static final int XDC_NORMAL_STATE = 0;

	private final StandInConnection connection;

	public StandInAsyncPPRCService(StandInConnection connection) {
		this.connection = connection;
	}

	private static boolean isOpen(StorageImage image, NILSSID lss, StorageImage.Session s) {
		return s != null && image.isMine(lss) && s.lsses.contains(lss.getLSSNumber());
	}

	/**
	 * Starts the Global Mirror of a session open on the master LSS; each association names the
	 * master LSS and a subordinate LSS on which the session is open too.
	 */
	public NIAsyncPPRCResult startAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationInterval,
			int maxConsistencyGroupDrainTime, NILSSID master, NIResourceIDPair[] subordinates, NIAsyncPPRC[] options)
			throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			StorageImage.Session s = image.sessions.get(session.getSessionNumber());
			if (!isOpen(image, master, s))
				return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_NOT_FOUND);
			if (s.masterImage != null)
				return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_STATE);
			List<StorageImage.Session> subs = new ArrayList<StorageImage.Session>();
			for (NIResourceIDPair pair : subordinates) {
				NILSSID lss = (NILSSID) pair.getTarget();
				StorageImage other = image.other(lss.getESS());
				StorageImage.Session o = other == null ? null : other.sessions.get(session.getSessionNumber());
				if (!isOpen(other, lss, o) || (o.masterImage != null && o != s))
					return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_STATE);
				subs.add(o);
			}
			for (StorageImage.Session o : subs)
				o.masterImage = image.essid;
			s.master = master.getLSSNumber();
			s.masterImage = image.essid;
			s.paused = false;
			return new NIAsyncPPRCResultImpl(true, 0);
		}
	}

	/** Makes the LSS, on which the session is open, a subordinate of the master image's session. */
	public NIAsyncPPRCResult startSubordinateAsyncPPRC(NISessionID session, NILSSID lss, NIESSID master,
			NIAsyncPPRC[] options) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			StorageImage.Session s = image.sessions.get(session.getSessionNumber());
			if (!isOpen(image, lss, s))
				return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_NOT_FOUND);
			if (s.masterImage != null && !s.masterImage.equals(master))
				return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_STATE);
			s.masterImage = master;
			return new NIAsyncPPRCResultImpl(true, 0);
		}
	}

	public NIAsyncPPRCResult pauseAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates,
			NIAsyncPPRC[] options) throws NIServerException {
		return change(session, master, Boolean.TRUE);
	}

	public NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates,
			NIAsyncPPRC[] options) throws NIServerException {
		return change(session, master, Boolean.FALSE);
	}

	/** Ends the Global Mirror; the session stays open on its LSSs with its volumes. */
	public NIAsyncPPRCResult terminateAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates,
			NIAsyncPPRC[] options) throws NIServerException {
		return change(session, master, null);
	}

	/** Pauses (true), resumes (false) or ends (null) the Global Mirror run from the master LSS. */
	private NIAsyncPPRCResult change(NISessionID session, NILSSID master, Boolean pause) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			StorageImage.Session s = image.sessions.get(session.getSessionNumber());
			if (!isOpen(image, master, s) || !Integer.valueOf(master.getLSSNumber()).equals(s.master))
				return new NIAsyncPPRCResultImpl(false, StorageImage.ERR_NOT_FOUND);
			if (pause != null) {
				s.paused = pause.booleanValue();
				return new NIAsyncPPRCResultImpl(true, 0);
			}
			for (StorageImage other : images(image)) {
				StorageImage.Session o = other.sessions.get(session.getSessionNumber());
				if (o != null && image.essid.equals(o.masterImage)) {
					o.masterImage = null;
				}
			}
			s.master = null;
			s.paused = false;
			return new NIAsyncPPRCResultImpl(true, 0);
		}
	}

	/** This image and the images its paths lead to. */
	private static List<StorageImage> images(StorageImage image) {
		List<StorageImage> l = new ArrayList<StorageImage>();
		l.add(image);
		for (StorageImage.Path p : image.paths) {
			StorageImage other = image.other(p.target.getESS());
			if (other != null && !l.contains(other))
				l.add(other);
		}
		return l;
	}

	public NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss) throws NIServerException {
		return query(null);
	}

	public NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss, NISessionID session) throws NIServerException {
		return query(session);
	}

	/**
	 * The master of each Global Mirror of the image, whatever LSS is asked: consistency state 1
	 * while it forms consistency groups, 0 while paused.
	 */
	private NIAsyncPPRCStatus query(NISessionID only) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Map<NISessionID, NIAsyncPPRCMasterInfo> masters = new LinkedHashMap<NISessionID, NIAsyncPPRCMasterInfo>();
			for (Map.Entry<Integer, StorageImage.Session> e : image.sessions.entrySet()) {
				StorageImage.Session s = e.getValue();
				NISessionID id = new NISessionID(SESSION_CLASS, e.getKey());
				if (s.masterImage == null || (only != null && !only.equals(id)))
					continue;
				StorageImage m = image.other(s.masterImage);
				StorageImage.Session ms = m == null ? null : m.sessions.get(e.getKey());
				String serial = s.masterImage.toString().substring(s.masterImage.toString().indexOf('-') + 1);
				masters.put(id, new NIAsyncPPRCMasterInfoImpl(true, 0, serial.substring(0, 2), serial.substring(2),
						ms == null || ms.master == null ? -1 : ms.master, ms != null && !ms.paused ? 1 : 0));
			}
			return new NIAsyncPPRCStatusImpl(true, 0, masters, false);
		}
	}

	/** The sessions open on the LSS, each with its volumes of that LSS. */
	public NIXDCSessionStatus queryXDCSession(NILSSID lss, NIXDCQuerySession[] options) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Map<NISessionID, NIXDCSessionInfo> sessions = new LinkedHashMap<NISessionID, NIXDCSessionInfo>();
			if (!image.isMine(lss) || !image.lsses.contains(lss.getLSSNumber()))
				return new NIXDCSessionStatusImpl(false, StorageImage.ERR_NOT_FOUND, sessions, false);
			for (Map.Entry<Integer, StorageImage.Session> e : image.sessions.entrySet()) {
				if (!e.getValue().lsses.contains(lss.getLSSNumber()))
					continue;
				List<NIXDCSessionVolumeInfo> volumes = new ArrayList<NIXDCSessionVolumeInfo>();
				for (NIVolumeID v : e.getValue().volumes)
					if (v.getLSS().equals(lss))
						volumes.add(new NIXDCSessionVolumeInfoImpl(v));
				NISessionID id = new NISessionID(SESSION_CLASS, e.getKey());
				sessions.put(id, new NIXDCSessionInfoImpl(id, XDC_NORMAL_STATE, volumes));
			}
			return new NIXDCSessionStatusImpl(true, 0, sessions, false);
		}
	}

	public NIXDCOutOfSyncStatus queryXDCOutOfSync(NISessionID session, NILSSID lss, NIXDCQueryOOS[] options)
			throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			boolean open = isOpen(image, lss, image.sessions.get(session.getSessionNumber()));
			return new NIXDCOutOfSyncStatusImpl(open, open ? 0 : StorageImage.ERR_NOT_FOUND);
		}
	}
}
