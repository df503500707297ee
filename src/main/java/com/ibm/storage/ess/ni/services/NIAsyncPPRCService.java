/*
 * Declares the contract for asynchronous PPRC sessions and has no behavior of its own. The
 * session-changing calls name a session by NISessionID and a master by NILSSID, and most of them
 * also list subordinate NIResourceIDPair entries and pass an NIAsyncPPRC option array. The start,
 * pause, resume and terminate calls share that shape and return an NIAsyncPPRCResult, while the
 * query calls return status objects. Every method declares the same four checked exceptions, so
 * each call must handle unavailable, server, unsupported and unauthorized failures.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;

/**
 * Global Mirror (asynchronous PPRC) sessions.
 */
public interface NIAsyncPPRCService {

	/**
	 * Only start takes timing values: three ints given before the master, next to the consistency
	 * group interval. Their units and ranges are not set by this signature.
	 */
	public NIAsyncPPRCResult startAsyncPPRC(NISessionID session, int cgInterval, int maxCoordinationInterval, int maxConsistencyGroupDrainTime, NILSSID master, NIResourceIDPair[] subordinates, NIAsyncPPRC[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Differs from start in taking one LSS and naming the master as an NIESSID storage image
	 * instead of an LSS. It takes no subordinates and no timing values.
	 */
	public NIAsyncPPRCResult startSubordinateAsyncPPRC(NISessionID session, NILSSID lss, NIESSID master, NIAsyncPPRC[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Pause, resume and terminate take the same arguments in the same order, so a caller can drive
	 * all three from one set of session, master, subordinates and options.
	 */
	public NIAsyncPPRCResult pauseAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates, NIAsyncPPRC[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIAsyncPPRCResult resumeAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates, NIAsyncPPRC[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIAsyncPPRCResult terminateAsyncPPRC(NISessionID session, NILSSID master, NIResourceIDPair[] subordinates, NIAsyncPPRC[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Two overloads: this one asks by LSS alone, and the next narrows the query to one session.
	 */
	public NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NIAsyncPPRCStatus queryAsyncPPRC(NILSSID lss, NISessionID session) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The XDC queries return their own status types and take their own option arrays instead of
	 * NIAsyncPPRC.
	 */
	public NIXDCSessionStatus queryXDCSession(NILSSID lss, NIXDCQuerySession[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Takes the session before the LSS, the reverse of the two-argument queryAsyncPPRC overload.
	 */
	public NIXDCOutOfSyncStatus queryXDCOutOfSync(NISessionID session, NILSSID lss, NIXDCQueryOOS[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
