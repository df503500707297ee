package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.error.GMQueryFailedException;
import com.ibm.hsg.sra.ct.error.InaccessibleDataException;
import com.ibm.hsg.sra.ct.error.LSSFullException;
import com.ibm.hsg.sra.ct.error.QueryFailedException;
import com.ibm.hsg.sra.ct.error.VolumeQueryFailedException;
import com.ibm.hsg.sra.ct.error.XDCQueryFailedException;
import com.ibm.hsg.sra.ct.util.ILock;
import com.ibm.hsg.sra.ct.util.LockFactory;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.TimeUtil;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * Wraps the storage server's NI commands. Every public method catches the server and query
 * exceptions, logs them, and returns null instead of throwing. Callers must treat null as failure.
 */
public class DS8KService implements IArrayService {

	private NIAsyncPPRCService niAsyncPPRCSvc = null;
	private static final Logger log = new Logger("EssniService");

	/**
	 * This overload sends an empty master/subordinate association array. Use the other overload to
	 * pass associations.
	 */
	public NIAsyncPPRCResult createGmSession(DS8KService essniService,
			int asyncSession, LogicalSubsystem masterLSS,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::createGmSession()" + " Start");

		NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, masterLSS);
		NIAsyncPPRCResult gmSessionResult = null;
		try {
			// Every session ID in this class is built with 64 as the first argument and the
			// caller's number as the second. Keep this consistent so create, query, pause and
			// resume address the same session.
			NISessionID sessionID = new NISessionID(64, asyncSession);
			NIResourceIDPair masterSlaveAssoc[] = new NIResourceIDPair[0];
			gmSessionResult = new CreateGMSessionCommand().createGmSession(this, sessionID,
					niMasterLSS, masterSlaveAssoc, options);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::createGmSession()" + " End");
		return gmSessionResult;
	}

	public NIAsyncPPRCResult createGmSession(DS8KService essniService,
			int asyncSession, LogicalSubsystem masterLSS, NIResourceIDPair masterSlaveAssoc[],
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::createGmSession()" + " Start");

		NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, masterLSS);
		NIAsyncPPRCResult gmSessionResult = null;
		try {
			NISessionID sessionID = new NISessionID(64, asyncSession);
			gmSessionResult = new CreateGMSessionCommand().createGmSession(this, sessionID,
					niMasterLSS, masterSlaveAssoc, options);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::createGmSession()" + " End");
		return gmSessionResult;
	}

	public NIConfigResult[] attachVolumesToHost(Lun volumes[], long wwpns[], int timeOutSecs) {
		log.printVerbose(this.getClass().getName() + "::attachVolumesToHost()" + " Start");
		NIVolumeID[] vols = new NIVolumeID[volumes.length];
		NIConfigResult[] results = null;
		for (int i = 0; i < volumes.length; i++) {
			vols[i] = (NIVolumeID) LunUtil.getNIVolumeID(this, volumes[i]);

		}
		// The lock comes from the current thread's name, so callers are serialized by whatever
		// LockFactory ties to that name. The same scheme is used in createVolumeWithLock.
		ILock lock = LockFactory.getLock(Thread.currentThread().getName());
		try {
			boolean isTimeOut = false;
			Date startedDate = new Date();
			// Waits for the lock in 3-second steps until timeOutSecs has passed. On timeout no
			// attach is sent and null is returned.
			while (true) {
				boolean hasLock = lock.retrieveLock();
				if (hasLock) {
					results = new AttachVolumesToHostCommand()
							.attachVolumesToHost(this, vols, wwpns);
					break;
				} else {
					// Wait for some time and try again
					log.printInfo(Thread.currentThread().getName() + " waits for file lock...");
					Thread.currentThread();
					Thread.sleep(3000);
				}
				isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				if (isTimeOut) {
					break;
				}
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (NIServerException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (QueryFailedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on every path, whether the lock was obtained or not.
			lock.releaseLock();
			lock = null;
		}
		log.printVerbose(this.getClass().getName() + "::attachVolumesToHost()" + " End");
		return results;

	}

	public NIConfigResult[] attachVolumesToHost(Lun volumes[], String wwpns[], int timeOutSecs) {
		long lWWPNS[] = new long[wwpns.length];

		for (int i = 0; i < wwpns.length; i++) {
			// Colons are removed and the rest is read as hex. For example
			// "10:00:00:00:c9:12:34:56" becomes 0x10000000C9123456. An empty or non-hex entry
			// makes BigInteger throw NumberFormatException, which is not caught here.
			BigInteger bi = new BigInteger(wwpns[i].replaceAll(":", ""), 16);
			// longValue keeps only the low 64 bits. A WWPN whose top bit is set, such as one
			// starting with "c0", becomes a negative long.
			lWWPNS[i] = bi.longValue();
		}
		return attachVolumesToHost(volumes, lWWPNS, timeOutSecs);

	}

	public List<Lun> queryAttachedVolumes(long wwpns[]) {
		log.printVerbose(this.getClass().getName() + "::queryAttachedVolumes()" + " Start");
		List<Lun> results = null;
		try {
			results = new QueryAttachedVolumesCommand().queryAttachedVolumes(this, wwpns);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			e.printStackTrace();
			log.printError(e.getMessage());
		} catch (QueryFailedException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::queryAttachedVolumes()" + " End");
		return results;
	}

	/**
	 * The essniService argument is not used; the query always runs against this instance.
	 */
	public List<Lun> queryAllVolumes(DS8KService essniService) {
		log.printVerbose(this.getClass().getName() + "::queryAllVolumes()" + " Start");

		List<Lun> results = null;
		try {
			results = new QueryAllVolumesCommand().queryAllVolumes(this);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		} catch (QueryFailedException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::queryAllVolumes()" + " End");
		return results;
	}

	/**
	 * Same as the single-argument queryAttachedVolumes, except that NIServerException is logged
	 * here without a stack trace.
	 */
	public List<Lun> queryAttachedVolumes(DS8KService essniService, long wwpns[]) {
		log.printVerbose(this.getClass().getName() + "::queryAttachedVolumes()" + " Start");
		List<Lun> results = null;
		try {
			results = new QueryAttachedVolumesCommand().queryAttachedVolumes(this, wwpns);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		} catch (QueryFailedException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::queryAttachedVolumes()" + " End");
		return results;
	}

	/**
	 * Also returns null when the GM query fails or the data cannot be read. In both cases the
	 * exception is logged.
	 */
	public NIAsyncPPRCStatus queryGMMaster(DS8KService essniService, LogicalSubsystem masterLss,
			int sessionID) {
		log.printVerbose(this.getClass().getName() + "::queryGMMaster()" + " Start");
		NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, masterLss);
		NIAsyncPPRCStatus result = null;
		try {
			NISessionID niSessionID = new NISessionID(64, sessionID);
			result = new QueryGMMasterCommand().queryGMMaster(this, niMasterLSS, niSessionID);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		} catch (GMQueryFailedException e) {
			log.printError(e.getMessage());
		} catch (InaccessibleDataException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::queryGMMaster()" + " End");
		return result;
	}

	/**
	 * The essniService argument is passed on to createVolumeWithLock, but the command itself runs
	 * against this instance.
	 */
	public NIConfigCreatedResult createVolume(DS8KService essniService,
			NIExtentPoolID extentPoolId, long capacity, LogicalSubsystem lss,
			SpaceEfficientType spaceEfficientType, int timeOutSecs) {
		log.printVerbose(this.getClass().getName() + "::createVolume()" + " Start");
		NIConfigCreatedResult result = createVolumeWithLock(essniService, extentPoolId, capacity,
				lss, spaceEfficientType, timeOutSecs);
		// The retry loop only starts when the first attempt returned a result. A null result, from
		// an exception or a lock timeout, is handed back at once without retrying.
		if (result != null) {
			boolean isTimeOut = false;
			Date startedDate = new Date();
			// Retry while the server reports this result code, until the timeout expires
			while (result != null && !isTimeOut && result.getCode() == -1101835262) {
				try {
					log.printInfo("Wait for some time to create volume again ...");
					Thread.currentThread();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				result = createVolumeWithLock(essniService, extentPoolId, capacity, lss,
						spaceEfficientType, timeOutSecs);
			}
		}
		log.printVerbose(this.getClass().getName() + "::createVolume()" + " End");
		return result;
	}

	/**
	 * Takes the per-thread lock before creating the volume, so creation happens only while the
	 * lock is held. Returns null on a lock timeout or on any caught failure.
	 */
	private NIConfigCreatedResult createVolumeWithLock(DS8KService essniService,
			NIExtentPoolID extentPoolId, long capacity, LogicalSubsystem lss,
			SpaceEfficientType spaceEfficientType, int timeOutSecs) {
		NILSSID lssid = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
		NIConfigCreatedResult result = null;
		ILock lock = LockFactory.getLock(Thread.currentThread().getName());
		try {
			boolean isTimeOut = false;
			Date startedDate = new Date();
			// The lock is tried again about every 3 seconds. The timeout is checked only after a
			// failed try, because a successful try leaves the loop at once.
			while (true) {
				boolean hasLock = lock.retrieveLock();
				if (hasLock) {
					result = new CreateVolumeCommand().createVolume(this, extentPoolId, capacity,
							lssid, spaceEfficientType);
					break;
				} else {
					// Wait for some time and try again
					log.printInfo(Thread.currentThread().getName() + " waits for file lock...");
					Thread.currentThread();
					Thread.sleep(3000);
				}

				isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				if (isTimeOut) {
					break;
				}
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		} catch (VolumeQueryFailedException e) {
			log.printError(e.getMessage());
		} catch (LSSFullException e) {
			log.printError(e.getMessage());
		} catch (IOException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} finally {
			// This runs on every exit, including a timeout where the lock was never obtained.
			lock.releaseLock();
			lock = null;
		}
		return result;
	}

	/**
	 * Returns null if the server rejects the request. Per-pair outcomes are reported only in the
	 * returned results.
	 */
	public NICopyResult[] establishPPRCCommand(DS8KService essniService, PPRCType pprcType,
			NIResourceIDPair pairs[], NIPPRCEstablish pprcEstablishOptions[]) {
		log.printVerbose(this.getClass().getName() + "::establishPPRCCommand()" + " Start");
		NICopyResult[] results = null;
		try {
			results = new EstablishPPRCCommand().establishPPRCCommand(this, pprcType, pairs,
					pprcEstablishOptions);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::establishPPRCCommand()" + " End");
		return results;
	}

	/**
	 * Returns null when the XDC query fails or the data cannot be read, as well as on server
	 * errors.
	 */
	public List<NIXDCSessionInfo> QueryGMSession(DS8KService essniService,
			LogicalSubsystem lss, NIXDCQuerySession options[]) {
		log.printVerbose(this.getClass().getName() + "::QueryGMSession()" + " Start");
		NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
		List<NIXDCSessionInfo> result = null;
		try {
			result = new QueryGMSessionCommand().QueryGMSession(this, lssID, options);
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		} catch (XDCQueryFailedException e) {
			log.printError(e.getMessage());
		} catch (InaccessibleDataException e) {
			log.printError(e.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::QueryGMSession()" + " End");
		return result;
	}

	public NIAsyncPPRCResult pauseGMSession(int session, LogicalSubsystem lssMaster,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::pauseGMSession()" + " Start");
		// Only this overload checks for a null master LSS. The other pause and resume methods pass
		// it straight to LogicalSubsystemUtil.
		if (lssMaster == null) {
			log.printError("Master LSS is null");
			return null;
		}
		// niAsyncPPRCSvc starts out null and is used directly below, so this call has to come
		// first.
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
			// An empty association array means the pause request names no subordinate pairs.
			NIResourceIDPair masterSlaveAssoc[] = new NIResourceIDPair[0];
			asyncPPRCResult = niAsyncPPRCSvc.pauseAsyncPPRC(sessionID, niMasterLSS,
					masterSlaveAssoc, options);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::pauseGMSession()" + " End");
		return asyncPPRCResult;
	}

	public NIAsyncPPRCResult pauseGMSession(int session, LogicalSubsystem lssMaster,
			NIResourceIDPair masterSlaveAssoc[], NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::pauseGMSession()" + " Start");
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
			asyncPPRCResult = niAsyncPPRCSvc.pauseAsyncPPRC(sessionID, niMasterLSS,
					masterSlaveAssoc, options);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::pauseGMSession()" + " End");
		return asyncPPRCResult;
	}

	public NIAsyncPPRCResult resumeGMSession(int session, LogicalSubsystem lssMaster,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::resumeGMSession()" + " Start");
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
			// An empty association array, as in the matching pause overload.
			NIResourceIDPair masterSlaveAssoc[] = new NIResourceIDPair[0];
			asyncPPRCResult = niAsyncPPRCSvc.resumeAsyncPPRC(sessionID, niMasterLSS,
					masterSlaveAssoc, options);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::resumeGMSession()" + " End");
		return asyncPPRCResult;
	}

	public NIAsyncPPRCResult resumeGMSession(int session, LogicalSubsystem lssMaster,
			NIResourceIDPair masterSlaveAssoc[], NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::resumeGMSession()" + " Start");
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
			asyncPPRCResult = niAsyncPPRCSvc.resumeAsyncPPRC(sessionID, niMasterLSS,
					masterSlaveAssoc, options);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::resumeGMSession()" + " End");
		return asyncPPRCResult;
	}

}
