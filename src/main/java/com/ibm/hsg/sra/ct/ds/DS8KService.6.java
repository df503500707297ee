package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.error.SRAMessagesDefinitions;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.TimeUtil;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DS8KService implements IArrayService {
	private NIAsyncPPRCService niAsyncPPRCSvc = null;

	private NIPPRCService niPPRCSvc = null;

	private static final Logger log = new Logger(
			"EssniService");



	/**
	 * Terminates the asynchronous PPRC session on the master LSS; server exceptions are logged and
	 * null is returned, so callers must check for null.
	 */
	public NIAsyncPPRCResult terminateGMSession(int mgrSessionID,
			LogicalSubsystem masterLss, NIAsyncPPRC[] niAsyncPPRCArray) {
		log.printVerbose(getClass().getName()
				+ "::terminateGMSession() Start");
		getPPRCService();
		NIAsyncPPRCResult niAsyncPPRCResult = null;

		try {
			// The manager session id is wrapped together with the fixed value 64; the second
			// overload builds it the same way.
			NISessionID niSessionID = new NISessionID(64, mgrSessionID);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this,
					masterLss);
			// This overload passes no resource pairs; callers that need specific pairs use the
			// other overload.
			NIResourceIDPair[] niResourceIDPairArray = new NIResourceIDPair[0];
			niAsyncPPRCResult = niAsyncPPRCSvc.terminateAsyncPPRC(niSessionID,
					niMasterLSS, niResourceIDPairArray, niAsyncPPRCArray);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(getClass().getName()
				+ "::terminateGMSession() End");

		return niAsyncPPRCResult;

	}

	/**
	 * Same as the other overload but terminates only the given resource pairs.
	 */
	public NIAsyncPPRCResult terminateGMSession(
			int mgrSessionID, LogicalSubsystem masterLss,
			NIResourceIDPair[] niResourceIDPairArray, NIAsyncPPRC[] niAsyncPPRCArray) {
		log.printVerbose(getClass().getName()
				+ "::terminateGMSession() Start");
		getPPRCService();
		NIAsyncPPRCResult niAsyncPPRCResult = null;
		try {
			NISessionID niSessionID = new NISessionID(64, mgrSessionID);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this,
					masterLss);
			niAsyncPPRCResult = niAsyncPPRCSvc.terminateAsyncPPRC(niSessionID,
					niMasterLSS, niResourceIDPairArray, niAsyncPPRCArray);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		
		log.printVerbose(getClass().getName()
				+ "::terminateGMSession() End");
		return niAsyncPPRCResult;

	}

	/**
	 * Get a hash map with key as the systemID of the DS8K array and values as the
	 * vector of GM flashcopy relationships on that array
	 * 
	 * @param listGMFlashCopies
	 * @return Map<String, Vector<FlashCopy>> : Key-DS Array ID; Value-Vector of
	 *         GM flash copies
	 */
	public Map<String, Vector<FlashCopy>> getFlashCopiesPerDSArray(
			List<FlashCopy> listGMFlashCopies) {

		// Array ids are upper-cased so ids differing only in case share one group; the vector is
		// put back each time, which is harmless once it exists.
		Map<String, Vector<FlashCopy>> hashGMFCPerDSArray = new Hashtable<String, Vector<FlashCopy>>();
		for (FlashCopy gmFlashCopy : listGMFlashCopies) {
			String strDSArrayId = gmFlashCopy.getSourceLun().getArrayId()
					.toUpperCase();
			Vector<FlashCopy> vecGMFlashCopiesOnSameSite = hashGMFCPerDSArray
					.get(strDSArrayId);
			if (vecGMFlashCopiesOnSameSite == null) {
				vecGMFlashCopiesOnSameSite = new Vector<FlashCopy>();
			}

			vecGMFlashCopiesOnSameSite.add(gmFlashCopy);
			hashGMFCPerDSArray.put(strDSArrayId, vecGMFlashCopiesOnSameSite);
		}
		return hashGMFCPerDSArray;
	}

	/**
	 * This method is used to swtich back GM flashcopy relationship on the original flashcopy behavior.
	 * 1. logic..
	 * 1.1
	 * If all flashcopy is revertible and all identical sequence number, do revert.
	 * 1.2 
	 * If all flashcopy is revertible disable and all identical sequence number, nothing to do here.
	 * 1.3
	 * If not all flashcopy is revertible and identical sequence number, do commit.
	 * 1.4
	 * If not all flashcopy is revertible and not identical sequence number, do revert.
	 * @param listGMFlashCopies
	 * @param availableArrayMap used to find out the DS8KService objects
	 * @return boolean: true (Successfully), false (fail to execute)
	 */
	public boolean commitOrRevertFlashCopies(List<FlashCopy> listGMFlashCopies,
			Map<String, DS8KService> availableArrayMap) {
		log.printVerbose(getClass().getName()
				+ "::commitOrRevertFlashCopies() Start");
		boolean isSuccessful = true;
		
		/**
		 * Initial the flag
		 */
		boolean isAllRevertible = true;
		boolean isAllRevertibleDisabled = true;
		boolean isAllSeqNumberEqual = true;
		
		int i = 0;
		long seqNumber = 0;

		// An empty list is a failure, not a no-op, so callers must not pass empty lists for arrays
		// that simply have nothing to do.
		if (listGMFlashCopies.size() == 0) {
			log.printError("No flash copies.");
			return false;
		}
		
		/**
		 * Check the revertible and identical sequence number flag 
		 */
		for (FlashCopy fc : listGMFlashCopies) {

			// isAllRevertible and isAllRevertibleDisabled both start true and can only turn false,
			// so a mixed list leaves both false, a uniform list leaves exactly one true.
			isAllRevertible = (isAllRevertible && fc.isRevertible());
			
			isAllRevertibleDisabled = (isAllRevertibleDisabled && !fc.isRevertible());

			// Each sequence number is compared with the previous one only, which is enough for
			// equality: one mismatch anywhere clears the flag for good.
			if (i == 0) {
				seqNumber = fc.getSequenceNumber();
			} else {
				isAllSeqNumberEqual = (isAllSeqNumberEqual && (seqNumber == fc.getSequenceNumber()));
						
				seqNumber = fc.getSequenceNumber();
			}
			i++;

			// Once neither flag can become true again the rest of the list cannot change the
			// decision, but isAllRevertibleDisabled may then be left from a partial scan; it is
			// only read when isAllSeqNumberEqual is true, which rules this case out.
			if (!isAllRevertible && !isAllSeqNumberEqual)
				break;
		}
		
		/**
		 * Sort the flashcopy per array id.
		 */
		Map<String, Vector<FlashCopy>> hashGMFCPerDSArray = getFlashCopiesPerDSArray(listGMFlashCopies);

		/**
		 * Prepare options used to commit or revert flashcopy.
		 */
		NIFlashCopyWithdraw NFW_Commit = NIFlashCopyWithdrawCommit.Option;
		NIFlashCopyWithdraw NFW_Revert = NIFlashCopyWithdrawRevert.Option;

		/**
		 * Iterate all unique arrays holding the flash copies
		 */
		for (String strArrayId : hashGMFCPerDSArray.keySet()) {
			// Keys were upper-cased when grouping, so the service map must also be keyed by
			// upper-case array ids; a missing entry gives null here.
			DS8KService dsArrayFlashCopiesOn = availableArrayMap.get(strArrayId.toUpperCase());
			Vector<FlashCopy> vecGMFlashCopiesOnDSArray = hashGMFCPerDSArray.get(strArrayId);
			FlashCopy[] aryGMFlashCopies = new FlashCopy[vecGMFlashCopiesOnDSArray.size()];
			vecGMFlashCopiesOnDSArray.toArray(aryGMFlashCopies);

			NICopyResult[] results = null;
			String strOperation = "";
			
			/**
			 * If all flashcopy is revertible and all identical sequence number, do revert.
			 */
			if (isAllRevertible && isAllSeqNumberEqual) {
				results = dsArrayFlashCopiesOn.withdrawFCRelationship(
						aryGMFlashCopies, new NIFlashCopyWithdraw[] { NFW_Revert });
				strOperation = "Revert ";
			}
			/**
			 * If all flashcopy is revertible disable and all identical sequence number, nothing to do here.
			 */
			else if (isAllRevertibleDisabled && isAllSeqNumberEqual) {
				strOperation = "Nothing ";
			}
			/**
			 * If not all flashcopy is revertible and identical sequence number, do commit.
			 */
			else if (!isAllRevertible && isAllSeqNumberEqual) {
				results = dsArrayFlashCopiesOn.withdrawFCRelationship(
						aryGMFlashCopies, new NIFlashCopyWithdraw[] { NFW_Commit });
				strOperation = "Commit ";
			}
			/**
			 * If not all flashcopy is revertible and not identical sequence number, do revert.
			 */
			else if (!isAllRevertible && !isAllSeqNumberEqual) {
				results = dsArrayFlashCopiesOn.withdrawFCRelationship(
						aryGMFlashCopies, new NIFlashCopyWithdraw[] { NFW_Revert });
				strOperation = "Revert ";
			}

			/**
			 * Log the result
			 */
			if (results != null && !("Nothing ".equals(strOperation))) {
				for (NICopyResult result: results) {
					log.printInfo(strOperation + result.getResourcePair().toString() 
							+ " " + result.isSuccessful() + ". On array:" + strArrayId);
				}
			} else {
				if (!("Nothing ".equals(strOperation))){
					log.printError("Fail to commit or revert. The result is NULL.");
					isSuccessful = false;
					break;
				}
				else {
					log.printInfo("No action needed");
					isSuccessful = true;
				}
			}
		}
		
		log.printVerbose(getClass().getName()
				+ "::commitOrRevertFlashCopies() End");
		return isSuccessful;
	}


	public boolean establishPPRCPath(LogicalSubsystem lssSource,
			LogicalSubsystem lssTarget, DS8KService remoteEssniService,
			Vector<String> vecExpectedPathHostPortIds) {
		return establishPPRCPath(lssSource, lssTarget, remoteEssniService,
				vecExpectedPathHostPortIds, new NIPPRCEstablishPath[0]);
	}

	public boolean establishPPRCPath(LogicalSubsystem lssSource,
			LogicalSubsystem lssTarget, DS8KService remoteEssniService,
			Vector<String> vecExpectedPathHostPortIds,
			NIPPRCEstablishPath[] extraNiPPRCEstablishPathOptions) {
		log.printVerbose(getClass().getName()
				+ "::establishPPRCPath() Start");
		getPPRCService();
		boolean blnCreateSuccessfully = false;

		try {
			/**
			 * If any PPRC path already exists from the source LSS to the
			 * target LSS, the create PPRC path operation is skipped and
			 * true is returned.
			 */
			Vector<String> vecExistingHostPortPairs = getPPRCPathHostPortPairs(
					lssSource, lssTarget, remoteEssniService);
			// Any existing path between the two LSSs counts as done, even if its ports differ from
			// the expected pairs, and no new path is created.
			if (!vecExistingHostPortPairs.isEmpty()) {
				log.printInfo("Have available pprc path, so skip to create new one.");
				return true;
			}

			NILSSID sourceLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssSource);
			// The target LSS id is resolved through the remote service because it lives on the
			// remote array, while the source is resolved on this one.
			NILSSID targetLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(
					remoteEssniService, lssTarget);

			// QueryTheValidCandidates
			NICandidateConnectionResult niCandidateConnectionResult = niPPRCSvc
					.queryFCPAvailableForPPRC(sourceLSS, targetLSS);
			NIPPRCCandidateConnection[] aryValidConnections = niCandidateConnectionResult
					.getPPRCCandidates();
			if (aryValidConnections != null) {
				int intSeleltedPPRCCandidatesNum = 3; //this is just a suggested number
				NIPPRCCandidateConnection[] arySelectedConnections = null;
				// With expected pairs given, only candidates whose source port and attached port
				// both match a "primary:secondary" entry are kept; each candidate is added at most
				// once because of the break. Entries must contain a colon, or split()[1] throws
				// and the general catch returns false.
				if (vecExpectedPathHostPortIds != null
						&& !vecExpectedPathHostPortIds.isEmpty()) {
					/**
					 * Filter the expected host port id pair.
					 */
					String secHostPortID = "";
					String inputSecHostPortID = "";
					Vector<NIPPRCCandidateConnection> vecValidConnections = new Vector<NIPPRCCandidateConnection>();
					for (int i = 0; i < aryValidConnections.length; i++) {
						String hostPortID = String.valueOf(aryValidConnections[i].getSourcePort().getPortID());
						// The cast assumes every candidate returned for this query is an FCP
						// connection.
						NIFCPCandidateConnection fcpConn=(NIFCPCandidateConnection)aryValidConnections[i];
						secHostPortID = String.valueOf(fcpConn.getAttachedPort().getPortID());
						for (String portPairs: vecExpectedPathHostPortIds) {
							String inputHostPortID = portPairs.split(":")[0];
							inputSecHostPortID = portPairs.split(":")[1];
							
							if (hostPortID.equals(inputHostPortID) && secHostPortID.equals(inputSecHostPortID)){
								vecValidConnections.add(aryValidConnections[i]);
								break;
							}
						}
					}
					if (!vecValidConnections.isEmpty()) {
						arySelectedConnections = new NIPPRCCandidateConnection[vecValidConnections
								.size()];
						vecValidConnections.toArray(arySelectedConnections);
					}
				} else {
					// Without expected pairs the first three candidates are taken in the order
					// returned; for example 5 candidates give the first 3, 2 candidates give both.
					if (aryValidConnections.length >= intSeleltedPPRCCandidatesNum) { //suggested number is 3
						arySelectedConnections = new NIPPRCCandidateConnection[intSeleltedPPRCCandidatesNum];	//suggested number is 3
						for (int i = 0; i < intSeleltedPPRCCandidatesNum; i++) {	//suggested number is 3
							arySelectedConnections[i] = aryValidConnections[i];
						}
					} else
						arySelectedConnections = aryValidConnections;
				}

				// Null here means expected pairs were given but none matched; an empty candidate
				// array from the query would instead be passed on unchanged.
				if (arySelectedConnections == null) {
					log.printInfo("No available PPRCCandidateConnection found!!!");
					return false;
				} else {
					log.printInfo("Selected PPRC Candidate Connections counts:"
							+ arySelectedConnections.length);
					NIPPRCEstablishPath doNotCreateIfPathExists = 
						NIPPRCEstablishPathDoNotCreateIfPathExists.Option;

					// The caller's options come first and DoNotCreateIfPathExists always goes in
					// the last slot, so the array is one longer than the extras; with no extras it
					// holds only that option.
					NIPPRCEstablishPath[] allPathOptions = new NIPPRCEstablishPath[1 + extraNiPPRCEstablishPathOptions.length];
					for (int i = 0; i < extraNiPPRCEstablishPathOptions.length; i++) {
						allPathOptions[i] = extraNiPPRCEstablishPathOptions[i];
					}
					allPathOptions[extraNiPPRCEstablishPathOptions.length] = doNotCreateIfPathExists;
					
					NICopyResult niCopyResult = niPPRCSvc
							.establishPath(sourceLSS,
									targetLSS,
									allPathOptions,
									arySelectedConnections);
					if (niCopyResult != null && niCopyResult.isSuccessful()) {
						log.printInfo("Establish PPRC path successfully."
								+ lssSource + "->" + lssTarget);
						blnCreateSuccessfully = true;
					} else {
						// When no result comes back, the predefined establish-path failure code is
						// logged in place of a code from the array.
						int intErrorCode = (niCopyResult == null) ? SRAMessagesDefinitions
								.getFailToEstablishPPRCPath().getCode()
								: niCopyResult.getCode();
						log.printError("Fail to establish PPRC path, ErrorCode:"
								+ intErrorCode
								+ ","
								+ lssSource
								+ "->"
								+ lssTarget);
					}
				}
			} else {
				// A null candidate array leaves blnCreateSuccessfully false, so the method returns
				// false.
				log.printInfo("Not able to find available FCP for PPRC");
			}
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		catch (Exception e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		}

		log.printVerbose(getClass().getName()
				+ "::establishPPRCPath() End");
		return blnCreateSuccessfully;
	}

	/**
	 * Collects the host port id pairs ("primary:secondary") of the existing
	 * PPRC paths from the source LSS to the target LSS.
	 * 
	 * @return the distinct host port id pairs, empty if none were found
	 */
	public Vector<String> getPPRCPathHostPortPairs(LogicalSubsystem lssSource,
			LogicalSubsystem lssTarget, DS8KService remoteEssniService) {
		log.printVerbose(getClass().getName()
				+ "::getPPRCPathHostPortIds() Start");
		Vector<String> vecHostPortPairs = new Vector<String>();

		try {
			getPPRCService();
			NILSSID sourceLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssSource);
			NILSSID targetLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(
					remoteEssniService, lssTarget);

			NILSSID[] theLSSs = new NILSSID[1];
			// Only the source LSS is queried; the result also holds paths to other LSSs and paths
			// where it is the secondary end, so entries are filtered by target below.
			theLSSs[0] = sourceLSS; // source - primary lss to be queried on
			// Result will contain all paths having lss as a Primary
			// end as well as a Secondary end.

			NILogicalPathQueryResult pathRes = niPPRCSvc.queryPPRCPath(theLSSs);
			if (pathRes != null) {
				// Any server exception below is logged and an empty or partial vector is returned,
				// which establishPPRCPath reads as no existing path.
				Vector pathList = pathRes.getLogicalPPRCPaths();
				if (pathList != null) {
					for (int i = 0; i < pathList.size(); i++) {
						NILogicalPPRCPath pPath = (NILogicalPPRCPath) pathList
								.get(i);

						NIResourceIDPair pPathIDPair = pPath.getResourcePair();
						NILSSID pPathTgtLssID = (NILSSID) pPathIDPair
								.getTarget();

						NILogicalPPRCPathData[] pPathDataArr = pPath
								.getPPRCPathData();
						for (int j = 0; j < pPathDataArr.length; j++) {
							NILogicalPPRCPathData pPathData = pPathDataArr[j];

							int intHostPortID = pPathData
									.getPrimaryPortID().getPortID();
							int intSecHostPortID = ((NIHostPortID) pPathData
									.getSecondaryPortID()).getPortID();

							/**
							 * Skip path data whose port ids are undefined (-1).
							 */
							if (intHostPortID != -1 && intSecHostPortID != -1) {
								StringBuffer sbPortPair = new StringBuffer();
								sbPortPair.append(intHostPortID);
								sbPortPair.append(":");
								sbPortPair.append(intSecHostPortID);
								String portPair = sbPortPair.toString();
								// Pairs are kept only for the wanted target LSS and only once, in
								// the form "primary:secondary", which is the same form
								// establishPPRCPath expects in its expected pairs.
								if (pPathTgtLssID.equals(targetLSS)
										&& !vecHostPortPairs.contains(portPair)) {
									vecHostPortPairs.add(portPair);
								}
							}
						}
					}
				}
			}

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(getClass().getName()
				+ "::getPPRCPathHostPortIds() End");
		return vecHostPortPairs;
	}
	
	/**
	 * Returns the PPRC state value of the given relationship, or 9999 if no
	 * state could be queried.
	 */
	public int getPPRCStatus(NIResourceIDPair niResourceIDPair) {
		log.printVerbose(getClass().getName()
				+ "::getPPRCStatus() Start");
		// This value is returned unchanged when the query finds no relationship or fails with a
		// server exception, so callers must test for it.
		int intState = 9999;

		try {
			getPPRCService();
			NICopyServicesQueryResult csResults = niPPRCSvc.queryRelationship(new NIResourceIDPair[] { niResourceIDPair });

			Vector<NIRelationship> csRelationShips = csResults
					.getRelationshipList();
			if (csRelationShips != null && csRelationShips.size() > 0) {
				// Only the first relationship in the result is read, as a single pair is queried.
				NIRelationship rel = csRelationShips.get(0);
				NIPPRCAttribute rcAttr = (NIPPRCAttribute) rel
						.getAttributes();
				NIResourceIDPair ridPair = rel.getResourcePair();

				intState = rcAttr.getState().getStateValue();
				
				log.printInfo("State for " + ridPair + " is:" + intState);
			}
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(getClass().getName()
				+ "::getPPRCStatus() End");
		return intState;
	}
	
	/**
	 * Deletes LUN (volume). The corresponding exceptions will be caught and 
	 * appropriate log messages printed.
	 * @param lun
	 * @param timeOutSecs
	 * @return Successful or not.
	 */
	public synchronized boolean deleteLun(Lun lun, int timeOutSecs) {
		// The method is synchronized so deletes through one service instance, with their retry
		// loop, do not overlap.
		log.printVerbose(getClass().getName()
				+ "::deleteLun() Start: " + lun);
		boolean successful = false;

		try {
			NIVolumeID niVolumeID = (NIVolumeID) LunUtil.getNIVolumeID(this, lun);
			// Only one volume is passed, so only the first result entry is read.
			NIConfigResult niConfigResult = getLogicalConfigurationService()
					.deleteVolumes(new NIVolumeID[] { niVolumeID })[0];

			log.printInfo("Return code when deleting lun:"
					+ niConfigResult.getCode());

			boolean isTimeOut = false;
			Date startedDate = new Date();
			// Retry detaching and deleting while the volume is still attached, until timeout
			while (!isTimeOut
					&& niConfigResult.getCode() == -1101835146) {
				try {
					log.printInfo("Wait for some time to detach volumes again ...");
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The timeout is checked before the last retry, so one more detach-and-delete
				// still runs after the limit passes and its result decides the outcome.
				isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				detachVolumeFromHost(lun, null);
				niConfigResult = getLogicalConfigurationService()
						.deleteVolumes(new NIVolumeID[] { niVolumeID })[0];
			}

			// After a timeout the last delete result is returned, which may still be the retried
			// failure code.
			successful = niConfigResult.isSuccessful();
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}

		log.printVerbose(getClass().getName()
				+ "::deleteLun() End: " + successful);
		return successful;
	}

}
