/*
 * Starts asynchronous PPRC on a subordinate LSS. It fetches the async PPRC service from the
 * DS8KService's ESSNI services and passes the session, the LSS, the master storage system id and
 * the options straight to that service. The service's result comes back unchanged, and any of the
 * four NI exceptions it throws propagates to the caller.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

public class AddSubordinateLSSCommand {

	public NIAsyncPPRCResult addSubordinateLSSCommand(DS8KService essniServices,
			NISessionID sessionID, NILSSID lssid, NIESSID masterESS,
			NIAsyncPPRC[] asyncPPRC)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {

		NIAsyncPPRCService asyncPPRCService = essniServices.getESSNIServices()
				.getAsyncPPRCService();

		return asyncPPRCService.startSubordinateAsyncPPRC(sessionID, lssid,
				masterESS, asyncPPRC);
	}

}
