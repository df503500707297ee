package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.error.GMQueryFailedException;
import com.ibm.hsg.sra.ct.error.InaccessibleDataException;
import com.ibm.hsg.sra.ct.error.LSSFullException;
import com.ibm.hsg.sra.ct.error.QueryFailedException;
import com.ibm.hsg.sra.ct.error.SRAMessagesDefinitions;
import com.ibm.hsg.sra.ct.error.VolumeQueryFailedException;
import com.ibm.hsg.sra.ct.error.XDCQueryFailedException;
import com.ibm.hsg.sra.ct.util.CopyPairUtil;
import com.ibm.hsg.sra.ct.util.ILock;
import com.ibm.hsg.sra.ct.util.LockFactory;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.hsg.sra.ct.util.TimeUtil;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCMasterInfoImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 
 * This class implements the IArrayService interface. It provides
 *  vendor-specific implementations of the array utility functions.
 * The implementation provided in this file is for the IBM DS8000 family
 * of arrays. 
 *
 * Wraps the storage server's NI commands. Every public method catches the server and query
 * exceptions, logs them, and returns null instead of throwing. Callers must treat null as failure.
 */
public class DS8KService implements IArrayService {
	/**
	 * Client session created in the constructor from the resolved address and the credentials;
	 * every service handle below is obtained from it, and isConnected, connect and disconnect act
	 * on it.
	 */
	private NIServices niSvcs = null;

	/**
	 * Fetched together with niPPRCSvc, both in connect and in getPPRCService, so methods that use
	 * it for asynchronous session calls call getPPRCService first instead of a getter of their
	 * own.
	 */
	private NIAsyncPPRCService niAsyncPPRCSvc = null;

	private NIPPRCService niPPRCSvc = null;

	/**
	 * Set in connect and refetched by getFlashCopyService only while it is null; the flash-copy
	 * methods reach it through that getter.
	 */
	private NIFlashCopyService niFCSvc = null;

	private NISessionService niSessionSvc = null;

	/**
	 * Set in connect and by getLogicalConfigurationService. getVolumes, isVolumeMappedToHost and
	 * isVolumeTSE read the field directly, and isVolumeTSE does so without calling the getter
	 * first, so it depends on one of those having already run.
	 */
	private NILogicalConfigurationService niLogicalConfigurationService = null;

	/**
	 * Unlike the other handles, connect does not store this one (it keeps the physical
	 * configuration service in a local variable), so the field is only filled by
	 * getPhysicalConfigurationService on first use.
	 */
	private NIPhysicalConfigurationService niPhysicalConfigurationService = null;

	private NIHostConfigurationService niHostConfigService = null;

	private static final Logger log = new Logger("EssniService");

	String nodeWWN = null;

	/**
	 * Appended after the node WWN digits when connect builds lunwwnPrefix.
	 */
	private final String VPD83_PAD_BYTES = "000000000000";

	/**
	 * Leading character of lunwwnPrefix.
	 */
	private final String NAA_FIRST_NIBBLE_VALUE = "6";

	/**
	 * Built by connect as NAA_FIRST_NIBBLE_VALUE, then the array's WWNN in upper-case hex without
	 * its first digit, then VPD83_PAD_BYTES; for a WWNN that prints as 16 hex digits that is 1 +
	 * 15 + 12 = 28 characters. Null until connect succeeds.
	 */
	private String lunwwnPrefix = null;

	/**
	 * Identity of the connected array, taken in connect from the first ESS the domain service
	 * reports. equals, getSystemName and every NIVolumeID or NILSSID built in this class depend on
	 * it, and it stays null until a connect call gets return code 0.
	 */
	private NIESSID essid = null;

	/**
	 * Decided in connect from the LIC version text; stays false if connect never reaches that
	 * check.
	 */
	private boolean flashInitSupported = false;

	/**
	 * Static, so assignVolumes calls on different DS8KService instances in the same JVM also run
	 * one at a time, not only calls on the same instance.
	 */
	private static Object assignLock = new Object();

	/**
	 * Full relationship list loaded by getPPRCs(); null means not loaded. connect resets it, and
	 * getPPRCs(Lun, boolean) uses its being null to choose the cheaper per-volume query.
	 * getPPRCsInSession, getPPRCs(int, boolean) and getPPRCs(Collection, boolean) all read through
	 * getPPRCs().
	 */
	private List<RemoteCopy> cachedAllRemoteCopies = null;

	/**
	 * Per-volume relationship lists from getPPRCs(NIVolumeID, boolean); an entry is replaced only
	 * when that method is called with blnLatest true, and connect does not clear this map.
	 */
	private Map<NIVolumeID, Vector<RemoteCopy>> cachedRCbyVolumeInArray = new HashMap<NIVolumeID, Vector<RemoteCopy>>();

	/**
	 * Session info per LSS ID string from getSessionInfo; a key mapped to null records that the
	 * LSS was queried and had no session, and containsKey still treats it as cached.
	 */
	private Map<String, NIXDCSessionInfo> cachedSessionInfobyLssInArray = new HashMap<String, NIXDCSessionInfo>();

	/**
	 * Host port query result per ESS ID string, filled once by isVolumeMappedToHost(String) and
	 * then reused without refresh, whether or not the stored result was successful.
	 */
	private Map<String, NIConfigQueryResult> cachedHostConnectionIfobyESSID = new HashMap<String, NIConfigQueryResult>();

	/**
	 * Volume group query result per volume group ID string, filled and reused the same way by
	 * isVolumeMappedToHost(String).
	 */
	private Map<String, NIConfigQueryResult> cachedVolumeGroupInfo = new HashMap<String, NIConfigQueryResult>();

	/**
	 * Credentials given to the constructor; the same values are handed to NIAuthenticationInfo
	 * when the session is built.
	 */
	public String username = "";

	public String password = "";

	/**
	 * Resolves the address, builds the session and connects. Ending up without an ESS ID, either
	 * because connect threw NIUnavailableServerException or because its return code was not zero
	 * (connect only logs that), is reported as UnknownHostException. Other NI exceptions from
	 * connect, such as the one for a missing LIC version, reach the caller unchanged.
	 */
	public DS8KService(String ip, String username, String password)
			throws UnknownHostException, NIUnsupportedException,
			NIServerException {
		log.printVerbose(new StringBuilder("Initialize storage ").append(StringUtil.wrapWithSquareBrackets(ip)).append(" with user name ").append(StringUtil.wrapWithSquareBrackets(username)).append(" start").toString());
		this.username = username;
		this.password = password;

		// getByName throws UnknownHostException itself when the text cannot be resolved, before
		// any session object is created.
		InetAddress ipAddr = InetAddress.getByName(ip);

		NIServicesInfo niSvcsInfo = new NIServicesInfo(ipAddr);
		NIAuthenticationInfo niAuthInfo = new NIAuthenticationInfo(username,
				password);
		niSvcs = new NIServices(niSvcsInfo, niAuthInfo);

		boolean connected = false;
		try {
			connect();
			// connect returns normally on a nonzero return code, so success is judged by whether
			// it set essid.
			connected = essid != null;
		} catch (NIUnavailableServerException use) {
			log.printError(new StringBuilder("Connecting to ESSNI Failed").append(ip).toString());
			connected = false;
		}

		// Both failure kinds surface to the caller as this single exception type.
		if (!connected)
			throw new UnknownHostException();
		log.printVerbose(new StringBuilder("Initialize storage ").append(StringUtil.wrapWithSquareBrackets(ip)).append(" complete").toString());

	}

	/**
	 * Two services are equal when their ESS IDs match ignoring case, so two instances connected to
	 * the same array compare equal. Both must have connected, since a null ESS ID makes toString
	 * throw NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DS8KService))
			return false;

		DS8KService p = (DS8KService) obj;

		return p.getESSID().toString().equalsIgnoreCase(getESSID().toString());

	}

	// essni methods
	public void connect() throws NIUnsupportedException,
			NIServerException {
		// Returns at once when the session is already live, so a second call keeps the ESS ID,
		// prefix and caches as they are. On return code 0 it fills essid, lunwwnPrefix,
		// flashInitSupported and the service handles and empties the remote-copy cache; any other
		// code is only logged and the fields keep their earlier values.
		if (niSvcs.checkConnection())
			return;

		int retVal = niSvcs.connect("Unknown", "1.0.5310");
		if (retVal == 0) {
			log.printInfo(new StringBuilder("Connecting to ESSNI Succeeded: ").append(retVal).toString());
			// Only the first ESS reported by the domain service is used; this service always
			// stands for that single array.
			essid = (NIESSID) niSvcs.getDomainService().getAllESS()
					.getResourceList().get(0);

			// Long.toHexString omits leading zeros, and substring(1) then drops the first hex
			// digit; for a WWNN printed as ABCDEF0123456789 the kept text is BCDEF0123456789.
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
			// The NIServerException thrown here is not caught by the constructor, so construction
			// fails with it instead of with UnknownHostException.
			if (storageServer.getLICVersion() == null) {
				log.printError("Not able to get LIC Version");
				throw new NIServerException(
						2,
						"Not able to get LIC Version");
			}

			String licLevel = storageServer.getLICVersion().toString();
			// Any LIC version whose text contains "5, 2" turns flash init off; every other version
			// turns it on.
			if (licLevel.indexOf("5, 2") != -1) {
				flashInitSupported = false;
			} else {
				flashInitSupported = true;
			}

			log.printInfo(new StringBuilder("Flash copy supported: [").append(flashInitSupported).append("]").toString());
			// The handles are taken here so later methods can use the fields directly; the lazy
			// getters below refetch a handle only while it is null.
			niPPRCSvc = niSvcs.getPPRCService();
			niAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
			niFCSvc = niSvcs.getFlashCopyService();
			niSessionSvc = niSvcs.getSessionService();
			niLogicalConfigurationService = niSvcs
					.getLogicalConfigurationService();
			niHostConfigService = niSvcs.getHostConfigurationService();
			// Dropping the cached remote copies makes the next getPPRCs() query the array again
			// after a reconnect; the per-volume, per-LSS, host port and volume group caches are
			// kept.
			cachedAllRemoteCopies = null;
		} else
			log.printError(new StringBuilder("Connecting to ESSNI Failed: ").append(retVal).toString());
	}

	/**
	 * Reports the live state of the session rather than whether connect once succeeded; essid
	 * stays set after a disconnect.
	 */
	public boolean isConnected() {
		if (niSvcs != null)
			return niSvcs.checkConnection();
		return false;
	}

	/**
	 * Closes the session but leaves essid, the service handles and all caches in place; a later
	 * successful connect refills essid and the handles.
	 */
	public void disconnect() {
		if (niSvcs != null) {
			niSvcs.disconnect();

		}
	}

	/**
	 * Cache for getLogicalSystems; null until the first successful query.
	 */
	private List<LogicalSubsystem> logicalSubsystems = null;

	/**
	 * Lists the array's logical subsystems of the NIDeviceTypeFB device type, each wrapped by
	 * LogicalSubsystem.getLogicalSubsystem. NI exceptions propagate to the caller. The cached list
	 * itself is returned, so changes a caller makes to it show up in later calls.
	 */
	public List<LogicalSubsystem> getLogicalSystems()
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		// Filled once and never refreshed. If the query throws, nothing is cached and the next
		// call queries again.
		if (logicalSubsystems == null) {
			List<LogicalSubsystem> foundSubsystems = new ArrayList<LogicalSubsystem>();

			NILogicalConfigurationService nilcfgsvc = this
					.getLogicalConfigurationService();

			List<NILSS> nilsses = nilcfgsvc.getLogicalSubsystems(getESSID(),
					NIDeviceTypeFB.Option).getResourceList();
			for (int i = 0; i < nilsses.size(); i++) {
				foundSubsystems.add(LogicalSubsystem
						.getLogicalSubsystem(nilsses.get(i)));
			}
			logicalSubsystems = foundSubsystems;
		}

		return logicalSubsystems;
	}

	/**
	 * Null is passed on as the list form, which means every logical subsystem of the array.
	 */
	public List<PPRCPath> getPPRCPaths() throws NIUnavailableServerException,
			NIUnsupportedException, NIUnauthorizedServerException,
			NIServerException {
		return getPPRCPaths((List<LogicalSubsystem>) null);
	}

	/**
	 * Queries the paths of one subsystem by wrapping it in a one-element list.
	 */
	public List<PPRCPath> getPPRCPaths(LogicalSubsystem lss)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		List<LogicalSubsystem> lls = new ArrayList<LogicalSubsystem>();
		lls.add(lss);

		return getPPRCPaths(lls);
	}

	/**
	 * Turns the subsystems into an NILSSID array and issues a single queryPPRCPath call for all of
	 * them; each returned path becomes a PPRCPath. A null or empty argument falls back to
	 * getLogicalSystems, so the cached subsystem list decides which LSSs are covered. NI
	 * exceptions propagate.
	 */
	public List<PPRCPath> getPPRCPaths(List<LogicalSubsystem> lss)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {
		List<PPRCPath> pprcPaths = new ArrayList<PPRCPath>();

		List<LogicalSubsystem> lsses = new ArrayList<LogicalSubsystem>();

		if (lss == null || lss.isEmpty())
			lsses = getLogicalSystems();
		else
			lsses.addAll(lss);

		// Makes sure niPPRCSvc is set before it is used below.
		getPPRCService();

		NILSSID lssids[] = new NILSSID[lsses.size()];
		for (int i = 0; i < lsses.size(); i++) {
			lssids[i] = (NILSSID) lsses.get(i).getNiLss().getID();
		}

		// One server call covers all requested subsystems at once.
		Vector<NILogicalPPRCPath> paths = niPPRCSvc.queryPPRCPath(lssids)
				.getLogicalPPRCPaths();

		for (int i = 0; i < paths.size(); i++) {
			NILogicalPPRCPath lp = paths.get(i);
			pprcPaths.add(PPRCPath.getPPRCPath(lp));
		}
		return pprcPaths;
	}

	/**
	 * Builds the array description: model from the first ESS, vendor from the storage facility,
	 * and software version from the first storage server's LIC version. Peer arrays come from the
	 * secondary ends of all PPRC paths of every subsystem. NI exceptions propagate to the caller.
	 */
	public ArrayInfo getArrayInfo() throws NIUnavailableServerException,
			NIUnsupportedException, NIUnauthorizedServerException,
			NIServerException {
		log.printVerbose("getArrayInfo start");
		ArrayInfo ai = new ArrayInfo();
		NIESS ess = (NIESS) niSvcs.getDomainService().getESSs()
				.getResourceList().get(0);
		// The ESS ID text serves as both the array ID and its name.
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
		// The version numbers are joined with dots; for an array {7, 5, 0, 123} the text is
		// 7.5.0.123.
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
		// Collects distinct secondary array IDs, skipping this array's own ID (compared ignoring
		// case) and any ID containing "Unknown"; the set keeps the same peer from being added
		// twice.
		Set<String> foundArrayIds = new HashSet<String>();
		for (int i = 0; i < paths.size(); i++) {
			String arrayId = paths.get(i).getSecondaryArrayId().toString();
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

	/**
	 * Loads every relationship in the volume range 0000 to FFFF of this array with one query and
	 * turns each into a RemoteCopy, dropping those equal to one already listed.
	 */
	public List<RemoteCopy> getPPRCs() {
		log.printVerbose("getPPRCs begin ");

		// The result is cached until the next successful connect. Query errors are logged and
		// swallowed; a failed call returns an empty or partial list that is not cached, so the
		// next call queries again.
		List<RemoteCopy> allRemoteCopies = cachedAllRemoteCopies;
		if (cachedAllRemoteCopies == null) {
			cachedAllRemoteCopies = allRemoteCopies = new ArrayList<RemoteCopy>();
			try {

				getPPRCService();


				// Volume numbers 0000 and FFFF bound the whole volume number range of this array,
				// so one query covers every volume.
				NIVolumeID startID = new NIVolumeID(essid, "0000");
				NIVolumeID endID = new NIVolumeID(essid, "FFFF");
				NICopyServicesQueryResult csrels = niPPRCSvc
						.queryRelationship(startID, endID);

				Vector<NIRelationship> csRelationShips = csrels
						.getRelationshipList();

				for (int j = 0; j < csRelationShips.size(); j++) {
					NIRelationship rel = csRelationShips.get(j);
					RemoteCopy rc = RemoteCopy.getRemoteCopy(rel, this);
					// contains relies on RemoteCopy.equals and scans the list each time, so the
					// work grows with the square of the relationship count.
					if (!cachedAllRemoteCopies.contains(rc))
						cachedAllRemoteCopies.add(rc);
					else
						log.printInfo(new StringBuilder("Duplicated pprc, ignored: ").append(rc.toString()).toString());
				}

			} catch (NIUnauthorizedServerException niuse) {
				log.printError(niuse.getMessage());
				cachedAllRemoteCopies = null;
			} catch (NIUnsupportedException niue) {
				log.printError(niue.getMessage());
				cachedAllRemoteCopies = null;
			} catch (NIServerException nse) {
				log.printError(nse.getMessage());
				cachedAllRemoteCopies = null;
			}
		}

		log.printVerbose("EssniService::getPPRC complete ");
		return allRemoteCopies;
	}

	/**
	 * An empty filter returns the given list itself, not a copy. Otherwise a new list is built:
	 * with isFilteredGMOnly only copies of type 1 are tested against the pattern and every other
	 * copy is kept unconditionally and without a duplicate check; without it every copy must
	 * match. Matched copies equal to one already kept are skipped.
	 */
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

		// isMatchedRemoteCopy uses find, so the pattern may match any part of a LUN name or of the
		// session text.
		List<RemoteCopy> filteredPPRCs = new ArrayList<RemoteCopy>();

		if (isFilteredGMOnly) {
			for (RemoteCopy rc : remoteCopies) {
				// Copies of any other type bypass the pattern here and are always kept.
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

	/**
	 * Keeps the chains whose RemoteCopy passes isMatchedRemoteCopy, without a duplicate check. An
	 * empty filter returns the given vector itself; otherwise the result is a new Vector typed as
	 * a List.
	 */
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

	/**
	 * Decides a match from this array's point of view. Copy type 0 matches when the pattern is
	 * found in the name of a LUN that lives on this array, source checked before target. Copy type
	 * 1 matches when its source is here and the pattern is found in its session number in hex, or
	 * whenever its target is here, or whenever its state is 4. Any other copy type, and a null
	 * copy, never match.
	 */
	private boolean isMatchedRemoteCopy(RemoteCopy rc, Pattern nameFilterPattern) {

		boolean isMatched = false;

		if (rc == null) {
			return isMatched;
		}
		System.out.println(new StringBuilder("Check Match pattern for remotecopy:").append(rc.getSourceLun().getDevId())
				.append("->").append(rc.getTargetLun().getDevId()).toString());

		// Array IDs are compared ignoring case against this service's ESS ID, so a copy whose two
		// ends are on other arrays can only match through the state rule of type 1.
		String strRCSourceArrayId = rc.getSourceLun().getArrayId();
		String strRCTargetArrayId = rc.getTargetLun().getArrayId();
		String strExecutedArrayId = getESSID().toString();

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
			// For type 1 the LUN names are not consulted at all; only the session number is tested
			// against the pattern.
			if (strRCSourceArrayId.equalsIgnoreCase(strExecutedArrayId)) {
				// The hex text of the session is tried first; sessions below 16 are tried a second
				// time with "0" put in front, so a filter written with a leading zero can still
				// match them.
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
			// A type-1 copy whose target is on this array matches without looking at the pattern.
			if (!isMatched
					&& strRCTargetArrayId.equalsIgnoreCase(strExecutedArrayId)) {
				isMatched = true;
				System.out.println("Match here tag5");
			}
			// State 4 also matches without the pattern, wherever the copy's ends are.
			if (!isMatched && rc.getState() == 4)
			{
				isMatched = true;
				System.out.println("Match here tag6");
			}
		}

		return isMatched;
	}

	/**
	 * Queries the whole volume range anew on every call, bypassing the getPPRCs() cache, and keeps
	 * relationships whose source or target ESS equals peerArrayId ignoring case; null keeps all.
	 * On an NI exception it logs and returns whatever was collected so far.
	 */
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
				// The ESS part of each end's ID is turned into text for the comparison, so a
				// RemoteCopy is built only for relationships that are kept.
				String srcArrayId = ridPair.getSource().getESS().getESS()
						.toString();
				String tgtArrayId = ridPair.getTarget().getESS().getESS()
						.toString();
				if ((peerArrayId == null)
						|| srcArrayId.equalsIgnoreCase(peerArrayId)
						|| tgtArrayId.equalsIgnoreCase(peerArrayId)) {
					// Duplicates, as judged by RemoteCopy.equals, are logged at verbose level and
					// dropped.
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

	/**
	 * Returns the session info of the first session reported on the LSS, or null. A cached entry,
	 * including a cached null, is returned without querying the array.
	 */
	public NIXDCSessionInfo getSessionInfo(NILSSID lssID) {

		String strLssID = lssID.toString();
		NIXDCSessionInfo sessionInfo = null;

		if (cachedSessionInfobyLssInArray.containsKey(strLssID))
			sessionInfo = cachedSessionInfobyLssInArray.get(strLssID);
		else {
			// The options array handed to queryXDCSession holds a single null element.
			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			try {
				getPPRCService();

				NIXDCSessionStatus sessionStatus = niAsyncPPRCSvc
						.queryXDCSession(lssID, querySessionArr);
				NISessionID sessionID = null;
				if (sessionStatus != null) {
					Enumeration<?> en = sessionStatus.getSessionIDs();
					// Only the first session ID in the enumeration is used; further sessions on
					// the same LSS are ignored here.
					if (en.hasMoreElements()) {
						sessionID = (NISessionID) en.nextElement();
						log.printInfo(new StringBuilder("Found session: ").append(strLssID).append(" Session ID: ").append(
								StringUtil.intToHexString(sessionID
										.getSessionNumber())).toString());
						// The info of that first session is what gets cached and returned.
						sessionInfo = sessionStatus.getXDCSessionInfo(sessionID);
					}
				}
				// The result is cached, null too when no session is found, so later calls for
				// this LSS do not query again until the map is cleared. After an error nothing is
				// cached and the next call queries again.
				cachedSessionInfobyLssInArray.put(strLssID, sessionInfo);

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

		}

		return sessionInfo;

	}










	/**
	 * Returns the number of the session on the LUN's LSS when that session lists the LUN's volume,
	 * else 9999. A LUN of another array gets 9999 at once, since its LSS cannot be queried through
	 * this service; the array ID is compared case-sensitively here.
	 */
	public int getSessionId(Lun lun)
	{
		if (!lun.getArrayId().equals(essid.toString()))
		{
			return 9999;
		}
		// The LSS ID is built from this array's ESS ID and the LUN's LSS, so the lookup goes
		// through the per-LSS cache of getSessionInfo.
		NILSSID lssID = new NILSSID(essid, lun.getLss());
		int sessionNum = 9999;

		NIXDCSessionInfo sessionInfo = getSessionInfo(lssID);
		if (sessionInfo != null)
		{
			// Being on an LSS with a session is not enough; the volume itself must appear in the
			// session's volume info.
			NIXDCSessionVolumeInfo sessionVolumeInfo = sessionInfo.getXDCSessionVolumeInfo((NIVolumeID) LunUtil
					.getNIVolumeID(this, lun));
			if (sessionVolumeInfo != null)
			{
				// The number reported is that of the LSS's session, read only once the volume is
				// confirmed in it.
				sessionNum = sessionInfo.getSessionID().getSessionNumber();
			}
		}
		return sessionNum;
	}

	/**
	 * Looks up the session of the source LUN and stores it on the copy, including the 9999
	 * not-found value, which later session filters compare against.
	 */
	public int getSessionId(RemoteCopy rc)
	{
		int sessionNum = getSessionId(rc.getSourceLun());
		rc.setSession(sessionNum);
		if (sessionNum == 9999)
		{
			log.printWarn("No Session id found for remote copy:" + StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		else
		{
			log.printInfo("Found session id is " + StringUtil.wrapWithSquareBrackets(StringUtil.intToHexString(sessionNum))
					+ " for remote copy:" + StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		return sessionNum;
	}

	/**
	 * Looks up the session of the target LUN on this service and stores it as the peer session. A
	 * LUN of another array yields 9999, so a real number comes back only when this is called on
	 * the service of the target LUN's array.
	 */
	public int getPeerSessionId(RemoteCopy rc)
	{
		int intPeerSessionId = getSessionId(rc.getTargetLun());
		rc.setPeerSession(intPeerSessionId);
		if (intPeerSessionId != 9999)
		{
			log.printInfo("Found peer session id is "
					+ StringUtil.wrapWithSquareBrackets(StringUtil.intToHexString(intPeerSessionId)) + " for remote copy:"
					+ StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		return intPeerSessionId;
	}

	/**
	 * Returns the first session found on the LSS through the getSessionInfo cache, without
	 * checking any volume's membership; 9999 when the LSS has none or the query failed.
	 */
	public int getSessionId(LogicalSubsystem lss)
	{
		log.printVerbose("EssniService::getSessionId for LogicalSubsystem:" + lss.toString() + " BEGIN");
		NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
		int sessionNum = 9999;

		NIXDCSessionInfo sessionInfo = getSessionInfo(lssID);
		if (sessionInfo != null)
		{
			sessionNum = sessionInfo.getSessionID().getSessionNumber();
			log.printInfo("Found session id is " + StringUtil.intToHexString(sessionNum) + " for lss:" + lss);
		}
		else
		{
			log.printWarn("Session status for" + lss + " is null, ignore");
		}
		log.printVerbose("EssniService::getSessionId for LogicalSubsystem:" + lss.toString() + " END");
		return sessionNum;
	}

	/**
	 * Method to get all the copy pair relationships of the given luns as source or target
	 * 
	 * @param lunDevIds
	 *            A Collection<String> of the luns device id
	 * @param target
	 *            true if the luns are the targets of the copy pairs
	 * @return <CopyPairChain> A Vector of copy pair chains
	 */
	public Vector<CopyPairChain> getPPRCs(Collection<String> lunDevIds, boolean target)
	{
		// Builds one chain per copy from the full getPPRCs() list: with target false a copy is
		// taken when its source device ID is in lunDevIds, with target true when its target device
		// ID is. Equal chains are added once. Chains per device ID are counted only for the log
		// below; null input gives an empty vector.
		Vector<CopyPairChain> copypairs = new Vector<CopyPairChain>();
		if (lunDevIds == null)
		{
			return copypairs;
		}

		Map<String, Integer> mapCPC = new HashMap<String, Integer>();
		// Loads, or reuses, the complete relationship list of this array, so the first call costs
		// one full-range query.
		List<RemoteCopy> allRemoteCopies = getPPRCs();
		for (int i = 0; i < allRemoteCopies.size(); i++)
		{
			RemoteCopy rc = allRemoteCopies.get(i);
			// The source test runs first; with target true it always fails, so only the target
			// test can add the copy.
			if ((lunDevIds.contains(rc.getSourceLun().getDevId()) && !target))
			{
				CopyPairChain cpc = new CopyPairChain(rc);
				if (!copypairs.contains(cpc))
				{
					copypairs.add(cpc);
					String devIdkey = rc.getSourceLun().getDevId();
					if (mapCPC.containsKey(devIdkey))
						mapCPC.put(devIdkey, mapCPC.get(devIdkey) + 1);
					else
						mapCPC.put(devIdkey, 1);
				}
			}
			else if ((lunDevIds.contains(rc.getTargetLun().getDevId()) && target))
			{
				CopyPairChain cpc = new CopyPairChain(rc);
				if (!copypairs.contains(cpc))
				{
					copypairs.add(cpc);
					String devIdkey = rc.getTargetLun().getDevId();
					if (mapCPC.containsKey(devIdkey))
						mapCPC.put(devIdkey, mapCPC.get(devIdkey) + 1);
					else
						mapCPC.put(devIdkey, 1);
				}
			}
		}

		if (lunDevIds != null)
		{
			// Logs, for each requested ID in the caller's order, how many chains were found, or an
			// error line when none were; the returned vector is not affected.
			Iterator<String> lii = lunDevIds.iterator();
			while (lii.hasNext())
			{
				String lunId = lii.next();
				if (mapCPC.containsKey(lunId))
				{
					int intFoundCPC = mapCPC.get(lunId);
					log.printInfo("Found " + intFoundCPC + " relationship for device [" + lunId + "]");
				}
				else
				{
					log.printError("Relationship of device [" + lunId + "] not found");
				}
			}
		}

		return copypairs;
	}

	/**
	 * Get all pair copy chains of specified source session.
	 * 
	 * @param sessionId
	 * @return Vector<CopyPairChain>
	 */
	public Vector<CopyPairChain> getPPRCs(int sessionId)
	{
		// Matches on the source session stored in each copy, by calling the two-argument form with
		// false.
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() by source session id:["
				+ StringUtil.intToHexString(sessionId) + "] BEGIN");
		Vector<CopyPairChain> copypairsInSession = getPPRCs(sessionId, false);
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() by source session id:["
				+ StringUtil.intToHexString(sessionId) + "] END");
		return copypairsInSession;
	}

	/**
	 * Get all pair copy chains of source/peer session.
	 * 
	 * @param sessionId
	 * @param blnPeerSessionId
	 * @return Vector<CopyPairChain>
	 */
	public Vector<CopyPairChain> getPPRCs(int sessionId, boolean blnPeerSessionId)
	{
		// Picks copies from the getPPRCs() list whose stored session, or peer session when
		// blnPeerSessionId is true, equals sessionId. No session is queried here; the values are
		// whatever is already stored on each copy, for example by getSessionId or
		// getPeerSessionId.
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Session Id:["
				+ StringUtil.intToHexString(sessionId) + "].Is by peer session id?[" + blnPeerSessionId + "] BEGIN");
		Vector<CopyPairChain> copypairsInSession = new Vector<CopyPairChain>();
		// Only 0 through 255 are accepted; anything else, including the 9999 not-found value,
		// yields an empty vector.
		if (sessionId < 0 || sessionId > 255)
		{
			return copypairsInSession;
		}

		List<RemoteCopy> allRemoteCopies = getPPRCs();

		if (!blnPeerSessionId)
		{
			for (int i = 0; i < allRemoteCopies.size(); i++)
			{
				RemoteCopy rc = allRemoteCopies.get(i);
				// Copies still holding 9999 never match, because sessionId is limited to 0..255
				// above.
				if (sessionId == rc.getSession())
				{
					CopyPairChain cpc = new CopyPairChain(rc);
					copypairsInSession.add(cpc);
				}
			}
		}
		else
		{
			for (int i = 0; i < allRemoteCopies.size(); i++)
			{
				RemoteCopy rc = allRemoteCopies.get(i);
				if (sessionId == rc.getPeerSession())
				{
					CopyPairChain cpc = new CopyPairChain(rc);
					copypairsInSession.add(cpc);
				}
			}
		}

		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Session Id:["
				+ StringUtil.intToHexString(sessionId) + "].Is by peer session id?[" + blnPeerSessionId + "] END");

		return copypairsInSession;
	}

	/**
	 * Takes one of two routes. While the full list is not loaded and the LUN is a source on this
	 * array, only that volume's relationships are fetched, through the per-volume cache, and those
	 * whose source device ID is the LUN's are kept. Otherwise it builds the full list and filters
	 * it by device ID.
	 */
	public Vector<CopyPairChain> getPPRCs(Lun lun, boolean target)
	{
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Lun Id Start");
		boolean isLunOnTheArray = getESSID().toString().equalsIgnoreCase(lun.getArrayId());

		Vector<CopyPairChain> copypairs = new Vector<CopyPairChain>();

		if (cachedAllRemoteCopies == null && isLunOnTheArray && !target)
		{
			getPPRCService();

			// The per-volume route avoids the full-range query that getPPRCs() would make.
			NIVolumeID niVolumeId = (NIVolumeID) LunUtil.getNIVolumeID(this, lun);
			Vector<RemoteCopy> remoteCopies = getPPRCs(niVolumeId);
			for (int i = 0; i < remoteCopies.size(); i++)
			{
				RemoteCopy rc = remoteCopies.get(i);
				// This route is taken only when target is false, so only the source comparison can
				// add a chain here.
				if ((lun.getDevId().equals(rc.getSourceLun().getDevId()) && !target))
				{
					log.printInfo("Found Relationship of device [" + lun + "]" + rc);
					CopyPairChain cpc = new CopyPairChain(rc);
					if (!copypairs.contains(cpc))
					{
						copypairs.add(cpc);
					}
				}
				else if ((lun.getDevId().equals(rc.getTargetLun().getDevId()) && target))
				{
					log.printInfo("Found Relationship of device [" + lun + "]" + rc);
					CopyPairChain cpc = new CopyPairChain(rc);
					if (!copypairs.contains(cpc))
					{
						copypairs.add(cpc);
					}
				}
			}

			// An empty result is only logged; the caller receives the empty vector.
			if (copypairs.isEmpty())
			{
				log.printInfo("Relationship of device [" + lun + "] not found");
			}
		}
		else
		{
			// The fallback matches lun.toString() against the source or target device ID as target
			// selects, and loads and caches the full list on the way.
			List<String> lunDevIds = new ArrayList<String>();
			lunDevIds.add(lun.toString());
			copypairs = this.getPPRCs(lunDevIds, target);
		}
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Lun Id End");
		return copypairs;
	}

	/**
	 * Returns a volume's relationships, querying the array only when the volume has no cache entry
	 * or blnLatest is true; the new list then replaces the entry. The cached vector itself is
	 * returned, so callers share it. On an NI exception nothing is cached and the list collected
	 * so far is returned.
	 */
	public Vector<RemoteCopy> getPPRCs(NIVolumeID niVolumeId, boolean blnLatest)
	{
		Vector<RemoteCopy> remoteCopies = new Vector<RemoteCopy>();
		try
		{
			if (!cachedRCbyVolumeInArray.containsKey(niVolumeId) || blnLatest)
			{
				getPPRCService();
				// Using the same ID as start and end limits the query to this one volume.
				NICopyServicesQueryResult csResults = niPPRCSvc.queryRelationship(niVolumeId, niVolumeId);
				Vector<NIRelationship> csRelationShips = csResults.getRelationshipList();
				for (int j = 0; j < csRelationShips.size(); j++)
				{
					NIRelationship rel = (NIRelationship) csRelationShips.get(j);
					RemoteCopy rc = RemoteCopy.getRemoteCopy(rel, this);
					log.printInfo("Found Remote Copy:" + rc);
					if (!remoteCopies.contains(rc))
					{
						remoteCopies.add(rc);
					}
					else
					{
						log.printInfo("Already have the remote copy:" + rc + ", skip to add.");
					}
				}
				// The vector stored here is also the one returned, so changes a caller makes to it
				// change the cache.
				cachedRCbyVolumeInArray.put(niVolumeId, remoteCopies);
			}
			else
			{
				log.printInfo("Get Copy Pair Chains from cache for:" + niVolumeId);
				remoteCopies = cachedRCbyVolumeInArray.get(niVolumeId);
			}

		}
		catch (NIUnauthorizedServerException niuse)
		{
			log.printError(niuse.getMessage());
		}
		catch (NIUnsupportedException niue)
		{
			log.printError(niue.getMessage());
		}
		catch (NIServerException nse)
		{
			log.printError(nse.getMessage());
		}
		return remoteCopies;
	}

	/**
	 * Cached form: queries the array only the first time a volume is asked for.
	 */
	public Vector<RemoteCopy> getPPRCs(NIVolumeID niVolumeId)
	{
		return this.getPPRCs(niVolumeId, false);
	}

	/**
	 * Returns flash copies for all luns in a map. The map is keyed by lun and contains the list of all flash copies
	 * of the lun
	 */
	public Map<Lun, Vector<FlashCopy>> getFlashCopies()
	{
		// Queries every flash-copy relationship in the volume range 0000 to FFFF of this array and
		// groups them by source LUN, dropping duplicates per source. The map is a TreeMap, so
		// entries come out in Lun order and Lun keys must be comparable. On an NI exception the
		// stack trace is printed and the groups built so far are returned.
		getFlashCopyService();
		Map<Lun, Vector<FlashCopy>> mapLunCopyPair = new TreeMap<Lun, Vector<FlashCopy>>();
		try
		{
			NIVolumeID startID = new NIVolumeID(essid, "0000");
			NIVolumeID endID = new NIVolumeID(essid, "FFFF");
			Vector<NIRelationship> fcList = niFCSvc.queryRelationship(startID, endID).getRelationshipList();

			for (int i = 0; i < fcList.size(); i++)
			{
				NIRelationship fcRelationship = fcList.get(i);
				FlashCopy fc = FlashCopy.getFlashCopy(fcRelationship, this);
				Vector<FlashCopy> vcp = (Vector<FlashCopy>) mapLunCopyPair.get(fc.getSourceLun());
				if (null == vcp)
				{
					vcp = new Vector<FlashCopy>();
				}

				if (!vcp.contains(fc))
				{
					vcp.add(fc);
				}

				// Putting the vector back is needed the first time a source appears; for a known
				// source it stores the same vector again.
				mapLunCopyPair.put(fc.getSourceLun(), vcp);
			}
		}
		catch (NIUnavailableServerException e)
		{
			e.printStackTrace();
		}
		catch (NIUnsupportedException e)
		{
			e.printStackTrace();
		}
		catch (NIUnauthorizedServerException e)
		{
			e.printStackTrace();
		}
		catch (NIServerException e)
		{
			e.printStackTrace();
		}
		return mapLunCopyPair;
	}

	/**
	 * Method to assign LUNs to the given volume groups
	 * 
	 * @param volGrpDevIds
	 *            Device ids of the target volume groups
	 * @param volumesToAssign
	 *            Volumes to assign
	 * @param assignedVolume
	 *            Receives the volumes that were assigned or already mapped
	 * @return 0 on success, -1 on server error, 4 if mapping errors were reported
	 */
	public int assignVolumes(String[] volGrpDevIds, Lun [] volumesToAssign, Vector<Lun> assignedVolume)
	{
		// Maps each volume into every requested volume group of the NIVolumeGroupTypeSCSIMap256
		// type, at the lowest free LUN slot of that group; a volume already in a group keeps its
		// slot. Each success sets the volume's slot and appends it to assignedVolume, so a volume
		// placed in two groups appears there twice. Slots taken for one volume are removed from
		// the group's free list, so the next volume gets the next slot.
		log.printVerbose("TRACE: EssniService::assignVolumes() BEGIN");
		// Both services are taken straight from the session on every call instead of from the
		// cached fields.
		NILogicalConfigurationService niLogicCfg = this.niSvcs.getLogicalConfigurationService();
		NIEventService niEventSvc = this.niSvcs.getEventService();
		// The TreeMap keeps the groups in key order, which is the order volumes are tried against
		// them; it needs NIVolumeGroup keys to be comparable.
		Map<NIVolumeGroup, Vector<Integer>> mapVolGrpFreeSlot = new TreeMap<NIVolumeGroup, Vector<Integer>>();
		int retVal = 0;
		int errorCount = 0;

		// lock so only one assignment runs at a time
		synchronized (assignLock)
		{
			// The handler is given the target group IDs and stays registered for the whole
			// assignment, so a change event for a group during the loop leads to that group being
			// re-read before its map is edited.
			EssniGroupChangedEventHandler tfoHandler = new EssniGroupChangedEventHandler(niLogicCfg, volGrpDevIds);
			try
			{
				// Without an event service the assignment still runs, only without change
				// notifications.
				if (null == niEventSvc) {
					log.printError("Event service is null");
				} else {
					niEventSvc.addVolumeGroupChangedEventListener(tfoHandler);
				}

				List<NIVolumeGroup> volGroups = niLogicCfg.getVolumeGroups(essid).getResourceList();
				int mapRetVal = 0;
			
				for (int i=0;i<volGroups.size();i++)
				{
					NIVolumeGroup volGrp = (NIVolumeGroup) volGroups.get(i);
					// Only groups of the SCSIMap256 type are candidates; their ID text with "/V"
					// turned into "-" must equal a requested device ID ignoring case, so an ID
					// printed as X/V12 is matched by X-12.
					if (volGrp.getType() instanceof NIVolumeGroupTypeSCSIMap256) {
						String volGrpDevId = volGrp.getID().toString().replaceAll("/V", "-");
						for (int k=0;k<volGrpDevIds.length;k++) {
							if (volGrpDevId.compareToIgnoreCase(volGrpDevIds[k]) == 0) {
								// Free slots are computed once here from the group as first read;
								// every volume then consumes from this same list.
								mapVolGrpFreeSlot.put(volGrp, getVolumeGroupFreeSlots(volGrp));
							}
						}
					}
				}
				boolean memberOfGrp = false;
				for (int m = 0; m < volumesToAssign.length; m++)
				{
					Lun volume = volumesToAssign[m];
					// The volume number is the part of the device ID after its last hyphen; a
					// device ID ending in -ABCD gives volume ABCD on this array.
					NIVolumeID volID = new NIVolumeID(essid, volume.getDevId().substring(volume.getDevId().lastIndexOf('-')+1));
					
					int slot = 0;
					// Each selected group is tried in turn for this volume; a success in one group
					// does not stop the others.
					Iterator<Map.Entry<NIVolumeGroup, Vector<Integer>>> imevgfs = mapVolGrpFreeSlot.entrySet().iterator();
					while (imevgfs.hasNext()) {
						// Per-group state is reset, so the outcome in one group does not decide
						// the reporting for the next.
						errorCount = 0;
						memberOfGrp = false;
						boolean slotExhausted = false;
						Map.Entry<NIVolumeGroup, Vector<Integer>> mevgfs = imevgfs.next();
						NIVolumeGroup tgtVolGrp = mevgfs.getKey();
						Vector<Integer> freeSlots = mevgfs.getValue();
						// Loops only to retry after result 5 with the next free slot; every other
						// path leaves after one attempt.
						while (true) {
							mapping:
							{
								// With no slot left the volume is skipped for this group;
								// slotExhausted keeps it from being reported as added.
								if (freeSlots.isEmpty()) {
									log.printError("No more slot in volume group ["+tgtVolGrp.toString()+"] for volume ["+volumesToAssign[m]+"].");
									slotExhausted = true;
									break mapping;
								}
								else {
									// The lowest free slot is tried first, since
									// getVolumeGroupFreeSlots lists them in ascending order.
									slot = freeSlots.get(0).intValue();
								}
								// Refresh the target volume group if a change event was received for it
								if (tfoHandler.isVolumeGroupChanged()
								    && (tgtVolGrp.equals(tfoHandler.eventVolGrp) || tgtVolGrp.getID().equals(tfoHandler.eventVolGrp.getID())))
								{
									log.printInfo("Retriving single VG information I ...");
									// A fresh copy of the group replaces the stale one and the
									// flag is cleared, so one event causes one re-read.
									tgtVolGrp = ((NIVolumeGroup) niLogicCfg
											.getVolumeGroups(new NIVolumeGroupID[] { (NIVolumeGroupID) tgtVolGrp.getID() })
											.getResourceList().get(0));
									tfoHandler.resetVolumeGroupChangedStatus();
								}
								// The map is edited on the local group object; nothing reaches the
								// array until modifyVolumeGroup below.
								NIVolumeGroupSCSIMap tgtVGScsiMap = (NIVolumeGroupSCSIMap) tgtVolGrp
										.getVolumeGroupList();
								
								// If target lun is already in the volume group...
								if (tgtVGScsiMap.contains(volID))
								{
									// For a volume already in the group, its current LUN ID is
									// reported as the slot and no free slot is consumed.
									slot = tgtVGScsiMap.getLunID(volID);
									
									log.printInfo("Lun " + volume + " already part of "
									              + tgtVolGrp.getID().toString().toString().replace("/V", "-")
									              + " at slot " + slot);
									
									memberOfGrp = true;
									
									volume.setSlot(slot);
									assignedVolume.add(volume);
								}
								else
								{
									// The result of add decides the next step: 4 or 5 drop the
									// slot as in use, 1 means the map accepted the volume, 6 reads
									// back the slot the map holds for the volume, and any other
									// value counts as an error.
									mapRetVal = tgtVGScsiMap.add(volID, slot);
									// Both 4 and 5 drop the tried slot; 5 then retries with the
									// next one, while 4 is counted as an error below and ends this
									// group's attempt.
									if ((5==mapRetVal && 6!=mapRetVal)||(4==mapRetVal))
									{
									  log.printInfo("lunID "+slot + " in use");
									  freeSlots.remove(0);
									}
									else if(1 == mapRetVal)
									{
										log.printInfo("Volume map successful");

										// If a change event for this group arrived after the edit,
										// the group is re-read and the volume added again to the
										// fresh copy, so the modify is built on the latest group
										// data.
										if (tfoHandler.isVolumeGroupChanged()
												&& tgtVolGrp.getID().equals(tfoHandler.eventVolGrp.getID()))
										{
											log.printInfo("Rertiving single VG information III ...");
											tgtVolGrp = ((NIVolumeGroup) niLogicCfg.getVolumeGroups(
													new NIVolumeGroupID[] { (NIVolumeGroupID) tgtVolGrp.getID() }).getResourceList().get(0));
											tgtVGScsiMap = (NIVolumeGroupSCSIMap)((NIVolumeGroupSCSI) tgtVolGrp.getVolumeGroupList());
											
											log.printInfo("Adding new volume to map again...");
											mapRetVal = tgtVGScsiMap.add(volID, slot);
										}

										// Only this call applies the new mapping on the array; a
										// failure is counted in errorCount, and the volume is then
										// not added to assignedVolume for this group.
										NIConfigResult modRes = niLogicCfg.modifyVolumeGroup(tgtVolGrp);
										if (modRes.isSuccessful()) {
											log.printInfo("VG Modification successful");
										} else {
											log.printError("VG Modify failed");
											log.printError("Additional Info: "+modRes.getCode());
											++errorCount;
										}
										// The slot is consumed even when the modify failed.
										freeSlots.remove(0);
										break mapping;
									}
									if (mapRetVal == 6)
									{
										log.printError("Volume map returned 6");
										// With code 6 the slot actually held for the volume in the
										// map is read back and used when the volume is reported; 6
										// is not counted as an error.
										slot = tgtVGScsiMap.getLunID(volID);
									}
				
									// Codes other than 1, 5 and 6 are counted as errors, which
									// keeps the volume from being reported as added to this group.
									if ((mapRetVal != 6) && (mapRetVal != 1) && (mapRetVal != 5))
									{
										log.printError("Volume map returned " + mapRetVal);
										++errorCount;
									}
									// Result 5 retries the same group with the next free slot. It
									// is not counted in errorCount, so a retry that succeeds adds
									// the volume to assignedVolume.
									if ((5 == mapRetVal)) {
										continue;
									}
								}
							}

							// Output results of lun mapping to target volume group...
							if (!memberOfGrp && !slotExhausted)
							{
								if (errorCount == 0)
								{
									log.printInfo("Lun " + volume + " added to "
									              + tgtVolGrp.getID().toString().replace("/V", "-")
									              + " at slot " + slot);
									volume.setSlot(slot);
									assignedVolume.add(volume);
									// This break leaves only the retry loop; the volume is still
									// tried against the remaining groups.
									break;
								}
								else if (errorCount > 0)
								{
									log.printError("One or more mapping errors reported");
								}
							}
							// Every path that falls through here, error or not, ends this group's
							// attempt.
							break;
						}
					}

				}
			}
			catch (NIServerException ue)
			{
				// A server error stops the whole assignment, including volumes not yet tried, and
				// sets -1; volumes already reported stay in assignedVolume.
				log.printError(ue.getMessage());
				log.printError(ue.getAdditionalInfo());
				retVal = -1;
			}
			catch (Exception e)
			{
				// Any other exception is only logged; the return value then depends on errorCount
				// alone.
				log.printError(e.getMessage());
			}
			finally
			{
				if (null != niEventSvc) {
					// The listener is removed even after an exception, so it does not outlive the
					// assignment.
					niEventSvc.removeVolumeGroupChangedEventListener(tfoHandler);
				}
			}
		}
		log.printVerbose("TRACE: EssniService::assignVolumes() END");
		// A nonzero errorCount at the end replaces the earlier result, including -1, with 4.
		if (errorCount > 0) {
			retVal = 4;
		}
		return retVal;
	}



	public String getLunWwnPrefix() {
		return lunwwnPrefix;
	}

	/**
	 * Throws NullPointerException before connect has set essid.
	 */
	public String getSystemName() {
		return essid.toString();
	}

	public NIESSID getESSID() {
		return essid;
	}

	/**
	 * Fetches both the synchronous and the asynchronous remote-copy handles when the synchronous
	 * one is missing; callers invoke it before using niPPRCSvc or niAsyncPPRCSvc.
	 */
	private void getPPRCService() {

		if (niPPRCSvc == null) {
			niPPRCSvc = niSvcs.getPPRCService();
			niAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
		}

	}

	/**
	 * This and the getters below fetch a handle from the session only while the field is null;
	 * once set, a handle is kept until connect fetches it again.
	 */
	private NIFlashCopyService getFlashCopyService() {

		if (niFCSvc == null) {
			niFCSvc = niSvcs.getFlashCopyService();
		}
		return niFCSvc;

	}

	private NISessionService getSessionService() {

		if (niSessionSvc == null) {
			niSessionSvc = niSvcs.getSessionService();
		}

		return niSessionSvc;

	}

	private NILogicalConfigurationService getLogicalConfigurationService() {
		if (niLogicalConfigurationService == null) {
			niLogicalConfigurationService = niSvcs.getLogicalConfigurationService();
		}

		return niLogicalConfigurationService;
	}

	private NIPhysicalConfigurationService getPhysicalConfigurationService() {
		if (niPhysicalConfigurationService == null) {
			niPhysicalConfigurationService = niSvcs.getPhysicalConfigurationService();
		}

		return niPhysicalConfigurationService;
	}

	private NIHostConfigurationService getHostConfigurationService() {
		if (niHostConfigService == null) {
			niHostConfigService = niSvcs.getHostConfigurationService();
		}

		return niHostConfigService;
	}

	/**
	 * Get the free slots in Volume group
	 * @param volGrp
	 * @return
	 */
	private Vector<Integer> getVolumeGroupFreeSlots(NIVolumeGroup volGrp) {
		// Starts from all 256 slots 0..255 and removes every LUN ID already used in the group,
		// leaving the free ones in ascending order. For a group using 0, 1 and 5 the result is 2,
		// 3, 4, 6, ... 255, which is 253 entries.
		Vector<Integer> freeSlots = new Vector<Integer>();
		//add all available slots
		for (int m = 0; m < 256; m++) {
			freeSlots.add(m);
		}

		NIVolumeGroupSCSI volGroupScsi = (NIVolumeGroupSCSI) volGrp.getVolumeGroupList();
		int[] lunIds = volGroupScsi.getLunIDsOfVolsInGroup();

		//remove used slots
		for (int j = 0; j < lunIds.length; j++) {
			for (int l = 0; l < freeSlots.size(); l++) {
				if (lunIds[j] == freeSlots.get(l))
				{
					freeSlots.remove(l);
					// Stepping back after a removal keeps the next element from being skipped,
					// which also lets repeated values be removed.
					l--;
				}
			}
		}
		return freeSlots;
	}

	/**
	 * @return boolean(flashInitSupported)
	 */
	public boolean isFlashInitSupported() {
		return flashInitSupported;
	}

	/**
	 * Pause remote copies
	 * @param remoteCopies
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] pausePPRCs(RemoteCopy[] remoteCopies, NIPPRCSuspend[] pprcOps, DS8KService remoteEssniService) {

		// Resolves each copy into a volume ID pair, using this service and remoteEssniService for
		// the two ends, and suspends all pairs in one server call with the given options. The
		// server's per-pair results are returned; null means the call threw.
		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[remoteCopies.length];

			int i = 0;
			for (RemoteCopy remoteCopy : remoteCopies) {
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			// The results are returned as the server gives them; nothing here checks whether each
			// pair succeeded.
			results = niPPRCSvc.suspend(aryResourceIDPairs, pprcOps);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " End");

		return results;

	}

	/**
	 * Pause remote copies
	 * @param niResourceIDPair
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] pausePPRCs(NIResourceIDPair niResourceIDPair, NIPPRCSuspend[] pprcOps) {

		// Suspends one already resolved pair, with the same result handling as the array form.
		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[] { niResourceIDPair };

			results = niPPRCSvc.suspend(aryResourceIDPairs, pprcOps);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " End");

		return results;

	}

	/**
	 * Terminate remote copies
	 * @param remoteCopies
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] terminatePPRCs(RemoteCopy[] remoteCopies, NIPPRCTerminate[] pprcOps, DS8KService remoteEssniService) {

		// Resolves every copy to a volume ID pair as pausePPRCs does and ends all of them with one
		// terminate call; null means the call threw.
		log.printVerbose(this.getClass().getName() + "::terminatePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[remoteCopies.length];

			int i = 0;
			for (RemoteCopy remoteCopy : remoteCopies) {
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			results = niPPRCSvc.terminate(aryResourceIDPairs, pprcOps);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::terminatePPRCs()" + " End");

		return results;

	}

	/**
	 * This freeze command will freeze the consistency groups of all the LSSs which include the devices associated with a given list of copy pairs.
	 *
	 * @param remoteCopies
	 * @param remoteEssniService
	 * @return
	 */
	public NICopyResult[] freezeConsistencyGroup(RemoteCopy[] remoteCopies, DS8KService remoteEssniService) {

		// Resolves each copy to its pair of LSS IDs and keeps the first pair per source LSS, so
		// the freeze is sent once per source LSS. Copies from LSS 10 to 20, 10 to 21 and 11 to 20
		// give two pairs, 10 to 20 and 11 to 20. The HashMap fixes no order for the array sent to
		// the server.
		log.printVerbose(this.getClass().getName() + "::freezeConsistencyGroup()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			Map<String, NIResourceIDPair> uniqueResourceIDPairs = new HashMap<String, NIResourceIDPair>();
			com.ibm.storage.ess.ni.identifiers.NIResourceIDPair idPair = null;
			for (RemoteCopy remoteCopy : remoteCopies) {
				idPair = CopyPairUtil.getNILSSIDPair(this, remoteEssniService, remoteCopy);
				if (!uniqueResourceIDPairs.containsKey(idPair.getSource().toString()))
					uniqueResourceIDPairs.put(idPair.getSource().toString(), idPair);
			}

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[uniqueResourceIDPairs.size()];
			uniqueResourceIDPairs.values().toArray(aryResourceIDPairs);

			results = niPPRCSvc.freezeConsistencyGroup(aryResourceIDPairs);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::freezeConsistencyGroup()" + " End");

		return results;

	}

	/**
	 * Reset Long Busy state for the LSS's included in the list of copy pairs. This will enable the processing of write IO to source volumes
	 * @param remoteCopies
	 * @param remoteEssniService
	 * @return
	 */
	public NICopyResult[] resetConsistencyGroupLongBusy(RemoteCopy[] remoteCopies, DS8KService remoteEssniService) {

		// Same LSS-pair collection as freezeConsistencyGroup, one pair per source LSS, sent in a
		// single reset call; null means the call threw.
		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			Map<String, NIResourceIDPair> uniqueResourceIDPairs = new HashMap<String, NIResourceIDPair>();
			com.ibm.storage.ess.ni.identifiers.NIResourceIDPair idPair = null;
			for (RemoteCopy remoteCopy : remoteCopies) {
				idPair = CopyPairUtil.getNILSSIDPair(this, remoteEssniService, remoteCopy);
				if (!uniqueResourceIDPairs.containsKey(idPair.getSource().toString()))
					uniqueResourceIDPairs.put(idPair.getSource().toString(), idPair);
			}

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[uniqueResourceIDPairs.size()];
			uniqueResourceIDPairs.values().toArray(aryResourceIDPairs);

			results = niPPRCSvc.resetConsistencyGroupLongBusy(aryResourceIDPairs);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " End");

		return results;

	}

	/**
	 * Reset Long Busy state for the LSS's of the source LUNs of the given flash copies. This will enable the processing of write IO to source volumes
	 * @param flashCopies
	 * @return
	 */
	public NICopyResult[] resetConsistencyGroupLongBusy(FlashCopy[] flashCopies) {		

		// Collects the distinct LSSs of the flash copies' source LUNs, resolved on this array, and
		// resets them through the flash-copy service in one call.
		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " Start");

		NICopyResult[] results = null;

		try {
			Map<String, NILSSID> uniqueNiLssIds = new HashMap<String, NILSSID>();
			NILSSID niLssId = null;
			for (FlashCopy flashCopy : flashCopies) {
				niLssId = (NILSSID) LunUtil.getNILSSID(this, flashCopy.getSourceLun());
				if (!uniqueNiLssIds.containsKey(niLssId.toString()))
					uniqueNiLssIds.put(niLssId.toString(), niLssId);
			}

			NILSSID[] aryNiLssIds = new NILSSID[uniqueNiLssIds.size()];
			uniqueNiLssIds.values().toArray(aryNiLssIds);

			results = getFlashCopyService().resetConsistencyGroupLongBusy(aryNiLssIds);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " End");

		return results;

	}

	/***
	 * Query flash copy relationship
	 * @param sourceLun
	 * @return
	 */
	public Vector<FlashCopy> queryFCRelationship(Lun sourceLun) {

		// Returns the distinct flash copies of one volume of this array; it is empty both when
		// there are none and when the query failed, so callers cannot tell those cases apart.
		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " Start");

		Vector<FlashCopy> vcFC = new Vector<FlashCopy>();

		try {
			NIResourceID niResourceID = LunUtil.getNIVolumeID(this, sourceLun);
			Vector<NIRelationship> fcList = getFlashCopyService().queryRelationship((NIVolumeID) niResourceID).getRelationshipList();
			if (fcList.size() != 0) {
				for (int i = 0; i < fcList.size(); i++) {
					NIRelationship fcRelationship = fcList.get(i);
					FlashCopy fc = FlashCopy.getFlashCopy(fcRelationship, this);
					if (!vcFC.contains(fc)) vcFC.add(fc);
				}
			} else {
				log.printWarn("Flash Copy is not found for device:" + sourceLun.getDevId());
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " End");

		return vcFC;

	}

	/**
	 * Query Individual Flash Copy
	 * @param sourceLun
	 * @param targetLun
	 * @return
	 */
	public FlashCopy queryFCRelationship(Lun sourceLun, Lun targetLun) {

		// Queries the single source and target pair and returns the first relationship reported,
		// or null when none exists or the query failed. Both LUNs are resolved on this array.
		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " Start");

		FlashCopy fc = null;
		try {
			NIResourceIDPair idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(this, sourceLun), LunUtil.getNIVolumeID(this, targetLun));
			Vector<NIRelationship> fcList = getFlashCopyService().queryRelationship(new NIResourceIDPair[] { idPair }).getRelationshipList();
			if (fcList.size() > 0) {
				NIRelationship fcRelationship = fcList.get(0);
				fc = FlashCopy.getFlashCopy(fcRelationship, this);
			} else {
				log.printWarn("Flash Copy is not found for " + sourceLun.getDevId() + ":" + targetLun.getDevId());
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " End");

		return fc;

	}

	/**
	 * Establish a flash copy relationship to copy the data from a source LUN to an existing target LUN.
	 * @param sourceLun
	 * @param targetLun
	 * @param options
	 * @param mode local or remote
	 * @param conduitLun
	 * @param remoteEssniService
	 * @return
	 */
	public FlashCopy establishFCRelationship(Lun sourceLun, Lun targetLun, NIFlashCopyEstablish[] options, String mode, Lun conduitLun,
			DS8KService remoteEssniService) {

		// Mode defaults to local when empty and is compared ignoring case; anything other than
		// local or remote returns null. Local mode resolves both LUNs here and calls establish;
		// remote mode resolves them on remoteEssniService and sends the request through the LSS of
		// conduitLun on this array. Only the first result is checked, since one pair is sent, and
		// the new relationship is then read back and returned; any failure gives null.
		log.printVerbose(this.getClass().getName() + "::establishFCRelationship()" + " Start");

		FlashCopy flashCopy = null;
		boolean blnIsLocal;

		if (StringUtil.isEmpty(mode)) {
			mode = "local";
		}

		if ("local".equals(mode.toLowerCase())) {

			blnIsLocal = true;

		} else if ("remote".equals(mode.toLowerCase())) {

			blnIsLocal = false;

			// sanity check
			if (remoteEssniService == null || conduitLun == null) {
				log.printError("No Remote EssniService or Conduit Lun");
				return null;
			}
		} else {
			log.printError("Unsupported mode");
			return null;
		}

		NICopyResult[] results = null;

		try {

			NIResourceIDPair idPair = null;

			if (blnIsLocal) {

				idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(this, sourceLun), LunUtil.getNIVolumeID(this, targetLun));

				// Local establish sends the one pair with the given options.
				results = getFlashCopyService().establish(new NIResourceIDPair[] { idPair }, options);

			} else {

				idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(remoteEssniService, sourceLun), LunUtil.getNIVolumeID(remoteEssniService, targetLun));
				// Only the LSS of the conduit LUN is used; the conduit volume itself is not part
				// of the request.
				NILSSID conduitLSS = ((NIVolumeID) LunUtil.getNIVolumeID(this, conduitLun)).getLSS();

				// The pair, resolved on the remote array, is sent through the conduit LSS of this
				// array.
				results = getFlashCopyService().establishOverPPRCLink(conduitLSS, new NIResourceIDPair[] { idPair }, options);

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

		log.printVerbose(this.getClass().getName() + "::establishFCRelationship()" + " End");

		//Check null
		if (results == null) {
			log.printError("Fail to establish Flash Copy for " + sourceLun.getDevId() + ":" + targetLun.getDevId());
			return flashCopy;
		}

		//sanity check
		if (!results[0].isSuccessful()) {
			log.printError("Fail to establish Flash Copy for " + sourceLun.getDevId() + ":" + targetLun.getDevId() + ",Error:"
					+ results[0].getCode());
			return flashCopy;
		}

		// query flash copy
		if (blnIsLocal) {
			flashCopy = queryFCRelationship(sourceLun, targetLun);
		} else {
			// The read-back uses the array that owns the pair, since queryFCRelationship resolves
			// LUNs on the service it is called on.
			flashCopy = remoteEssniService.queryFCRelationship(sourceLun, targetLun);
		}

		return flashCopy;

	}

	/**
	 * Withdraw flash relationship
	 * @param flashCopies
	 * @param flashCopyWithdrawOptions
	 * @return
	 */
	public NICopyResult[] withdrawFCRelationship(FlashCopy[] flashCopies, NIFlashCopyWithdraw[] flashCopyWithdrawOptions) {

		// Both ends of every copy are resolved on this service, so all flash copies passed must be
		// on this array. One withdraw call carries all pairs with the given options; null means
		// the call threw.
		log.printVerbose(this.getClass().getName() + "::withdrawFCRelationship()" + " Start");

		NICopyResult[] results = null;

		try {
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[flashCopies.length];

			int i = 0;
			for (FlashCopy flashCopy : flashCopies) {
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			results = getFlashCopyService().withdraw(aryResourceIDPairs, flashCopyWithdrawOptions);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::withdrawFCRelationship()" + " End");

		return results;

	}


	
	/**
	 * Query if a set of FlashCopies are out of sync.
	 * @param listFlashCopies - A list of FlashCopy instances
	 * @param blnReversePair - Flag to indicate whether the CopyPair direction is from source to target
	 * 						  or target to source
	 * @return NIQueryOutOfSyncResult
	 */
	public NIQueryOutOfSyncResult queryFCOutOfSync(List<FlashCopy> listFlashCopies, boolean blnReversePair){
		// With blnReversePair each pair is sent target first, so the out-of-sync query covers the
		// reverse direction; otherwise pairs go as stored. Both ends are resolved on this array;
		// null means the query threw.
		log.printVerbose(getClass().getName() + "::queryFCOutOfSync() Start");
		NIQueryOutOfSyncResult result = null;		
		try{
			int i = 0;
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[listFlashCopies.size()];
			if(blnReversePair){
				NIResourceIDPair tempPair = null;
				for (FlashCopy flashCopy : listFlashCopies) {
					tempPair = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);
					// Swapping getTarget and getSource builds the reversed pair; the FlashCopy
					// objects themselves are not changed.
					aryResourceIDPairs[i] = new NIResourceIDPair(tempPair.getTarget(), tempPair.getSource());
					i++;
				}
				result = getFlashCopyService().queryOutOfSync(aryResourceIDPairs);
			}else{
				for (FlashCopy flashCopy : listFlashCopies) {
					aryResourceIDPairs[i] = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);					
					i++;
				}
				result = getFlashCopyService().queryOutOfSync(aryResourceIDPairs);
			}
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryFCOutOfSync() End");
		return result;
	}

	/**
	 * Query out of sync tracks for PPRC pair.
	 * @param remoteCopy	-	PPRC remote copy instance
	 * @param remoteEssniService - instance of target ESS/DS service object.
	 * @return long	-	Number of out of sync tracks. If the result is -1, then there is an error occurred.
	 */
	public long queryPPRCOutOfSync(RemoteCopy remoteCopy, 
			DS8KService remoteEssniService){
		// Returns the out-of-sync track count of the single pair sent, or -1 when the query threw.
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() Start");
		NIResourceIDPair remoteCopyPair;
		long lOutOfSync = -1;
		
		try{
			getPPRCService();
			remoteCopyPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
			NIQueryOutOfSyncResult result = niPPRCSvc.queryCopyOutOfSync(new NIResourceIDPair[] {remoteCopyPair});
			long[] oosArr = result.getNumOutOfSyncTracks();
			// Only one pair was sent, so the first count is its value.
			lOutOfSync = oosArr[0];
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() End");				
		return lOutOfSync;
	}

	/**
	 * Query out of sync tracks for a PPRC pair given as an NIResourceIDPair.
	 * @param niResourceIDPair -  NIResourceIDPair instance of source and target
	 * @return long - Number of out of sync tracks. If the result is -1, then there is an error occurred.
	 */
	public long queryPPRCOutOfSync(NIResourceIDPair niResourceIDPair){
		// Same as the RemoteCopy form, for an already resolved pair.
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() Start");
		long lOutOfSync = -1;
		
		try{
			getPPRCService();
			NIQueryOutOfSyncResult result = niPPRCSvc.queryCopyOutOfSync(new NIResourceIDPair[] {niResourceIDPair});
			long[] oosArr = result.getNumOutOfSyncTracks();
			lOutOfSync = oosArr[0];
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() End");				
		return lOutOfSync;
	}
	
	/**
	 * Manage the session
	 * @param lss - Logical Subsystem
	 * @param session - Session number
	 * @param options - Array of NISession types
	 * @return NISessionResult - Result of the session context
	 */
	public NISessionResult managerLSSSession(LogicalSubsystem lss, int session,
			NISession[] options) {
		// Builds the session ID from the fixed value 64 and the caller's session number, as every
		// session-based call in this class does, and applies the options to the LSS through the
		// session service. Null means the call threw.
		log.printVerbose(getClass().getName() + "::managerLSSSession() Start");
		NISessionResult sessionResult = null;
		try{			
			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niLSS = (NILSSID)LogicalSubsystemUtil.getNILSSID(this, lss);
			sessionResult = getSessionService().manageSession(niLSS, sessionID, options);
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}		
		log.printVerbose(getClass().getName() + "::managerLSSSession() End");
		return sessionResult;
	}
	
	/**
	 * Add the specified LUN to a session.
	 * @param session - Session
	 * @param lun - LUN to add to session
	 * @return NISessionResult
	 */
	public NISessionResult addVolumeToSession(int session, Lun lun){
		// Adds one volume: its volume number and LSS are both taken from the LUN's NIVolumeID on
		// this array and passed to manageMemberSession with the add option. Null means the call
		// threw.
		log.printVerbose(getClass().getName() + "::addVolumeToSession() Start");
		NISessionResult sessionResult = null;
		try{
			NISessionID sessionID = new NISessionID(64, session);
			int volumeID = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getVolNumber();
			NILSSID niLSS = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getLSS();
			sessionResult = getSessionService().manageMemberSession(niLSS, 
					sessionID, new int[] {volumeID}, new NISession[]{NISessionMemberAdd.Option});
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}	
		log.printVerbose(getClass().getName() + "::addVolumeToSession() End");						
		return sessionResult;
	}
	
	/**
	 * Remove the specified LUN from a session.
	 * @param session - Session
	 * @param lun - LUN to remove from session
	 * @return NISessionResult
	 */
	public NISessionResult removeVolumeFromSession(int session, Lun lun){
		// Counterpart of addVolumeToSession(int, Lun) that sends the remove option instead.
		log.printVerbose(getClass().getName() + "::removeVolumeFromSession() Start");
		NISessionResult sessionResult = null;
		try{
			NISessionID sessionID = new NISessionID(64, session);
			int volumeID = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getVolNumber();
			NILSSID niLSS = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getLSS();
			sessionResult = getSessionService().manageMemberSession(niLSS, 
					sessionID, new int[] {volumeID}, new NISession[]{NISessionMemberRemove.Option});
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}	
		log.printVerbose(getClass().getName() + "::removeVolumeFromSession() End");
		return sessionResult;
	}
	
	/**
	 * Detach the device from the host end
	 * @param lun - The device to detach from host
	 * @param wwpns - array of WWPNs.(String[])
	 * @param timeOutSecs - Time out value in second
	 * @return true - Success to detach Lun to Host; false - Fail to detach from Host
	 */
	public boolean detachVolumeFromHost(Lun lun, String[] wwpns, int timeOutSecs) {

		// Serializes detach work across threads through the lock LockFactory returns for this
		// thread's name. It tries the lock, runs the detach once it is held, and otherwise sleeps
		// three seconds and checks the timeout; false comes back if the lock was never acquired in
		// time. releaseLock runs in every case, including when the lock was never obtained.
		boolean blnDetachResult = false;
		ILock lock = LockFactory.getLock(Thread.currentThread().getName());

		try {
			
			boolean isTimeOut = false;
			Date startedDate = new Date();
			
			do{
				// Try to take the lock; if it is held elsewhere, wait and retry until time-out
				if(lock.retrieveLock()){
					// Call the detach host method
					blnDetachResult = detachVolumeFromHost(lun, wwpns);
					break;
				}
				else
				{
					log.printInfo(Thread.currentThread().getName() + " waits for file lock...");
					Thread.sleep(3000);
					isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				}
			}while(!isTimeOut);


		} catch (IOException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		}
		finally{
			lock.releaseLock();
			lock = null;
		}
		
		return blnDetachResult;
	}
	
	/**
	 * Detach the device from the host end:
	 *      1. Remove the volume from the Volume Groups bound to the host ports;
	 *      2. Modify the Volume Groups and the host ports
	 * @param lun - The device to detach from host
	 * @param wwpns - array of WWPNs.(String[])
	 * @return true-- Success to detach Lun to Host; false-- Fail to detach from Host
	 */
	private boolean detachVolumeFromHost(Lun lun, String[] wwpns){
		// Removes the volume from the volume groups of the host ports it is reachable through. It
		// reads the groups containing the volume, finds the SCSI host ports bound to any of them,
		// optionally narrows them to the given WWPNs, and for each port removes the volume from
		// the port's group, modifies the group, then sets the group on the port again and modifies
		// the port.
		log.printVerbose(getClass().getName() + "::detachVolumeFromHost() Start");
		NIConfigQueryResult result;

		boolean blnDetachResult = false;
		try {		
			// Get the list of VolumeGroupIDs of a lun
			result = getLogicalConfigurationService().getVolumeGroups((NIVolumeID)LunUtil.getNIVolumeID(this, lun)); 
			// A null result counts as failure; an unsuccessful result is only logged and its
			// resource list is still used.
			if (result == null) return false;
			if(!result.isSuccessful()){
				log.printError(result.toString());
			}

			List<NIVolumeGroup> niVolumeGroups = (List<NIVolumeGroup>) result.getResourceList();
			if(niVolumeGroups.size() == 0){
				log.printError("No Volume Groups found for device:" + lun);
				return false;
			}
			
			// Cache the VolumeGroupID list
			List<String> cachedVolumeGroupIds = new ArrayList<String>();
			// Group IDs are kept as text because each port's group is compared against them as
			// text below.
			for (NIVolumeGroup niVolumeGroup : niVolumeGroups) {
				cachedVolumeGroupIds.add(niVolumeGroup.getID().toString());
			}
			
			// Get the NISCSIHostPort
			result = getHostConfigurationService().getSCSIHostPorts(getESSID());
			List<NISCSIHostPort> niSCSIHostPorts =  (List<NISCSIHostPort>) result.getResourceList();
			
			// Cache the NISCSIHostPort regarding to the involved VolumeGroups
			//	& Correlate cachedVolumeGroupIDs and NISCSIHostPort
			Map<String, NISCSIHostPort> attachedSCSIHostPort = new HashMap<String, NISCSIHostPort>();
			for (NISCSIHostPort niSCSIHostPort : niSCSIHostPorts) {
				// Ports are keyed by their WWPN in upper-case hex from Long.toHexString, which has
				// no leading zeros and no colons, so entries in wwpns must be written the same way
				// to be found.
				if((niSCSIHostPort.getVolumeGroup() != null) && 
						cachedVolumeGroupIds.contains(niSCSIHostPort.getVolumeGroup().toString()))
					attachedSCSIHostPort.put(Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase(), niSCSIHostPort);
			}
			
			// If wwpns is null, then simply detach the device from all the VolumeGroups where the device
			// is associated.
			// If wwpns is not null, then simply detach the device from the specified hosts.
			Collection<NISCSIHostPort> cachedSCSIHostPort = new ArrayList<NISCSIHostPort>();
			// With WWPNs given, only matching ports are detached and the others are logged as
			// skipped; a null array means every bound port.
			if(wwpns != null){
				for (int i=0;i<wwpns.length; i++) {
					if(attachedSCSIHostPort.containsKey(wwpns[i].toUpperCase()))
						cachedSCSIHostPort.add(attachedSCSIHostPort.get(wwpns[i].toUpperCase()));
				}
				
				for (Map.Entry<String, NISCSIHostPort> entryHostPort : attachedSCSIHostPort.entrySet()) {
					if(!cachedSCSIHostPort.contains(entryHostPort.getValue())){
						log.printInfo("Skip to detach device:" + lun + " from WWPN:" + entryHostPort.getKey().toUpperCase());						
					}
				}
			} else{
				// values() is a view backed by the map; it is only read from here on.
				cachedSCSIHostPort = attachedSCSIHostPort.values();
			}
						
			// No port left to work on is treated as failure.
			if(cachedSCSIHostPort.size() == 0){
				log.printError("No attached SCSI Host Port found for device:" + lun);
				return false;
			}
			log.printInfo("Found " + cachedSCSIHostPort.size() + " attached SCSI Host Port");			
						
			NIVolumeGroup niVolumeGroup;
			NIVolumeGroupVolumeList niVolumeGroupList;
			
			for(NISCSIHostPort niSCSIHostPort : cachedSCSIHostPort){
				// First: Get the NIVolumeGroup from volumeGroupID
				// Second: Get the VolumeGroup list from the NIVolumeGroup, and Remove the specific volume from the list
				// Third: Modify the VolumeGroup
				// Fourth: Modify the NISCSIHostPort with the updated VolumeGroup
				niVolumeGroup = getVolumeGroup(niSCSIHostPort.getVolumeGroup());
				niVolumeGroupList = niVolumeGroup.getVolumeGroupList();								
				
				// Because of &&, the group is modified only after the removal reported true, and
				// the port only after both earlier steps succeeded.
				blnDetachResult = niVolumeGroupList.remove((NIVolumeID)LunUtil.getNIVolumeID(this, lun));
				blnDetachResult = blnDetachResult && 
						getLogicalConfigurationService().modifyVolumeGroup(niVolumeGroup).isSuccessful();
														
				// The port is given the ID of the group it already uses before it is modified.
				niSCSIHostPort.setVolumeGroup((NIVolumeGroupID)niVolumeGroup.getID());
				
				blnDetachResult = blnDetachResult && 
						getHostConfigurationService().modifyHostPort(niSCSIHostPort).isSuccessful();
				
				if(!blnDetachResult){
					log.printError("Fail to detach device:" + lun + " from Volume Group:" + 
							niVolumeGroup.getID().toString() + ",WWPN:" + Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase());					
				}
				else{
					log.printInfo("Detach device:" + lun + " successfully from Volume Group:" + 
							niVolumeGroup.getID().toString() + ",WWPN:" + Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase());					
				}
			}
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}					
		
		log.printVerbose(getClass().getName() + "::detachVolumeFromHost() End");
		return blnDetachResult;
	}
	
	/**
	 * Returns the volume for one ID, or null when the query threw. An empty result list makes
	 * get(0) throw IndexOutOfBoundsException, which is not caught here.
	 */
	public NIVolume getNIVolume(NIVolumeID niVolumeID)
	{
		NIVolume niVolume = null;
		try{
			niVolume = (NIVolume)getLogicalConfigurationService().getVolumes(new NIVolumeID[] {niVolumeID}).getResourceList().get(0);			
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}				
		return niVolume;
	}	
	
	/**
	 * Counts the SCSI host ports whose volume group number equals the given group's and answers
	 * true as soon as two are found. Null input and failed queries give false.
	 */
	private boolean isVolumeGroupShared(NIVolumeGroupID niVolumeGroupID)
	{
		boolean isShared = false;
		int hostPortNum = 0;
		// Retrieve the ESS SCSI Host Ports
		if (niVolumeGroupID != null)
		{
			NIConfigQueryResult result;
			try {
				result = getHostConfigurationService().getSCSIHostPorts(getESSID());
				List<NISCSIHostPort> niSCSIHostPorts =  (List<NISCSIHostPort>) result.getResourceList();
				for (NISCSIHostPort niSCSIHostPort : niSCSIHostPorts)
				{
					// Groups are compared by group number only.
					if((niSCSIHostPort.getVolumeGroup() != null) && (niVolumeGroupID.getVolumeGroupNumber() == niSCSIHostPort.getVolumeGroup().getVolumeGroupNumber()))
					{
						//detect whether the VolumeGroup has been associated to 2 host ports.
						hostPortNum++;
						if(hostPortNum == 2)
						{
							isShared = true;
							log.printWarn("VolumeGroup is associated to more than one host ports");
							break;
						}
					}
				}
			}			
			catch(NIUnavailableServerException ue){
				log.printError(ue.getMessage());
			}
			catch(NIUnsupportedException ue)
			{
				log.printError(ue.getMessage());			
			}
			catch(NIUnauthorizedServerException ue)
			{
				log.printError(ue.getMessage());			
			}
			catch(NIServerException ue)
			{
				log.printError(ue.getMessage());	
			}	
			
		}
		return isShared;
	}
	
	/**
	 * Returns the first group for the ID, or null if none is found or the query threw.
	 */
	private NIVolumeGroup getVolumeGroup(NIVolumeGroupID niVolumeGroupID)
	{
		NIVolumeGroup niVolumeGroup = null;
		try {
			List<NIVolumeGroup> listVolumeGroups = 
				(List<NIVolumeGroup>) getLogicalConfigurationService().getVolumeGroups(new NIVolumeGroupID[] {niVolumeGroupID}).getResourceList();
			if (listVolumeGroups.size() > 0)
				niVolumeGroup = listVolumeGroups.get(0);
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}		
		return niVolumeGroup;
	}
	
	/**
	 * Runs one assignVolumes call as a standalone check, then disconnects in finally; System.exit
	 * ends the JVM even if client threads remain.
	 */
	public static void main(String[] args){
		DS8KService es = null;
		try {
			// The storage management server's address comes from the setting sra.ds8k.address.
			es = new DS8KService(System.getProperty("sra.ds8k.address"), "admin", "<password>");
			
			// assign lun
			Vector<Lun> assignedVols = new Vector<Lun>();
			es.assignVolumes(new String[]{"IBM.2107-7502301-52"}, new Lun[]{new Lun("IBM.2107-7502301-1090")}, assignedVols);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}			
		finally{
			if(es != null)
				es.disconnect();
		}
		System.exit(0);
	}
	
	/**
	 * Hands out the session object itself to subclasses and to classes of this package.
	 */
	protected NIServices getESSNIServices(){
		return niSvcs;
	}

	/**
	 * Add a subordinate logical subsystem to the specified session.
	 * @param session - Session
	 * @param lss - LogicalSubsystem
	 * @param masterESS - NIESSID
	 * @param asyncPPRC - NIAsyncPPRC[]
	 * @return NIAsyncPPRCResult
	 */
	public NIAsyncPPRCResult addSubordinateLSS(int session,
			LogicalSubsystem lss, NIESSID masterESS, NIAsyncPPRC[] asyncPPRC){
		// Converts the LSS before the try block, so an exception from that conversion reaches the
		// caller; NI exceptions from AddSubordinateLSSCommand are logged and give null.
		log.printVerbose(getClass().getName() + "::addSubordinateLSS() Start");
		NILSSID lssid = (NILSSID)LogicalSubsystemUtil.getNILSSID(this, lss);
		NIAsyncPPRCResult result = null;
		try {
			NISessionID sessionID = new NISessionID(64, session);
			result = new AddSubordinateLSSCommand().addSubordinateLSSCommand(this, sessionID, lssid, masterESS, asyncPPRC);
		}catch(NIUnavailableServerException e){
			log.printError(e.getMessage());
		}
		catch(NIUnsupportedException e){
			log.printError(e.getMessage());
		}
		catch(NIUnauthorizedServerException e){
			log.printError(e.getMessage());
		}
		catch(NIServerException e){
			log.printError(e.getMessage());
		}
		log.printVerbose(getClass().getName() + "::addSubordinateLSS() End");
		return result;
	}

	/**
	 * Add the specified LUN to a session.
	 * @param sessionId - NISessionID
	 * @param lun - LUN
	 * @return NISessionResult
	 */
	public NISessionResult addVolumeToSession(NISessionID sessionId, Lun lun) {
		// Resolves the LUN outside the try and lets AddVolumeToSessionCommand do the work with the
		// caller's session ID; null on any caught NI exception.
		log.printVerbose(getClass().getName() + "::addVolumeToSession() Start");
		NIVolumeID volumeID = (NIVolumeID)LunUtil.getNIVolumeID(this, lun);
		NISessionResult result = null;
		try{
			result = new AddVolumeToSessionCommand().addVolumeToSession(this, sessionId, volumeID);
		}catch(NIUnavailableServerException e){
			log.printError(e.getMessage());
		}
		catch(NIUnsupportedException e){
			log.printError(e.getMessage());
		}
		catch(NIUnauthorizedServerException e){
			log.printError(e.getMessage());
		}
		catch(NIServerException e){
			log.printError(e.getMessage());
		}
		log.printVerbose(getClass().getName() + "::addVolumeToSession() End");
		return result;
	}



	/**
	 * Creates the session with an empty master/subordinate association array, naming only the
	 * master LSS; the overload below takes the associations from the caller. Null means the
	 * command threw.
	 */
	public NIAsyncPPRCResult createGmSession(DS8KService essniService,
			int asyncSession, LogicalSubsystem masterLSS,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::createGmSession()" + " Start");

		NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, masterLSS);
		NIAsyncPPRCResult gmSessionResult = null;
		try {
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

	/**
	 * Resolves all volumes first, then waits for this thread's LockFactory lock, retrying every
	 * three seconds, and runs AttachVolumesToHostCommand once it is held. The timeout is checked
	 * after each failed try, so null comes back when the lock was never acquired as well as when
	 * the command threw.
	 */
	public NIConfigResult[] attachVolumesToHost(Lun volumes[], long wwpns[], int timeOutSecs) {
		log.printVerbose(this.getClass().getName() + "::attachVolumesToHost()" + " Start");
		NIVolumeID[] vols = new NIVolumeID[volumes.length];
		NIConfigResult[] results = null;
		for (int i = 0; i < volumes.length; i++) {
			vols[i] = (NIVolumeID) LunUtil.getNIVolumeID(this, volumes[i]);

		}
		ILock lock = LockFactory.getLock(Thread.currentThread().getName());
		try {
			boolean isTimeOut = false;
			Date startedDate = new Date();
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
			lock.releaseLock();
			lock = null;
		}
		log.printVerbose(this.getClass().getName() + "::attachVolumesToHost()" + " End");
		return results;

	}

	public NIConfigResult[] attachVolumesToHost(Lun volumes[], String wwpns[], int timeOutSecs) {
		long lWWPNS[] = new long[wwpns.length];

		for (int i = 0; i < wwpns.length; i++) {
			// Colons are stripped and the rest parsed as hex; longValue keeps the low 64 bits, so
			// AA:BB:CC:DD:EE:FF:00:11 becomes 0xAABBCCDDEEFF0011, a negative long with the same
			// bits. Text that is not hex throws NumberFormatException to the caller.
			BigInteger bi = new BigInteger(wwpns[i].replaceAll(":", ""), 16);
			lWWPNS[i] = bi.longValue();
		}
		return attachVolumesToHost(volumes, lWWPNS, timeOutSecs);

	}

	/**
	 * Delegates to QueryAttachedVolumesCommand; null means the command threw.
	 */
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
	 * Delegates to QueryAllVolumesCommand for this array; null on any caught exception.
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
	 * Same delegation as queryAttachedVolumes(long[]), returning null on any caught exception.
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
	 * Builds the session ID and master LSS ID and delegates to QueryGMMasterCommand; null on any
	 * caught exception.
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
	 * Calls createVolumeWithLock and repeats it, one second apart, while the result carries the
	 * retry code and the timeout has not passed. The timeout is taken before each retry call, so
	 * one more attempt follows the moment it is first seen, and each attempt may itself wait up to
	 * timeOutSecs for the lock, so the whole call can last well beyond timeOutSecs.
	 */
	public NIConfigCreatedResult createVolume(DS8KService essniService,
			NIExtentPoolID extentPoolId, long capacity, LogicalSubsystem lss,
			SpaceEfficientType spaceEfficientType, int timeOutSecs) {
		log.printVerbose(this.getClass().getName() + "::createVolume()" + " Start");
		NIConfigCreatedResult result = createVolumeWithLock(essniService, extentPoolId, capacity,
				lss, spaceEfficientType, timeOutSecs);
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
	 * One create attempt under this thread's LockFactory lock, with the same three-second retry
	 * and timeout pattern as attachVolumesToHost; null when the lock was never obtained or an
	 * exception was caught.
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
			lock.releaseLock();
			lock = null;
		}
		return result;
	}

	/**
	 * Delegates to EstablishPPRCCommand with the given type, pairs and options; null on any caught
	 * NI exception.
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
	 * Delegates to QueryGMSessionCommand for an LSS of this array; null on any caught exception.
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

	/**
	 * Pauses with an empty association array; a null master LSS returns null before any server
	 * call.
	 */
	public NIAsyncPPRCResult pauseGMSession(int session, LogicalSubsystem lssMaster,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::pauseGMSession()" + " Start");
		if (lssMaster == null) {
			log.printError("Master LSS is null");
			return null;
		}
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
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

	/**
	 * Pauses with the caller's master/subordinate associations; null means the call threw.
	 */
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

	/**
	 * Resumes with an empty association array; null means the call threw.
	 */
	public NIAsyncPPRCResult resumeGMSession(int session, LogicalSubsystem lssMaster,
			NIAsyncPPRC options[]) {
		log.printVerbose(this.getClass().getName() + "::resumeGMSession()" + " Start");
		getPPRCService();
		NIAsyncPPRCResult asyncPPRCResult = null;
		try {

			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssMaster);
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

	/**
	 * Resumes with the caller's associations; null means the call threw.
	 */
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







	/**
	 * Terminates with an empty association array; null means the call threw.
	 */
	public NIAsyncPPRCResult terminateGMSession(int mgrSessionID,
			LogicalSubsystem masterLss, NIAsyncPPRC[] niAsyncPPRCArray) {
		log.printVerbose(getClass().getName()
				+ "::terminateGMSession() Start");
		getPPRCService();
		NIAsyncPPRCResult niAsyncPPRCResult = null;

		try {
			NISessionID niSessionID = new NISessionID(64, mgrSessionID);
			NILSSID niMasterLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this,
					masterLss);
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
	 * Terminates with the caller's associations; null means the call threw.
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

		// Groups flash copies by the upper-case array ID of their source LUN, keeping input order
		// within each group, so IDs that differ only in case share one group.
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
		// Makes one decision from flags computed over the whole list and applies it to every array
		// holding some of the copies, using the DS8KService found in availableArrayMap under the
		// upper-case array ID, which must be present. Per-pair results are only logged, so a pair
		// the server rejects does not change the return value; false comes back for an empty list
		// or a missing withdraw result.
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

		// An empty list fails at once instead of counting as nothing to do.
		if (listGMFlashCopies.size() == 0) {
			log.printError("No flash copies.");
			return false;
		}
		
		/**
		 * Check the revertible and identical sequence number flag 
		 */
		for (FlashCopy fc : listGMFlashCopies) {

			// A copy keeps at most one of the two revertible flags true, so a mixed list ends with
			// both false.
			isAllRevertible = (isAllRevertible && fc.isRevertible());
			
			isAllRevertibleDisabled = (isAllRevertibleDisabled && !fc.isRevertible());

			// Each sequence number is compared with the previous one; since equality carries over,
			// all adjacent pairs being equal means all numbers are equal.
			if (i == 0) {
				seqNumber = fc.getSequenceNumber();
			} else {
				isAllSeqNumberEqual = (isAllSeqNumberEqual && (seqNumber == fc.getSequenceNumber()));
						
				seqNumber = fc.getSequenceNumber();
			}
			i++;

			// The scan can stop once both flags are false, because no later copy can make them
			// true again. isAllRevertibleDisabled may then be incomplete, but it is only consulted
			// together with equal sequence numbers, which cannot hold after this break.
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
				// When every copy is revertible but the sequence numbers differ, none of the
				// branches above applies, so results stays null with an empty operation name and
				// the method reports failure here.
				if (!("Nothing ".equals(strOperation))){
					log.printError("Fail to commit or revert. The result is NULL.");
					isSuccessful = false;
					// The break leaves the remaining arrays untouched, so their copies are neither
					// committed nor reverted.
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


	/**
	 * Delegates with no extra path options; the full form still adds the do-not-create-if-exists
	 * option.
	 */
	public boolean establishPPRCPath(LogicalSubsystem lssSource,
			LogicalSubsystem lssTarget, DS8KService remoteEssniService,
			Vector<String> vecExpectedPathHostPortIds) {
		return establishPPRCPath(lssSource, lssTarget, remoteEssniService,
				vecExpectedPathHostPortIds, new NIPPRCEstablishPath[0]);
	}

	/**
	 * Returns true at once if a path from the source LSS to the target LSS already exists.
	 * Otherwise it asks the array for candidate port connections, picks either those matching the
	 * expected primary:secondary port ID pairs or, without expectations, the first three
	 * candidates (all if fewer), and establishes the path over them. Any exception, including a
	 * malformed expected pair, ends in false.
	 */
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
			if (!vecExistingHostPortPairs.isEmpty()) {
				log.printInfo("Have available pprc path, so skip to create new one.");
				return true;
			}

			NILSSID sourceLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssSource);
			// The target LSS is resolved on the remote service because it belongs to the other
			// array.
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
				if (vecExpectedPathHostPortIds != null
						&& !vecExpectedPathHostPortIds.isEmpty()) {
					/**
					 * Filter the expected host port id pair.
					 */
					String secHostPortID = "";
					String inputSecHostPortID = "";
					Vector<NIPPRCCandidateConnection> vecValidConnections = new Vector<NIPPRCCandidateConnection>();
					for (int i = 0; i < aryValidConnections.length; i++) {
						// Candidates are compared by source port ID and attached port ID as
						// decimal text; an expected entry 12:34 selects the candidate whose source
						// port is 12 and attached port is 34. Every candidate is cast to
						// NIFCPCandidateConnection, and a failing cast lands in the generic catch.
						String hostPortID = String.valueOf(aryValidConnections[i].getSourcePort().getPortID());
						NIFCPCandidateConnection fcpConn=(NIFCPCandidateConnection)aryValidConnections[i];
						secHostPortID = String.valueOf(fcpConn.getAttachedPort().getPortID());
						for (String portPairs: vecExpectedPathHostPortIds) {
							// Entries must contain a colon; without one, split()[1] throws
							// ArrayIndexOutOfBoundsException, which the generic catch turns into
							// false.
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
					// With five candidates and no expectations only the first three are used; an
					// empty candidate array is passed on as it is.
					if (aryValidConnections.length >= intSeleltedPPRCCandidatesNum) { //suggested number is 3
						arySelectedConnections = new NIPPRCCandidateConnection[intSeleltedPPRCCandidatesNum];	//suggested number is 3
						for (int i = 0; i < intSeleltedPPRCCandidatesNum; i++) {	//suggested number is 3
							arySelectedConnections[i] = aryValidConnections[i];
						}
					} else
						arySelectedConnections = aryValidConnections;
				}

				// Null here means expected pairs were given and none matched a candidate.
				if (arySelectedConnections == null) {
					log.printInfo("No available PPRCCandidateConnection found!!!");
					return false;
				} else {
					log.printInfo("Selected PPRC Candidate Connections counts:"
							+ arySelectedConnections.length);
					NIPPRCEstablishPath doNotCreateIfPathExists = 
						NIPPRCEstablishPathDoNotCreateIfPathExists.Option;

					// The extra options come first and the do-not-create option goes last; with
					// two extras the array has three slots and the fixed option sits at index 2.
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
						// A null result is reported with the code from SRAMessagesDefinitions
						// instead of a server code.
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
		// Keeps the path data of paths whose target LSS equals the resolved target LSS and formats
		// each usable port pair as primary:secondary in decimal, the same form establishPPRCPath
		// parses from vecExpectedPathHostPortIds. On an NI exception the pairs found so far are
		// returned.
		log.printVerbose(getClass().getName()
				+ "::getPPRCPathHostPortIds() Start");
		Vector<String> vecHostPortPairs = new Vector<String>();

		try {
			getPPRCService();
			NILSSID sourceLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lssSource);
			NILSSID targetLSS = (NILSSID) LogicalSubsystemUtil.getNILSSID(
					remoteEssniService, lssTarget);

			NILSSID[] theLSSs = new NILSSID[1];
			theLSSs[0] = sourceLSS; // source - primary lss to be queried on
			// Result will contain all paths having lss as a Primary
			// end as well as a Secondary end.

			NILogicalPathQueryResult pathRes = niPPRCSvc.queryPPRCPath(theLSSs);
			if (pathRes != null) {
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
								// The path's target LSS is compared with the resolved one through
								// NILSSID.equals, and a pair seen on several paths is listed once.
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
		// Queries the single pair and reads the state from the first relationship's attributes,
		// which are cast to NIPPRCAttribute.
		log.printVerbose(getClass().getName()
				+ "::getPPRCStatus() Start");
		int intState = 9999;

		try {
			getPPRCService();
			NICopyServicesQueryResult csResults = niPPRCSvc.queryRelationship(new NIResourceIDPair[] { niResourceIDPair });

			Vector<NIRelationship> csRelationShips = csResults
					.getRelationshipList();
			if (csRelationShips != null && csRelationShips.size() > 0) {
				NIRelationship rel = csRelationShips.get(0);
				NIPPRCAttribute rcAttr = (NIPPRCAttribute) rel
						.getAttributes();
				NIResourceIDPair ridPair = rel.getResourcePair();

				// getStateValue gives the integer state; 9999 remains when no relationship came
				// back.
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
		// synchronized on this instance, so one deleteLun per service runs at a time. While the
		// delete result carries the code checked below and the timeout has not passed, it waits a
		// second, detaches the volume from every bound host port and deletes again. The detach
		// used is the two-argument form, which does not take the LockFactory lock the public
		// detach waits for.
		log.printVerbose(getClass().getName()
				+ "::deleteLun() Start: " + lun);
		boolean successful = false;

		try {
			NIVolumeID niVolumeID = (NIVolumeID) LunUtil.getNIVolumeID(this, lun);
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

				// The timeout is taken before the detach and delete, so one last attempt follows
				// the moment it is first seen.
				isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				detachVolumeFromHost(lun, null);
				niConfigResult = getLogicalConfigurationService()
						.deleteVolumes(new NIVolumeID[] { niVolumeID })[0];
			}

			// Success is read from the final delete result only.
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




	/**
	 * Queries the LSS's sessions on every call, without the getSessionInfo cache, and returns true
	 * when any session number equals intSessionId. Failed queries give false.
	 */
	public boolean isSessionExistOnLSS(LogicalSubsystem lss, int intSessionId) {
		log.printVerbose(this.getClass().getName()
				+ "::isSessionExistOnLSS() Start: " + lss + ".Session Id:"
				+ StringUtil.intToHexString(intSessionId));

		boolean isExist = false;
		try {
			this.getPPRCService();

			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			NIXDCSessionStatus sessionStatus = this.niAsyncPPRCSvc
					.queryXDCSession((NILSSID) LogicalSubsystemUtil.getNILSSID(this,
							lss), querySessionArr);
			NISessionID sessionID = null;
			if (sessionStatus != null) {
				Enumeration<?> sessionIdEnum = sessionStatus.getSessionIDs();
				// All session IDs are scanned, not just the first as in getSessionInfo.
				while (sessionIdEnum.hasMoreElements()) {
					sessionID = (NISessionID) sessionIdEnum.nextElement();
					log.printInfo("Found session: " + lss + " Session ID: "
							+ StringUtil.intToHexString(sessionID
									.getSessionNumber()));
					if (sessionID.getSessionNumber() == intSessionId) {
						isExist = true;
						break;
					} else {
						log.printInfo("Found session:"
								+ StringUtil.intToHexString(sessionID
										.getSessionNumber())
								+ ", but it's not equal to input session id:"
								+ StringUtil.intToHexString(intSessionId));
					}
				}
			} else {
				log.printWarn("Session status for" + lss
						+ " is null, ignore");
				isExist = false;
			}

		} catch (NIUnavailableServerException e) {
			log.printError("NIServer Unavailable ServerException "
					+ e.getCompletionStatus());
			log.printError(e.getLocalizedMessage());
			log.printError(e.getAdditionalInfo());
			e.printStackTrace();
		} catch (NIUnsupportedException e) {

			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {

			e.printStackTrace();
		} catch (NIServerException e) {
			log.printError("NIServer Exception " + e.getCompletionStatus());
			log.printError(e.getLocalizedMessage());
			log.printError(e.getAdditionalInfo());
			e.printStackTrace();
		}

		log.printVerbose(this.getClass().getName()
				+ "::isSessionExistOnLSS() End: " + isExist);
		return isExist;
	}

	/**
	 * Re-reads one relationship from the array: the copy is resolved with this service and
	 * remoteEssniService into a volume pair, queried, and the first relationship in the result is
	 * turned into a RemoteCopy built with this service. Null when the query throws, is
	 * unsuccessful or finds nothing.
	 */
	public RemoteCopy getLatestRemoteCopy(RemoteCopy remoteCopy,
			DS8KService remoteEssniService) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() Start: " + remoteCopy);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			NIResourceIDPair resourceIDPair = CopyPairUtil.getNIVolumeIDPair(
					this, remoteEssniService, remoteCopy);

			NICopyServicesQueryResult res = niPPRCSvc
					.queryRelationship(new NIResourceIDPair[] { resourceIDPair });
			// An unsuccessful result is logged with its code and leaves the result null.
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				// Take the first entry that is an NIRelationship.
				Iterator<?> iterator = list.iterator();
				Object obj;
				while (iterator.hasNext()) {
					obj = iterator.next();
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						rcLatest = RemoteCopy.getRemoteCopy(rel, this);
						log.printInfo("Found latest remote copy:" + rcLatest);
						break;
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() End: ");
		return rcLatest;

	}

	/**
	 * Same as the RemoteCopy form, for an already resolved pair.
	 */
	public RemoteCopy getLatestRemoteCopy(NIResourceIDPair resourceIDPair) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() Start: " + resourceIDPair);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			NICopyServicesQueryResult res = niPPRCSvc
					.queryRelationship(new NIResourceIDPair[] { resourceIDPair });
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				Iterator<?> iterator = list.iterator();
				Object obj;
				while (iterator.hasNext()) {
					obj = iterator.next();
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						rcLatest = RemoteCopy.getRemoteCopy(rel, this);
						log.printInfo("Found latest remote copy:" + rcLatest);
						break;
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() End: ");
		return rcLatest;

	}

	/**
	 * Must be called on the service of the target LUN's array: the target is resolved here, every
	 * relationship of that volume is read, and the one whose source equals the copy's source LUN
	 * is built with localEssniService. Null if none matches or the query fails.
	 */
	public RemoteCopy getLatestRemoteCopyOnTarget(RemoteCopy remoteCopy,
			DS8KService localEssniService) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopyOnTarget() Start: " + remoteCopy);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			NIVolumeID volumeIdTarget = (NIVolumeID) LunUtil.getNIVolumeID(this, remoteCopy.getTargetLun());
			NICopyServicesQueryResult res = niPPRCSvc.queryRelationship(volumeIdTarget, volumeIdTarget);
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				for (Object obj : list) {
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						NIResourceIDPair ridPair = rel.getResourcePair();
						// Turning the NI ID text into a Lun, with "/" replaced by "-", lets the
						// comparison use Lun.equals; an ID printed as X/1234 becomes the Lun
						// X-1234.
						Lun srcLun = new Lun(ridPair.getSource().toString().replaceAll("/", "-"));
						if (remoteCopy.getSourceLun().equals(srcLun)) {
							rcLatest = RemoteCopy.getRemoteCopy(rel, localEssniService);
							log.printInfo("Found latest remote copy:" + rcLatest);
							break;
						}
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopyOnTarget() End: ");
		return rcLatest;
	}

	/**
	 * Queries out-of-sync data of one session on one LSS and returns the raw status; null when the
	 * query threw.
	 */
	public NIXDCOutOfSyncStatus getXDCOutOfSync(LogicalSubsystem lss,
			int intSessionId, NIXDCQueryOOS[] options) {
		log.printVerbose(this.getClass().getName()
				+ "::getXDCOutOfSync() Start: " + lss + ".Session id:"
				+ StringUtil.intToHexString(intSessionId));
		NIXDCOutOfSyncStatus outOfSyncStatus = null;
		try {
			this.getPPRCService();
			NISessionID sessionID = new NISessionID(64, intSessionId);
			NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
			outOfSyncStatus = this.niAsyncPPRCSvc.queryXDCOutOfSync(
					sessionID, lssID, options);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::getXDCOutOfSync() End: ");
		return outOfSyncStatus;
	}

	/**
	 * Uncached counterpart of getSessionInfo that returns the info of the session whose number
	 * equals intSessionId rather than the first one; null when that session is not on the LSS or
	 * the query failed.
	 */
	public NIXDCSessionInfo getLatestSessionInfo(LogicalSubsystem lss,
			int intSessionId) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestSessionInfo() Start: " + lss + ".Session id:"
				+ StringUtil.intToHexString(intSessionId));
		NIXDCSessionInfo sessionInfo = null;
		try {
			this.getPPRCService();
			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
			NIXDCSessionStatus sessionStatus = this.niAsyncPPRCSvc
					.queryXDCSession(lssID, querySessionArr);
			NISessionID sessionID = null;
			if (sessionStatus != null) {
				Enumeration<?> sessionIdEnum = sessionStatus.getSessionIDs();
				while (sessionIdEnum.hasMoreElements()) {
					sessionID = (NISessionID) sessionIdEnum.nextElement();
					if (sessionID.getSessionNumber() == intSessionId) {
						log.printInfo("Found session: " + lss
								+ " Session ID: "
								+ StringUtil.intToHexString(sessionID
										.getSessionNumber()));
						sessionInfo = sessionStatus.getXDCSessionInfo(sessionID);
						break;
					}
				}
			} else {
				log.printWarn("Session status for" + lss
						+ " is null, ignore");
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
		log.printVerbose(this.getClass().getName() + "::getLatestSessionInfo() End: ");
		return sessionInfo;
	}

	/**
	 * Fetches the volumes for the IDs and wraps each NIVolume in a Lun whose ID is the volume ID
	 * with "/" turned into "-" and which carries the NIVolume. Null for an empty ID array, an
	 * unsuccessful result or an NI exception.
	 */
	public ArrayList<Lun> getVolumes(NIVolumeID[] volumeId){
		if (volumeId.length==0) {
			System.out.println("NIVolueID []'s length is 0, return null");
			return null;
		}
		// check logical configuration service
		getLogicalConfigurationService();
		try {
			NIConfigQueryResult result = niLogicalConfigurationService
					.getVolumes(volumeId);
			//put resultList to LUN arraylist
			if (result.isSuccessful()) {
				ArrayList<Lun> lunList=new ArrayList<Lun>();
				for (Object vol:result.getResourceList()) {
					// Entries that are not NIVolume are skipped.
					if (vol instanceof NIVolume) {
						NIVolume v=(NIVolume)vol;
						Lun l=new Lun((v.getID().toString().replace("/", "-")));
						l.setNIVolume(v);
						lunList.add(l);
					}
				}
				return lunList;
			}
		} catch (NIUnavailableServerException e) {
			System.out.println("NIUnavailableServerException");
			e.printStackTrace();
			return null;
		} catch (NIUnsupportedException e) {
			System.out.println("NIUnsupportedException");
			e.printStackTrace();
			return null;
		} catch (NIUnauthorizedServerException e) {
			System.out.println("NIUnauthorizedServerException");
			e.printStackTrace();
			return null;
		} catch (NIServerException e) {
			System.out.println("NIServerException hahahaah");
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * Check if the volume is mapped to the VMWare host port with the given WWPN
	 * @param deviceID
	 * @param wwpn
	 * @return
	 * 1:yes
	 * 0:no
	 * -1: error
	 */
	public int isVolumeMappedToHost(String deviceID, long wwpn){
		// The volume number is the last four characters of deviceID, so a device ID ending in 1A2B
		// means volume 1A2B on this array. Only host ports of the host type compared below are
		// examined, and the first one whose WWPN equals wwpn decides the answer.
		NIVolumeID volumeID= new NIVolumeID(this.getESSID(), deviceID.substring(deviceID.length()-4));
		//check host configuration service
		getHostConfigurationService();
		try {
			NIConfigQueryResult queryResult = niHostConfigService.getSCSIHostPorts(getESSID());
			// Use getVolumeGroup of the VMWare host port to get its volume
			// group ID.
			if (queryResult.isSuccessful()) {
				System.out.println("start to check every host port...size: "+queryResult.getResourceList().size());
				int i=0;
				for (Object hostports:queryResult.getResourceList()) {
					if (hostports instanceof NISCSIHostPort) {
						NISCSIHostPort hostport = (NISCSIHostPort)hostports;
						// Ports of any other host type are skipped before their WWPN is compared.
						if (!("VMWare".equals(hostport.getHostType()))) {
							continue;
						}
						System.out.println("Checking..."+(i++)+" wwnn:" + hostport.getWWPN() + "");
						if (hostport.getWWPN() == wwpn) {
							System.out.println("Found host:" + hostport.getWWPN() + "");
							NIVolumeGroupID grpID = hostport.getVolumeGroup();
							// A matching port without a volume group cannot have the volume
							// mapped.
							if (grpID == null) {
								return 0;
							}
							//check logical configuration service
							getLogicalConfigurationService();
							NIConfigQueryResult result = niLogicalConfigurationService
									.getVolumeGroups(new NIVolumeGroupID[] { grpID });
							if (result.isSuccessful()) {
								for (Object obj : result.getResourceList()) {
									if (obj instanceof NIVolumeGroup) {
										NIVolumeGroup volgrp = (NIVolumeGroup) obj;
										NIVolumeGroupVolumeList volumeList = volgrp.getVolumeGroupList();
										// Only the first volume group in the result is looked at
										// before returning.
										if (volumeList.contains(volumeID)) {
											System.out.println("Volume :" + volumeID.toString()+ " is mapped to Host: "
															+ hostport.getHostType() + " wwnn" + hostport.getWWPN());
											return 1;
										}
										return 0;
									}
								}
							}
							else {
								return -1;
							}
							// Reached when the group query succeeded but held no NIVolumeGroup;
							// the loop ends and 0 is returned.
							break;
						}
					}
				}
				// all host ports checked and no mapping found
				return 0;
			}
			else {
				return -1;
			}
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIServerException e) {
			e.printStackTrace();
			return -1;
		}
	
	}
	/**
	 * Returns the extent pool's number of available extents, or -1 when the query threw.
	 */
	public int getExtPoolAvaibility(int extpoolnum) {
		getLogicalConfigurationService();
		NIExtentPoolID extpoolID=new NIExtentPoolID(this.getESSID(), extpoolnum);
		try {
			NIExtentAvailabilityResult result = niLogicalConfigurationService.queryExtentAvailability(extpoolID);
			int ret=result.getNumAvailableExtents();
			return ret;
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIServerException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Wraps the source LSS number in an NILSSImpl to query its paths and returns true if a path to
	 * the LSS whose ID text equals tgtlss exactly has state 1 or 12. Any exception gives false.
	 */
	public boolean isPPRCPathExist(int srclss, String tgtlss) {
		NILSSImpl id1=new NILSSImpl();
		id1.setID(new NILSSID(this.getESSID(), srclss));
		LogicalSubsystem lss=LogicalSubsystem.getLogicalSubsystem(id1);
		try {
			List<PPRCPath> result=getPPRCPaths(lss);
			for (int i=0;i<result.size();i++) {
				PPRCPath pp=result.get(i);
				if (pp.getSecondaryLssId().toString().equals(tgtlss)) {
					int state=pp.getState();
					if (state==1||state==12){
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Not implemented; always returns false.
	 * @param lssid
	 * @param sessionid
	 * @return
	 */
	public boolean isSessionExistOnLSS(String lssid, int sessionid) {
		return false;
	}
	/**
	 * Filters the full relationship list to copies of type 1 whose stored session equals
	 * sessionId; no query happens beyond the one getPPRCs() may make.
	 */
	public Vector<RemoteCopy> getPPRCsInSession(int sessionId) {
		List<RemoteCopy> pprcs = getPPRCs();
		Vector<RemoteCopy> result = new Vector<RemoteCopy>();
		for (int i = 0; i < pprcs.size(); i++) {
			RemoteCopy rc = pprcs.get(i);
			if (sessionId == rc.getSession() &&
				rc.getCopyType() == 1) {
				result.add(rc);
			}
		}
		return result;
	}
	/**
	 * True when at least one copy of that session reports isFirstPass; a session with no copies
	 * gives false.
	 */
	public boolean isSessionFirstPass(int sessionID) {
		Vector<RemoteCopy> results = getPPRCsInSession(sessionID);
		if (results.size() < 1) {
			return false;
		}
		for (int i = 0; i < results.size(); i++) {
			RemoteCopy rc = results.get(i);
			if (rc.isFirstPass()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Asks the array for candidate port connections between the source LSS here and the target LSS
	 * on remoteservice, and answers true when at least one exists. NI exceptions give false.
	 */
	public boolean isAvailablePPRCPort(int srclss, DS8KService remoteservice, int tgtlss) {
		getPPRCService();
		NILSSID srclssid=new NILSSID(getESSID(), srclss);
		NILSSID tgtlssid=new NILSSID(remoteservice.getESSID(),tgtlss);
		try {
			NICandidateConnectionResult result =niPPRCSvc.queryFCPAvailableForPPRC(srclssid, tgtlssid);
			NIPPRCCandidateConnection[] pprcport=result.getPPRCCandidates();
			if(pprcport.length>=1)
				return true;
				else
					return false;
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}
		return false;
	}



    /**
     * Queries the asynchronous state of the session on the LSS and returns true only when the
     * result is successful, its master info exists and is successful, and the consistency state is
     * 1. Results are cast to the Impl classes, and any exception gives false.
     */
    public boolean isGmirRunning(int sessionid,int lssid) {
		getPPRCService();
		NILSSID nilssid=new NILSSID(getESSID(),lssid);
		
	   try{
		   NISessionID nisessionid=new NISessionID(64, sessionid);
		   System.out.println("NISessionID:"+nisessionid.toString());
		   NIAsyncPPRCStatusImpl results = (NIAsyncPPRCStatusImpl)niAsyncPPRCSvc.queryAsyncPPRC(nilssid, nisessionid);
		   if(!results.isSuccessful()){
			   return false;
		   }
		   NIAsyncPPRCMasterInfoImpl masterinfo =(NIAsyncPPRCMasterInfoImpl)results.getPPRCMasterInfo(nisessionid);
		   if(masterinfo!=null&&masterinfo.isSuccessful()){
			   if(masterinfo.getAXDCConsistencyState()!= 1){
				   return false;
			   }
			   return true;
		   }
		   
		} catch (NIUnavailableServerException e) {
			         	e.printStackTrace();
			         	return false;
		} catch (NIUnsupportedException e) {
			         e.printStackTrace();
			         return false;
		} catch (NIUnauthorizedServerException e) {
			         e.printStackTrace();
			         return false;
		} catch (Exception e) {
			   e.printStackTrace();
			   return false;
		}
		return false;
    }
    /**
     * Judges from the state already stored in the copy, without a query: copy type 0 counts as
     * running in states 1 and 8, type 1 in states 2 and 16; other types and null give false.
     */
    public boolean isPPRCRunning(RemoteCopy rc) {
    	if(rc==null){
    		return false;
    	}
    	if(rc.getCopyType()==0){
		    int state=rc.getState();
		    if(state==1||state==8){
		    	return true;
		    }
    	}
    	else if(rc.getCopyType()==1){
    		int state=rc.getState();
    		if(state==2||state==16){
    			return true;
    		}
    	}
    	return false;	
    }   
	/**
	 * Builds the target Lun from its ID text and checks whether the pair query of
	 * queryFCRelationship finds a relationship; a failed query also gives false.
	 */
	public boolean isFlashCopyExist(Lun srcLun, String tgtLun) {
		boolean ret = false;
		Lun tgt = new Lun(tgtLun);
		FlashCopy fc = queryFCRelationship(srcLun, tgt);
		if (fc != null) {
			ret = true;
		} 
		return ret;
	}
	
	 /**
	  * Cached variant without a WWPN: true when the volume, taken from the last four characters of
	  * deviceID, is in the volume group of any host port of the host type compared below. Host
	  * ports are read once per ESS and each group once per ID, and neither is refreshed, so later
	  * mapping changes are not seen by this instance. A stored unsuccessful host port result makes
	  * every later call return false.
	  */
	 public boolean isVolumeMappedToHost(String deviceID)
     {
         NIVolumeID volumeID = new NIVolumeID(this.getESSID(),deviceID.substring(deviceID.length()-4));
         try
         {
             NIConfigQueryResult queryResult = null;
             if(!cachedHostConnectionIfobyESSID.containsKey(this.getESSID().toString())){
            	 this.getHostConfigurationService();
 	     		
            	 cachedHostConnectionIfobyESSID.put(this.getESSID().toString(), this.niHostConfigService.getSCSIHostPorts(this.getESSID()));
             }
             queryResult = cachedHostConnectionIfobyESSID.get(this.getESSID().toString());
             if (!queryResult.isSuccessful())
             {
                 return false;
             }
             for (Object hostports : queryResult.getResourceList())
             {
                 if (!(hostports instanceof NISCSIHostPort))
                 {
                     continue;
                 }
                 NISCSIHostPort hostport = (NISCSIHostPort) hostports;
                 if (!"VMWare".equals(hostport.getHostType()))
                 {
                     continue ;
                 }else if (hostport.getHostType().equals("VMWare"))
                 {
                     NIVolumeGroupID grpID = hostport.getVolumeGroup();
                     if (grpID == null)
                     {
                         continue;
                     }
                     // A failed group query is stored too, and that group is skipped from then on.
                     if(!cachedVolumeGroupInfo.containsKey(grpID.toString())){
                    	 this.getLogicalConfigurationService();
                    	 cachedVolumeGroupInfo.put(grpID.toString(), niLogicalConfigurationService.getVolumeGroups(new NIVolumeGroupID[] { grpID }));
                     }
                     NIConfigQueryResult result = cachedVolumeGroupInfo.get(grpID.toString());
                     if (!result.isSuccessful())
                     {
                         continue;
                     }
                     for (Object obj : result.getResourceList())
                     {
                         if (!(obj instanceof NIVolumeGroup))
                         {
                             continue;
                         }
                         NIVolumeGroup volgrp = (NIVolumeGroup) obj;
                         NIVolumeGroupVolumeList volumeList = volgrp.getVolumeGroupList();  
                         if(volumeList.contains(volumeID)){
                             return true;
                         } 
                     }
                 }
             }
         } catch (NIUnavailableServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIUnsupportedException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIUnauthorizedServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         }
         return false;

     }
     //check whether the remote copy is in the suspended state.
   
    
    public boolean isPPRCSuspended(RemoteCopy rc) {
    	// Judges from the stored state only: state 4 counts as suspended for copy types 0 and 1;
    	// other types and null give false.
    	if(rc==null){
    		return false;
    	}
    	if(rc.getCopyType()==0){
		    int state=rc.getState();
		    if(state==4){
		    	return true;
		    }
    	}
    	else if(rc.getCopyType()==1){
    		int state=rc.getState();
    		if(state==4){
    			return true;
    		}
    	}
    	return false;	
    }  
    
    
    /**
     * True when some flash copy of the LUN has change recording enabled, a write-inhibited target
     * and is persistent, the same three conditions getGMJournalVolume uses.
     */
    public boolean isGMJournayVolumeExist(Lun gmFcSrcVolume) {
		Vector<FlashCopy>result=this.queryFCRelationship(gmFcSrcVolume);
		
		for(int i=0;i<result.size();i++){
			FlashCopy fc = result.get(i);
			if(fc.isChangeRecordingEnabled()&&fc.isTargetWriteInhibited()&&fc.isPersistent()){
				return true;
			}
		}
		return false;
	}
	/**
	 * True when the LUN has any flash-copy relationship; an empty result, from no relationships or
	 * from a failed query, gives false.
	 */
	public boolean isFlashCopyExist(Lun gmFcSrcVolume) {
		Vector<FlashCopy>result=this.queryFCRelationship(gmFcSrcVolume);
		
		if(result.size()>=1){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks LSS numbers 0 through 254 one by one with isSessionExistOnLSS, stopping at the first
	 * hit, so a miss costs 255 live session queries.
	 */
	public boolean isSessionExistOnArray(int sessionId) {
		NIESSID essId=this.getESSID();
		for(int i=0;i<255;i++){
			NILSSID lssId=new NILSSID(essId,i);
			LogicalSubsystem lss=LogicalSubsystem.getLogicalSubsystem(lssId);
			if(this.isSessionExistOnLSS(lss, sessionId)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Compares the copy's source array ID with this array's ID ignoring case.
	 */
	public boolean isRemoteCopySrcArray(RemoteCopy rc) {
		String arrayid=getESSID().toString();
		
		if(rc.getSourceLun().getArrayId().equalsIgnoreCase(arrayid)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the target of the first flash copy meeting the same three conditions as
	 * isGMJournayVolumeExist and whose source equals the given LUN; null otherwise.
	 */
	public Lun getGMJournalVolume(Lun gmFcSrcVolume){
		Vector<FlashCopy>result=queryFCRelationship(gmFcSrcVolume);
		Lun gmJournalVolume=null;
		for(int i=0;i<result.size();i++){
			FlashCopy fc = result.get(i);
			if(fc.isChangeRecordingEnabled()&&fc.isTargetWriteInhibited()&&fc.isPersistent()){
				if(gmFcSrcVolume.equals(fc.getSourceLun())){
			          gmJournalVolume=fc.getTargetLun();
			          return gmJournalVolume;
				}
			}
		}
		return null;
	}
	
	/**
	 * The pool number is the text after the first "P" in stringExtpoolId, so P3 gives 3. The
	 * targets of the LUN's persistent flash copies are fetched and the result is true when any
	 * lies in that pool. Any exception, such as a number that does not parse, gives false, as does
	 * a LUN without persistent copies, for which getVolumes returns null.
	 */
	public boolean isBackUpVolumeExist(Lun fcSrcLun,
			String stringExtpoolId) { 
		System.out.println("Start to check if "+fcSrcLun.getDevId()+" have backUpVolume on extpool "+stringExtpoolId);
		boolean ret=false;
		try{
			int intExtPoolId=Integer.parseInt(stringExtpoolId.substring(stringExtpoolId.indexOf("P")+1));
		Vector<FlashCopy>fcresult=this.queryFCRelationship(fcSrcLun);
		Vector<NIVolumeID>nivolumeIDList=new Vector<NIVolumeID>();
		for(int i=0;i<fcresult.size();i++){
			FlashCopy fc=fcresult.get(i);
			if(fc.isPersistent()){
				NIVolumeID id=(NIVolumeID)LunUtil.getNIVolumeID(this,fc.getTargetLun());
				
				nivolumeIDList.add(id);
			}
			
		}
		NIVolumeID[] idList=new NIVolumeID[nivolumeIDList.size()];
		nivolumeIDList.toArray(idList);
		System.out.println("Length:"+idList.length);
		for(int i=0;i<idList.length;i++){
			System.out.println(idList[i].toString());
		}
	    ArrayList<Lun> lunResult = this.getVolumes(idList);
	    if(lunResult==null){
	    	return false;
	    }
	    for(int i=0;i<lunResult.size();i++){
	    	Lun l=lunResult.get(i);
	    	System.out.println(l.getDevId()+" extpool:"+l.getExtPoolNumber());
	    	if(l.getExtPoolNumber()==intExtPoolId){
	    		ret=true;
	    		return ret;
	    	}
	    }
	    }catch(Exception e){
	    	return false;
	    }
	    return ret;
	}
	
	
	
	public int isEnoughSpaceOnExtPool(RemoteCopy rc, DS8KSRAOption sraOption) {
		
        Lun tgtLun = rc.getTargetLun();
        // The capacity is divided by 1000 and then by 2, so a capacity of 4000000 gives 2000; pool
        // availability is multiplied by 1000 before it is compared with this value.
        long lunSize = tgtLun.getCapacity() / 1000 / 2;
        try{
        // With backup enabled both the test and the recovery pool must exceed the size, else 0;
        // without it only the test pool is checked. Pool numbers are the text after the first
        // character, so P5 gives 5, and a parse failure gives -1. A pool with 3 available extents
        // against size 2000 compares 3000 > 2000 and passes, while a failed availability query
        // gives -1000 and does not.
        if(sraOption.isBackupTargetVolume()){
        	String testPoolstr=sraOption.getTestExtPool();
			int testPoolint=Integer.parseInt(testPoolstr.substring(1));
			String recoveryPoolstr=sraOption.getRecoveryExtPool();
			int recoveryPoolint=Integer.parseInt(recoveryPoolstr.substring(1));
        	if((this.getExtPoolAvaibility(testPoolint)*1000)<=lunSize){
        		return 0;
        	}
        	if((this.getExtPoolAvaibility(recoveryPoolint)*1000)<=lunSize){
        		return 0;
        	}
        	return 1;
        }
        String testPoolstr=sraOption.getTestExtPool();
        int testPoolint=Integer.parseInt(testPoolstr.substring(1));
        if((this.getExtPoolAvaibility(testPoolint)*1000)>lunSize){
        	return 1;
        }
        }catch(Exception e){
        	System.out.println("Wrong format!!!!");
        	return -1;
        }
		return 0;
	}
	/**
	 * Queries the relationships of the source volume on this array, with the volume number from
	 * the last four characters of the source device ID, and returns true when any has relationship
	 * state 1 or 8; unlike isPPRCRunning this reads the state live. NI exceptions give false.
	 */
	public boolean isPPRCRunningOnSite(RemoteCopy rc) {
        NIVolumeID beginid = new NIVolumeID(this.getESSID(),rc.getSourceLun().getDevId().substring(rc.getSourceLun().getDevId().length()-4));
        this.getPPRCService();
        System.out.println("isPPRCRunningOnSite:"+this.getESSID().toString());
        try {
			NICopyServicesQueryResult result=this.niPPRCSvc.queryRelationship(beginid, beginid);
			Vector<Object> pprcs=result.getRelationshipList();
			for(int i=0;i<pprcs.size();i++){
				// Each relationship is cast to NIRelationshipImpl and its attributes to
				// NIPPRCAttributeImpl to reach the relationship state.
				NIRelationshipImpl nirelationship=(NIRelationshipImpl)pprcs.get(i);
				NIPPRCAttributeImpl attribute=(NIPPRCAttributeImpl)nirelationship.getAttributes();
				int state=attribute.getRelationshipState();
				if(state==1||state==8){
					System.out.println("isPPRCRunningOnSite true!");
					return true;
				}
			}
			
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Uses the niLogicalConfigurationService field directly, so connect or its getter must have
	 * set it before. True when any returned volume has storage allocation method 1; NI exceptions
	 * give false.
	 */
	public boolean isVolumeTSE(Lun lun) {
		try {
			NIVolumeID id=new NIVolumeID(this.getESSID(),lun.getId());
			NIConfigQueryResult results=this.niLogicalConfigurationService.getVolumes(new NIVolumeID[]{id});
			List<Object> volumeList=results.getResourceList();
			for(int i=0;i<volumeList.size();i++){
				Object vol=volumeList.get(i);
				if(vol instanceof NIVolume){
					NIVolume v=(NIVolume)vol;
					if(v.getStorageAllocationMethod()==1){
						return true;
					}
				}
			}
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Counts the LUN's persistent flash copies whose target is not write-inhibited.
	 */
	public int getR3VolumeCount(Lun srcLun) {
		Vector<FlashCopy>result=queryFCRelationship(srcLun);
		int ret=0;
		for(int i=0;i<result.size();i++){
			FlashCopy fc=result.get(i);
			if(!fc.isTargetWriteInhibited()&&fc.isPersistent()){
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the target of the first flash copy meeting the same test as getR3VolumeCount, or
	 * null.
	 */
	public Lun getR3Volume(Lun srcLun) {
		Vector<FlashCopy>result=queryFCRelationship(srcLun);
		for(int i=0;i<result.size();i++){
			FlashCopy fc=result.get(i);
			if(!fc.isTargetWriteInhibited()&&fc.isPersistent()){
				return fc.getTargetLun();
			}
		}
		return null;
	}

}
