/*
 * Declares PPRC pair and path calls, each with the four checked exceptions. Pair calls take
 * NIResourceIDPair arrays and return NICopyResult arrays, with establish, suspend and terminate
 * each adding its own option type. Path calls work on NILSSID values: candidate connections
 * between a source and a target LSS are returned as an NICandidateConnectionResult. establishPath
 * takes the same source and target plus NIPPRCCandidateConnection entries.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;

/**
 * PPRC (remote copy) pairs and paths.
 */
public interface NIPPRCService {

	/**
	 * Establish, suspend and terminate share one shape and differ only in the option type.
	 */
	public NICopyResult[] establish(NIResourceIDPair[] pairs, NIPPRCEstablish[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyResult[] suspend(NIResourceIDPair[] pairs, NIPPRCSuspend[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyResult[] terminate(NIResourceIDPair[] pairs, NIPPRCTerminate[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Freeze and reset take pairs with no options.
	 */
	public NICopyResult[] freezeConsistencyGroup(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyResult[] resetConsistencyGroupLongBusy(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Two overloads select relationships by pairs or by a first and a last volume; unlike the
	 * FlashCopy service, there is no single-volume form.
	 */
	public NICopyServicesQueryResult queryRelationship(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICopyServicesQueryResult queryRelationship(NIVolumeID first, NIVolumeID last) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Named queryCopyOutOfSync, where the FlashCopy service uses queryOutOfSync, but with the same
	 * pair array argument and result type.
	 */
	public NIQueryOutOfSyncResult queryCopyOutOfSync(NIResourceIDPair[] pairs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	public NICandidateConnectionResult queryFCPAvailableForPPRC(NILSSID source, NILSSID target) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Path queries take an array of LSS ids rather than pairs.
	 */
	public NILogicalPathQueryResult queryPPRCPath(NILSSID[] lsses) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;

	/**
	 * Returns a single NICopyResult rather than an array, unlike the pair calls.
	 */
	public NICopyResult establishPath(NILSSID source, NILSSID target, NIPPRCEstablishPath[] options, NIPPRCCandidateConnection[] connections) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
