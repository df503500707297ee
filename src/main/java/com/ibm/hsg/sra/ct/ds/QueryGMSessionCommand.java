/*
 * Queries the Global Mirror (XDC) sessions on one LSS through the async PPRC service, passing the
 * caller's query options through unchanged, and collects the returned session entries into a typed
 * list. A failed query or inaccessible data ends in a checked exception instead of a list.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.InaccessibleDataException;
import com.ibm.hsg.sra.ct.error.XDCQueryFailedException;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class QueryGMSessionCommand {

	public List<NIXDCSessionInfo> QueryGMSession(final DS8KService essniService,
			final NILSSID lssID, NIXDCQuerySession[] options)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException,
			InaccessibleDataException, XDCQueryFailedException {

		final NIAsyncPPRCService asyncPPRCService = essniService
				.getESSNIServices().getAsyncPPRCService();

		final NIXDCSessionStatus result = asyncPPRCService.queryXDCSession(
				lssID, options);

		// Checked first, so the result code goes into XDCQueryFailedException before inaccessible
		// data is considered.
		if (!result.isSuccessful()) {
			throw new XDCQueryFailedException(result.getCode());
		}

		if (result.inaccessibleData()) {
			throw new InaccessibleDataException();
		}

		// The enumeration is raw, so each element is type-checked and anything that is not an
		// NIXDCSessionInfo is skipped; an empty enumeration yields an empty, non-null list.
		final Enumeration xdcSessionInfo = result.getXDCSessionInfoEnumeration();

		final List<NIXDCSessionInfo> sessionInfos = new ArrayList<NIXDCSessionInfo>();

		while (xdcSessionInfo.hasMoreElements()) {
			final Object obj = xdcSessionInfo.nextElement();
			if (!(obj instanceof NIXDCSessionInfo)) {
				continue;
			}
			final NIXDCSessionInfo sessionInfo = (NIXDCSessionInfo) obj;
			sessionInfos.add(sessionInfo);
		}

		return sessionInfos;

	}
}
