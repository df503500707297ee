/*
 * Runs a Global Mirror status query against one master LSS through the async PPRC service of the
 * given DS8KService connection and hands back the raw status. An unsuccessful result or an
 * inaccessible-data result is turned into a checked exception instead.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.GMQueryFailedException;
import com.ibm.hsg.sra.ct.error.InaccessibleDataException;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

public class QueryGMMasterCommand {

	public NIAsyncPPRCStatus queryGMMaster(final DS8KService essniService,
			final NILSSID masterLss, final NISessionID sessionID)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException,
			GMQueryFailedException, InaccessibleDataException {

		final NIAsyncPPRCService asyncPPRCService = essniService
				.getESSNIServices().getAsyncPPRCService();

		final NIAsyncPPRCStatus result = asyncPPRCService
				.queryAsyncPPRC(masterLss);

		// Success is checked before inaccessible data, so a failed query reports its code through
		// GMQueryFailedException even if data is also flagged inaccessible.
		if (!result.isSuccessful()) {
			throw new GMQueryFailedException(result.getCode());
		}

		if (result.inaccessibleData()) {
			throw new InaccessibleDataException();
		}
		
		return result;

	}
}
