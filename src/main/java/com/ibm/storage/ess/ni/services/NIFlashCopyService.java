/*
 * Declares FlashCopy calls over NIResourceIDPair arrays, each declaring the same four checked
 * exceptions. Establish and withdraw take pairs plus their own option arrays and return an
 * NICopyResult array. Queries return a single NICopyServicesQueryResult or NIQueryOutOfSyncResult
 * instead of an array.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;

/**
 * FlashCopy relationships.
 */
public interface NIFlashCopyService {

	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Same as establish but with an extra NILSSID conduit placed ahead of the pairs.
	 */
	public NICopyResult[] establishOverPPRCLink(NILSSID conduit, NIResourceIDPair[] pairs, NIFlashCopyEstablish[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyResult[] withdraw(NIResourceIDPair[] pairs, NIFlashCopyWithdraw[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * queryRelationship has three overloads: by pairs, by one volume, or by a first and a last
	 * volume.
	 */
	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyServicesQueryResult queryRelationship(NIVolumeID volume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * The out-of-sync query accepts only pairs, with no volume-based overload.
	 */
	public NIQueryOutOfSyncResult queryOutOfSync(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Takes LSS ids rather than pairs, unlike the PPRC service's method of the same name.
	 */
	public NICopyResult[] resetConsistencyGroupLongBusy(NILSSID[] lsses) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
