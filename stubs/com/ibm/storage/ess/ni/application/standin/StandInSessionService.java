// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.results.NISessionResultImpl;
import com.ibm.storage.ess.ni.services.NISessionService;

import java.util.Arrays;

/**
 * Sessions of the LSSs of the connected storage image and their member volumes.
 */
public class StandInSessionService implements NISessionService {
	private final StandInConnection connection;

	public StandInSessionService(StandInConnection connection) {
		this.connection = connection;
	}

	/**
	 * Opens the session on the LSS, or with MemberRemove closes it there once no member volume of
	 * the LSS and no Global Mirror master is left in it.
	 */
	public NISessionResult manageSession(NILSSID lss, NISessionID session, NISession[] options)
			throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!image.isMine(lss) || !image.lsses.contains(lss.getLSSNumber()))
				return new NISessionResultImpl(false, StorageImage.ERR_NOT_FOUND);
			int n = lss.getLSSNumber();
			StorageImage.Session s = image.sessions.get(session.getSessionNumber());
			if (!Arrays.asList(options).contains(NISessionMemberRemove.Option)) {
				if (s == null) {
					s = new StorageImage.Session();
					image.sessions.put(session.getSessionNumber(), s);
				}
				boolean opened = s.lsses.add(n);
				return new NISessionResultImpl(opened, opened ? 0 : StorageImage.ERR_STATE);
			}
			if (s == null || !s.lsses.contains(n))
				return new NISessionResultImpl(false, StorageImage.ERR_NOT_FOUND);
			for (NIVolumeID v : s.volumes)
				if (v.getLSS().getLSSNumber() == n)
					return new NISessionResultImpl(false, StorageImage.ERR_STATE);
			if (Integer.valueOf(n).equals(s.master))
				return new NISessionResultImpl(false, StorageImage.ERR_STATE);
			s.lsses.remove(n);
			if (s.lsses.isEmpty())
				image.sessions.remove(session.getSessionNumber());
			return new NISessionResultImpl(true, 0);
		}
	}

	/** Adds the volumes of the LSS to the session open there, or with MemberRemove takes them out. */
	public NISessionResult manageMemberSession(NILSSID lss, NISessionID session, int[] volumes, NISession[] options)
			throws NIServerException {
		boolean remove = Arrays.asList(options).contains(NISessionMemberRemove.Option);
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			StorageImage.Session s = image.sessions.get(session.getSessionNumber());
			if (!image.isMine(lss) || s == null || !s.lsses.contains(lss.getLSSNumber()))
				return new NISessionResultImpl(false, StorageImage.ERR_NOT_FOUND);
			for (int number : volumes) {
				NIVolumeID v = new NIVolumeID(image.essid, String.format("%02X%02X", lss.getLSSNumber(), number));
				if (!image.volumes.containsKey(v) || s.volumes.contains(v) == !remove)
					return new NISessionResultImpl(false, image.volumes.containsKey(v) ? StorageImage.ERR_STATE
							: StorageImage.ERR_NOT_FOUND);
			}
			for (int number : volumes) {
				NIVolumeID v = new NIVolumeID(image.essid, String.format("%02X%02X", lss.getLSSNumber(), number));
				if (remove)
					s.volumes.remove(v);
				else
					s.volumes.add(v);
			}
			return new NISessionResultImpl(true, 0);
		}
	}
}
