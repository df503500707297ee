/*
 * Declares session membership calls that take an LSS, a session id and NISession options. Each
 * returns an NISessionResult and declares the four checked exceptions.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NISession;

/**
 * Session membership of volumes.
 */
public interface NISessionService {

	public NISessionResult manageSession(NILSSID lss, NISessionID session, NISession[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Adds the volumes to the manageSession arguments, as plain ints rather than NIVolumeID,
	 * placed between the session and the options.
	 */
	public NISessionResult manageMemberSession(NILSSID lss, NISessionID session, int[] volumes, NISession[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
