package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class DS8KService implements IArrayService {
	private NIServices niSvcs = null;

	private NIAsyncPPRCService niAsyncPPRCSvc = null;

	private NIPPRCService niPPRCSvc = null;

	private NIFlashCopyService niFCSvc = null;

	private NISessionService niSessionSvc = null;

	private NILogicalConfigurationService niLogicalConfigurationService = null;

	private NIPhysicalConfigurationService niPhysicalConfigurationService = null;

	private NIHostConfigurationService niHostConfigService = null;

	private static final Logger log = new Logger("EssniService");

	String nodeWWN = null;

	private final String VPD83_PAD_BYTES = "000000000000";

	private final String NAA_FIRST_NIBBLE_VALUE = "6";

	private String lunwwnPrefix = null;

	private NIESSID essid = null;

	private boolean flashInitSupported = false;

	private static Object assignLock = new Object();

	private List<RemoteCopy> cachedAllRemoteCopies = null;

	private Map<NIVolumeID, Vector<RemoteCopy>> cachedRCbyVolumeInArray = new HashMap<NIVolumeID, Vector<RemoteCopy>>();

	private Map<String, NIXDCSessionInfo> cachedSessionInfobyLssInArray = new HashMap<String, NIXDCSessionInfo>();

	private Map<String, NIConfigQueryResult> cachedHostConnectionIfobyESSID = new HashMap<String, NIConfigQueryResult>();

	private Map<String, NIConfigQueryResult> cachedVolumeGroupInfo = new HashMap<String, NIConfigQueryResult>();

	public String username = "";

	public String password = "";

	public DS8KService(String ip, String username, String password)
			throws UnknownHostException, NIUnsupportedException,
			NIServerException {
		log.printVerbose(new StringBuilder("Initialize storage ").append(StringUtil.wrapWithSquareBrackets(ip)).append(" with user name ").append(StringUtil.wrapWithSquareBrackets(username)).append(" start").toString());
		this.username = username;
		this.password = password;

		InetAddress ipAddr = InetAddress.getByName(ip);

		NIServicesInfo niSvcsInfo = new NIServicesInfo(ipAddr);
		NIAuthenticationInfo niAuthInfo = new NIAuthenticationInfo(username,
				password);
		niSvcs = new NIServices(niSvcsInfo, niAuthInfo);

		boolean connected = false;
		try {
			connect();
			connected = true;
		} catch (NIUnavailableServerException use) {
			log.printError(new StringBuilder("Connecting to ESSNI Failed").append(ip).toString());
			connected = false;
		}

		// Any unavailable-server failure is reported as UnknownHostException, so callers cannot
		// tell it apart from a name resolution failure. Other NI exceptions propagate unchanged.
		if (!connected)
			throw new UnknownHostException();
		log.printVerbose(new StringBuilder("Initialize storage ").append(StringUtil.wrapWithSquareBrackets(ip)).append(" complete").toString());

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DS8KService))
			return false;

		DS8KService p = (DS8KService) obj;

		// Equality compares ESS ids without regard to case; it throws if either side has not
		// connected, because getESSID would then be null. hashCode is not overridden to match.
		return p.getESSID().toString().equalsIgnoreCase(getESSID().toString());

	}

	// essni methods
	public void connect() throws NIUnsupportedException,
			NIServerException {
		// connect() is idempotent while the connection is alive, so callers may invoke it before
		// every operation.
		if (niSvcs.checkConnection())
			return;

		// A non-zero return only logs an error and leaves essid, lunwwnPrefix and every service
		// field unset; callers must check isConnected(), since later methods dereference those
		// fields without a null check.
		int retVal = niSvcs.connect("Unknown", "1.0.5310");
		if (retVal == 0) {
			log.printInfo(new StringBuilder("Connecting to ESSNI Succeeded: ").append(retVal).toString());
			// Only the first ESS reported by the domain service is used; this instance serves
			// exactly one storage image, and an empty list throws IndexOutOfBoundsException.
			essid = (NIESSID) niSvcs.getDomainService().getAllESS()
					.getResourceList().get(0);

			// The node WWN is printed as uppercase hex with its first digit dropped, and the LUN
			// WWN prefix is "6" + that remainder + twelve zeros. For a 16-digit WWNN this gives 1
			// + 15 + 12 = 28 hex digits. If the WWNN has leading zeros, Long.toHexString returns
			// fewer digits and the prefix comes out shorter.
			String nodewwn = Long.toHexString(essid.getWWNN()).toUpperCase()
					.substring(1);
			lunwwnPrefix = new StringBuilder(NAA_FIRST_NIBBLE_VALUE).append(nodewwn).append(
					VPD83_PAD_BYTES).toString();

			log.printInfo(new StringBuilder("Cconnect ESSID: [").append(essid).append("] WWN: [").append(
					nodewwn).append("]").toString());

			NIPhysicalConfigurationService nipcfgSvc = niSvcs
					.getPhysicalConfigurationService();
			NIStorageServer storageServer = (NIStorageServer) nipcfgSvc
					.getStorageServers().getResourceList().get(0);
			if (storageServer.getLICVersion() == null) {
				log.printError("Not able to get LIC Version");
				throw new NIServerException(
						2,
						"Not able to get LIC Version");
			}

			String licLevel = storageServer.getLICVersion().toString();
			// The flashInitSupported flag is cleared only when the LIC version text contains "5,
			// 2"; every other level, including unknown formats, turns it on.
			if (licLevel.indexOf("5, 2") != -1) {
				flashInitSupported = false;
			} else {
				flashInitSupported = true;
			}

			log.printInfo(new StringBuilder("Flash copy supported: [").append(flashInitSupported).append("]").toString());
			niPPRCSvc = niSvcs.getPPRCService();
			niAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
			niFCSvc = niSvcs.getFlashCopyService();
			niSessionSvc = niSvcs.getSessionService();
			niLogicalConfigurationService = niSvcs
					.getLogicalConfigurationService();
			niHostConfigService = niSvcs.getHostConfigurationService();
			// A new connection may see a different relationship set, so the remote copy cache is
			// cleared here. The other caches (logical subsystems, session info, host and volume
			// group maps) are not touched and persist across reconnects.
			cachedAllRemoteCopies = null;
		} else
			log.printError(new StringBuilder("Connecting to ESSNI Failed: ").append(retVal).toString());
	}

	public boolean isConnected() {
		if (niSvcs != null)
			return niSvcs.checkConnection();
		return false;
	}

	public void disconnect() {
		if (niSvcs != null) {
			niSvcs.disconnect();

		}
	}

	private List<LogicalSubsystem> logicalSubsystems = null;

	public List<LogicalSubsystem> getLogicalSystems()
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		// Filled once and never refreshed. If the first query throws, the list stays empty but
		// non-null, and later calls return that empty list without retrying.
		if (logicalSubsystems == null) {
			logicalSubsystems = new ArrayList<LogicalSubsystem>();

			NILogicalConfigurationService nilcfgsvc = this
					.getLogicalConfigurationService();

			List<NILSS> nilsses = nilcfgsvc.getLogicalSubsystems(getESSID(),
					NIDeviceTypeFB.Option).getResourceList();
			for (int i = 0; i < nilsses.size(); i++) {
				logicalSubsystems.add(LogicalSubsystem
						.getLogicalSubsystem(nilsses.get(i)));
			}
		}

		return logicalSubsystems;
	}

	public List<PPRCPath> getPPRCPaths() throws NIUnavailableServerException,
			NIUnsupportedException, NIUnauthorizedServerException,
			NIServerException {
		return getPPRCPaths((List<LogicalSubsystem>) null);
	}

	public List<PPRCPath> getPPRCPaths(LogicalSubsystem lss)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		List<LogicalSubsystem> lls = new ArrayList<LogicalSubsystem>();
		lls.add(lss);

		return getPPRCPaths(lls);
	}

	public List<PPRCPath> getPPRCPaths(List<LogicalSubsystem> lss)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		List<PPRCPath> pprcPaths = new ArrayList<PPRCPath>();

		List<LogicalSubsystem> lsses = new ArrayList<LogicalSubsystem>();

		// A null or empty argument means all logical subsystems of this array. The single-LSS
		// overload passes a one-element list, so passing a null LSS there fails when its id is
		// read.
		if (lss == null || lss.isEmpty())
			lsses = getLogicalSystems();
		else
			lsses.addAll(lss);

		getPPRCService();

		NILSSID lssids[] = new NILSSID[lsses.size()];
		for (int i = 0; i < lsses.size(); i++) {
			lssids[i] = (NILSSID) lsses.get(i).getNiLss().getID();
		}

		Vector<NILogicalPPRCPath> paths = niPPRCSvc.queryPPRCPath(lssids)
				.getLogicalPPRCPaths();

		for (int i = 0; i < paths.size(); i++) {
			NILogicalPPRCPath lp = paths.get(i);
			pprcPaths.add(PPRCPath.getPPRCPath(lp));
		}
		return pprcPaths;
	}

	public ArrayInfo getArrayInfo() throws NIUnavailableServerException,
			NIUnsupportedException, NIUnauthorizedServerException,
			NIServerException {
		log.printVerbose("getArrayInfo start");
		ArrayInfo ai = new ArrayInfo();
		NIESS ess = (NIESS) niSvcs.getDomainService().getESSs()
				.getResourceList().get(0);
		ai.setArrayId(essid.toString());
		ai.setName(essid.toString());
		log.printInfo(new StringBuilder("Array id :[").append(ai.getArrayId()).append("]").toString());
		log.printInfo(new StringBuilder("Array name :[").append(ai.getName()).append("]").toString());

		ai.setModelName(ess.getModel());
		ai.setModelVendor(essid.getESS().getStorageFacility()
				.getManufacturer());
		log.printInfo(new StringBuilder("Array model name :[").append(ai.getModelName()).append("]").toString());
		log.printInfo(new StringBuilder("Array model vendor :[").append(ai.getModelVendor()).append("]").toString());

		ai.setReplicatoinSWName("IBM DS8000 Copy Service");

		List<NIStorageServer> servers = getPhysicalConfigurationService()
				.getStorageServers().getResourceList();
		// The version is the LIC version array joined with dots, e.g. {7, 5, 1} gives "7.5.1". An
		// empty array throws on vns[0].
		int vns[] = servers.get(0).getLICVersion().getVersion();
		String version = Integer.toString(vns[0]);
		for (int i = 1; i < vns.length; i++) {
			version = new StringBuilder(version).append(".").append(vns[i]).toString();
		}
		log.printInfo(new StringBuilder("Array replicaation software name :[").append(ai.getReplicatoinSWName()).append("]").toString());

		ai.setReplicationSWVersion(version);
		log.printInfo(new StringBuilder("Array replicaation software version :[").append(ai.getReplicationSWVersion()).append("]").toString());

		// get peer array ids
		List<PPRCPath> paths = this.getPPRCPaths();
		Set<String> foundArrayIds = new HashSet<String>();
		for (int i = 0; i < paths.size(); i++) {
			String arrayId = paths.get(i).getSecondaryArrayId().toString();
			// Peers are gathered from path secondaries, skipping duplicates, this array itself and
			// ids containing "Unknown". The set keeps the first-seen order in ai through
			// addPeerArrayId.
			if (!foundArrayIds.contains(arrayId)
					&& !arrayId.equalsIgnoreCase(ai.getArrayId()) && !arrayId.contains("Unknown")) {
				log.printVerbose(new StringBuilder("Found peer array: [").append(arrayId).append("]").toString());
				ai.addPeerArrayId(arrayId);
				foundArrayIds.add(arrayId);
			}
		}
		log.printVerbose("getArrayInfo complete");
		return ai;
	}

	public List<RemoteCopy> getPPRCs() {
		log.printVerbose("getPPRCs begin ");

		// The result is cached until the next successful connect. Query errors are logged and
		// swallowed, so a failed first call caches an empty or partial list that later calls
		// return as-is.
		if (cachedAllRemoteCopies == null) {
			cachedAllRemoteCopies = new ArrayList<RemoteCopy>();
			try {

				getPPRCService();


				// The range "0000" to "FFFF" covers every volume id on this array in one query.
				NIVolumeID startID = new NIVolumeID(essid, "0000");
				NIVolumeID endID = new NIVolumeID(essid, "FFFF");
				NICopyServicesQueryResult csrels = niPPRCSvc
						.queryRelationship(startID, endID);

				Vector<NIRelationship> csRelationShips = csrels
						.getRelationshipList();

				for (int j = 0; j < csRelationShips.size(); j++) {
					NIRelationship rel = csRelationShips.get(j);
					RemoteCopy rc = RemoteCopy.getRemoteCopy(rel, this);
					// Duplicates are dropped using RemoteCopy.equals, which makes this loop
					// quadratic in the relationship count.
					if (!cachedAllRemoteCopies.contains(rc))
						cachedAllRemoteCopies.add(rc);
					else
						log.printInfo(new StringBuilder("Duplicated pprc, ignored: ").append(rc.toString()).toString());
				}

			} catch (NIUnauthorizedServerException niuse) {
				log.printError(niuse.getMessage());
			} catch (NIUnsupportedException niue) {
				log.printError(niue.getMessage());
			} catch (NIServerException nse) {
				log.printError(nse.getMessage());
			}
		}

		log.printVerbose("EssniService::getPPRC complete ");
		return cachedAllRemoteCopies;
	}

	public List<RemoteCopy> getFilteredPPRCs(List<RemoteCopy> remoteCopies,
			String strNameFilter, boolean isFilteredGMOnly) {
		log.printVerbose(new StringBuilder("EssniService::getFilteredPPRCs begin with name filter")
				.append(StringUtil.wrapWithSquareBrackets(strNameFilter)).toString());

		if (StringUtil.isEmpty(strNameFilter)) {
			log.printVerbose("EssniService::getFilteredPPRCs complete. No name filter.");
			return remoteCopies;
		}
		// Apply name filter if it is set
		Pattern nameFilterPattern = StringUtil
				.getNameFilterPattern(strNameFilter);

		List<RemoteCopy> filteredPPRCs = new ArrayList<RemoteCopy>();

		// When isFilteredGMOnly is set, only copy type 1 entries are name-filtered; every other
		// type passes through unchecked and without the duplicate test.
		if (isFilteredGMOnly) {
			for (RemoteCopy rc : remoteCopies) {
				if (rc.getCopyType() == 1) {
					if (isMatchedRemoteCopy(rc, nameFilterPattern)
							&& !filteredPPRCs.contains(rc))
						filteredPPRCs.add(rc);
				} else
					filteredPPRCs.add(rc);
			}
		} else {

			for (RemoteCopy rc : remoteCopies) {

				if (isMatchedRemoteCopy(rc, nameFilterPattern)
						&& !filteredPPRCs.contains(rc))
					filteredPPRCs.add(rc);
			}

		}
		log.printVerbose(new StringBuilder("EssniService::getFilteredPPRCs complete. Filtered with ")
				.append(StringUtil.wrapWithSquareBrackets(strNameFilter)).toString());
		return filteredPPRCs;
	}

	public List<CopyPairChain> getFilteredCopyPairChains(
			Vector<CopyPairChain> copyPairChains, String strNameFilter) {
		log.printVerbose(new StringBuilder("EssniService::getFilteredPPRCs begin with name filter")
				.append(StringUtil.wrapWithSquareBrackets(strNameFilter)).toString());

		if (StringUtil.isEmpty(strNameFilter)) {
			log.printVerbose("EssniService::getFilteredPPRCs complete. No name filter.");
			return copyPairChains;
		}
		// Apply name filter if it is set
		Pattern nameFilterPattern = StringUtil
				.getNameFilterPattern(strNameFilter);
		List<CopyPairChain> filteredCopyPairChains = new Vector<CopyPairChain>();
		for (CopyPairChain cpc : copyPairChains) {
			RemoteCopy rc = cpc.getRemoteCopy();

			if (isMatchedRemoteCopy(rc, nameFilterPattern))
				filteredCopyPairChains.add(cpc);
		}
		log.printVerbose(new StringBuilder("EssniService::getFilteredPPRCs complete. Filtered with ")
				.append(StringUtil.wrapWithSquareBrackets(strNameFilter)).toString());
		return filteredCopyPairChains;
	}

	private boolean isMatchedRemoteCopy(RemoteCopy rc, Pattern nameFilterPattern) {

		boolean isMatched = false;

		if (rc == null) {
			return isMatched;
		}
		System.out.println(new StringBuilder("Check Match pattern for remotecopy:").append(rc.getSourceLun().getDevId())
				.append("->").append(rc.getTargetLun().getDevId()).toString());

		String strRCSourceArrayId = rc.getSourceLun().getArrayId();
		String strRCTargetArrayId = rc.getTargetLun().getArrayId();
		String strExecutedArrayId = getESSID().toString();

		// For type 0, the name is matched only against a LUN that lives on this array, the source
		// first and then the target.
		if (rc.getCopyType() == 0) {
			if (strRCSourceArrayId.equalsIgnoreCase(strExecutedArrayId) &&
					nameFilterPattern.matcher(rc.getSourceLun().getName())
							.find()) {
				System.out.println("Match here tag1");
				isMatched = true;
			}
			if (!isMatched
					&& strRCTargetArrayId.equalsIgnoreCase(strExecutedArrayId) &&
					nameFilterPattern.matcher(rc.getTargetLun().getName())
							.find()) {
				System.out.println("Match here tag2");
				isMatched = true;
			}
		} else if (rc.getCopyType() == 1) {
			if (strRCSourceArrayId.equalsIgnoreCase(strExecutedArrayId)) {
				if (nameFilterPattern.matcher(
						StringUtil.intToHexString(rc.getSession())).find()) {
					System.out.println("Match here tag3");
					isMatched = true;
				} else if (rc.getSession() < 16
						&& (nameFilterPattern.matcher("0"
								+ StringUtil.intToHexString(rc.getSession()))
								.find())) {
					isMatched = true;
					System.out.println("Match here tag4");
				}
			}
			// For type 1, any relationship whose target is on this array matches, whatever its
			// name. So does any relationship in state 4, regardless of which array it is on.
			if (!isMatched
					&& strRCTargetArrayId.equalsIgnoreCase(strExecutedArrayId)) {
				isMatched = true;
				System.out.println("Match here tag5");
			}
			if (!isMatched && rc.getState() == 4)
			{
				isMatched = true;
				System.out.println("Match here tag6");
			}
		}

		return isMatched;
	}

	public List<RemoteCopy> getPPRCs(String peerArrayId) {
		log.printVerbose(new StringBuilder("getPPRCs with peerArrayId [").append(peerArrayId).append("] on array [").append(
					getESSID()).append("] begin").toString());

		List<RemoteCopy> remotecopies = new ArrayList<RemoteCopy>();
		try {

			getPPRCService();

			// query all relationships over the whole volume range of this array
			NIVolumeID startID = new NIVolumeID(essid, "0000");
			NIVolumeID endID = new NIVolumeID(essid, "FFFF");
			NICopyServicesQueryResult csrels = niPPRCSvc.queryRelationship(
					startID, endID);

			Vector<NIRelationship> csRelationShips = csrels
					.getRelationshipList();

			for (int j = 0; j < csRelationShips.size(); j++) {
				NIRelationship rel = csRelationShips.get(j);

				NIResourceIDPair ridPair = rel.getResourcePair();
				String srcArrayId = ridPair.getSource().getESS().getESS()
						.toString();
				String tgtArrayId = ridPair.getTarget().getESS().getESS()
						.toString();
				// A null peerArrayId keeps every relationship; otherwise a relationship is kept
				// when either end is on the given array, compared without regard to case.
				if ((peerArrayId == null)
						|| srcArrayId.equalsIgnoreCase(peerArrayId)
						|| tgtArrayId.equalsIgnoreCase(peerArrayId)) {
					RemoteCopy rc = RemoteCopy.getRemoteCopy(rel, this);
					if (remotecopies.contains(rc) == false)
						remotecopies.add(rc);
					else
						log.printVerbose(new StringBuilder("Duplicated pprc, ignored: ")
								.append(rc.toString()).toString());
				}
			}

		} catch (NIUnauthorizedServerException niuse) {
			log.printError(niuse.getMessage());
		} catch (NIUnsupportedException niue) {
			log.printError(niue.getMessage());
		} catch (NIServerException nse) {
			log.printError(nse.getMessage());
		}

		log.printVerbose("EssniService::getPPRC complete ");
		return remotecopies;
	}

	public NIXDCSessionInfo getSessionInfo(NILSSID lssID) {

		String strLssID = lssID.toString();
		NIXDCSessionInfo sessionInfo = null;

		if (cachedSessionInfobyLssInArray.containsKey(strLssID))
			sessionInfo = cachedSessionInfobyLssInArray.get(strLssID);
		else {
			// The query array holds one null element; it is passed as-is to queryXDCSession.
			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			try {
				getPPRCService();

				NIXDCSessionStatus sessionStatus = niAsyncPPRCSvc
						.queryXDCSession(lssID, querySessionArr);
				NISessionID sessionID = null;
				if (sessionStatus != null) {
					Enumeration<?> en = sessionStatus.getSessionIDs();
					// Only the first session id reported for the LSS is used; any others are
					// ignored.
					if (en.hasMoreElements()) {
						sessionID = (NISessionID) en.nextElement();
						log.printInfo(new StringBuilder("Found session: ").append(strLssID).append(" Session ID: ").append(
								StringUtil.intToHexString(sessionID
										.getSessionNumber())).toString());
						sessionInfo = sessionStatus.getXDCSessionInfo(sessionID);
					}
				}

			} catch (NIUnavailableServerException e) {
				log.printWarn(new StringBuilder("NIServer Unavailable ServerException ").append(e.getCompletionStatus()).toString());
				log.printWarn(e.getLocalizedMessage());
				log.printWarn(e.getAdditionalInfo());
				log.printWarn("Cannot query GM session, please check if volume(s) are already failed over ");
				e.printStackTrace();

			} catch (NIUnsupportedException e) {

				e.printStackTrace();
			} catch (NIUnauthorizedServerException e) {

				e.printStackTrace();
			} catch (NIServerException e) {
				log.printError(new StringBuilder("NIServer Exception ").append(e.getCompletionStatus()).toString());
				log.printError(e.getLocalizedMessage());
				log.printError(e.getAdditionalInfo());
				e.printStackTrace();
			}
			// The result is cached even when it is null after an error or when no session is
			// found, so later calls for this LSS return null without querying again until the map
			// is cleared.
			cachedSessionInfobyLssInArray.put(strLssID, sessionInfo);

		}

		return sessionInfo;

	}

}
