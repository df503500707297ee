package com.ibm.hsg.sra.ct.svc;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.controller.ICTLogger;
import com.ibm.hsg.sra.ct.controller.Initiator;
import com.ibm.hsg.sra.ct.error.SRAException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.cim.UnsignedInt32;
import org.sblim.wbem.cim.UnsignedInt64;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;
import org.w3c.dom.Document;

/**
 * This class will provide utility methods to simply invoke CIM requests
 */
public class SVCService implements IArrayService {

	/**
	 * Keyed by "<id>:<host>" storage IDs built in getMapSHID2SPC. The map is replaced, not
	 * cleared, on every call to that method, so a caller holding the old reference keeps stale
	 * data.
	 */
	public static Map<String, CIMObjectPath> mapSHID2SPC = new HashMap<String, CIMObjectPath>();
	/**
	 * Filled by queryInitiatorHostMap and never cleared there, so it keeps growing only while
	 * mapInitiatorHost is empty at the time of the call.
	 */
	public static Map<String, CIMObjectPath> mapHostSHID = new HashMap<String, CIMObjectPath>();
	/**
	 * Cleared and refilled on every getMapSHID2SPC call. It stays empty when cimVersion is below
	 * 6.3.
	 */
	public static Map<String, CIMObjectPath> mapHostSPC = new HashMap<String, CIMObjectPath>();
	
	/**
	 * Acts as the guard cache for queryInitiatorHostMap: once it holds any entry, no further
	 * enumeration happens for the life of the JVM.
	 */
	public static Map<Initiator, String> mapInitiatorHost = new HashMap<Initiator, String>();
	public static Map<String, String> mapIqnWwpntoHost = new HashMap<String, String>();
	public static Map<String, String> mapIqnWwpnSHID = new HashMap<String, String>();
	/**
	 * Each volume's host set is stored twice, under the volume OID and under the UUID. Both keys
	 * share the same Set instance.
	 */
	public static Map<String, Set<String>> mapLunHost = new HashMap<String, Set<String>>();
	public static Map<String, Set<CIMObjectPath>> mapLunSPC = new HashMap<String, Set<CIMObjectPath>>();
	public static Map<String, Set<CIMObjectPath>> mapLunSHID = new HashMap<String, Set<CIMObjectPath>>();
	
	public static Map<String, CIMObjectPath> mapIOGroup = new HashMap<String, CIMObjectPath>();
	public static Map<String, CIMObjectPath> mapMDiskGroup = new HashMap<String, CIMObjectPath>();
	/**
	 * Per-instance cache filled lazily on the first call to getMdiskGroupFreeSpaceMap and never
	 * refreshed afterwards.
	 */
	private Map<Integer, BigInteger> mapMdiskGroupFreeSpace = null;
	
	
	
	private static IBMLogger log = new IBMLogger("CIMService");

	private CIMClient cimClient = null;
	/** StorageConfigurationService */
	private CIMObjectPath copStorageConfigService = null;
	private CIMObjectPath copControllerConfigService = null;

	private boolean checkCompressSupport = false;
	private String svcModel = null;
	private String svcVersion = null;
	
	/**
	 * Create a CIMOM client to connect to the given server
	 * @param address
	 * @param port
	 * @param userName
	 * @param password
	 */
	public SVCService(String address, String port, String userName, String password)
			throws SRAException {
		// The client must exist before the service lookups below. Every later CIM call in this
		// constructor goes through it.
		cimClient = createCIMClient(address, port, userName, password);

		/** Get reference of StorageconfigurationService */

		CIMObjectPath stgCop = new CIMObjectPath(
				"IBMTSSVC_HostedStorageConfigurationService");
		// Only the first HostedStorageConfigurationService association is used. If none is
		// returned, copStorageConfigService stays null and every service-based operation fails
		// later.
		Enumeration stgEn = cimClient.enumerateInstances(stgCop, false);
		if (stgEn.hasMoreElements()) {
			CIMInstance stgCin = (CIMInstance) stgEn.nextElement();
			copStorageConfigService = (CIMObjectPath) stgCin.getProperty(
					"Dependent").getValue().getValue();
		}
		Enumeration copConfigServiceEn = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_ControllerConfigurationService"),
				false);
		if (copConfigServiceEn.hasMoreElements()) {
			CIMInstance copConfigServiceCin = (CIMInstance) copConfigServiceEn
					.nextElement();
			this.copControllerConfigService = copConfigServiceCin
					.getObjectPath();
		}

		
		// These three calls also run the connection check. getCimNameVersion throws SRAException
		// on connect or authentication errors, which aborts construction.
		this.getSVCModelVersion();
		this.getCimNameVersion();
		// Sets checkCompressSupport, which createVolume reads when choosing the element type for
		// volType 2.
		this.isCompressedVolumeSuppported();
	}

	private CIMClient createCIMClient(String address, String port,
			String userName, String password) {

		String addr = address;
		if (!address.startsWith("https://"))
			addr = "https://" + address;

		CIMNameSpace ns = new CIMNameSpace(addr, "/root/ibm");
		// A non-numeric port throws NumberFormatException here, before any connection is
		// attempted.
		ns.setPort(Integer.parseInt(port));

		return new CIMClient(ns, new UserPrincipal(userName),
				new PasswordCredential(password));
	}

	/**
	 * Shared across all instances and overwritten by every version probe. It decides the 6.3
	 * branching in attachVolumes and getMapSHID2SPC.
	 */
	public static double cimVersion = 5.1;

	/**
	 * Matching on ID ignores case. The loop visits every instance even after a match, and returns
	 * false on any exception.
	 */
	private boolean isArrayExists(String cimClass, String arrayId) {
		log.printDebug(cimClass, "verbose");

		try {
			log.printDebug("Checking if  Array [" + arrayId + "] exist.",
					"info", "isArrayExists");

			CIMObjectPath remClusCOP = new CIMObjectPath(cimClass);
			Enumeration<CIMInstance> remClusEn = cimClient.enumerateInstances(
					remClusCOP, false);
			String remoteArray = null;
			boolean foundRemoteArray = false;
			while (remClusEn.hasMoreElements()) {
				CIMInstance clusCin = (CIMInstance) remClusEn.nextElement();
				remoteArray = getStringValue(clusCin, "ID");
				// An instance without an ID gives a null remoteArray and throws here, which ends
				// in the catch and returns false.
				if (remoteArray.compareToIgnoreCase(arrayId) == 0) {
					foundRemoteArray = true;
				}
			}
			log.printDebug("Found Array [" + foundRemoteArray + "] exist.",
					"info", "isArrayExists");
			return foundRemoteArray;
		} catch (Exception e) {
			log.printDebug("Failed to connect Array [" + arrayId + "] ", "info",
					"isArrayExists");
			e.printStackTrace();
		}
		return false;
	}

	public SVCCluster getSVCCluster() {
		try {
			CIMObjectPath remClusCOP = new CIMObjectPath("IBMTSSVC_Cluster");
			Enumeration<CIMInstance> remClusEn = cimClient.enumerateInstances(
					remClusCOP, false);
			if (remClusEn.hasMoreElements()) {
				CIMInstance clusCin = (CIMInstance) remClusEn.nextElement();
				String id = getStringValue(clusCin, "ID");
				String name = getStringValue(clusCin, "ElementName");
				String codeLevel = getStringValue(clusCin, "CodeLevel");
				codeLevel = codeLevel.substring(0, codeLevel.indexOf('(') - 1);
				return new SVCCluster(id, name, codeLevel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Vector<SVCCluster> getPeerClusters(String arrayId) {
		log.printDebug("Querying peer arrays of array [" + arrayId + "]...",
				"info");
		Vector<SVCCluster> clusters = new Vector<SVCCluster>();
		try {
			CIMObjectPath remClusCOP = new CIMObjectPath(
					"IBMTSSVC_RemoteCluster");
			Enumeration<CIMInstance> remClusEn = cimClient.enumerateInstances(
					remClusCOP, false);
			while (remClusEn.hasMoreElements()) {
				CIMInstance clusCin = (CIMInstance) remClusEn.nextElement();
				String id = getStringValue(clusCin, "ID");
				// The local array can appear in the remote-cluster list. It is skipped so it is
				// not reported as its own peer.
				if(arrayId.equalsIgnoreCase(id)){
					continue;
				}
				String name = getStringValue(clusCin, "ElementName");
				clusters.add(new SVCCluster(id, name, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.printDebug("Query peer arrays of array [" + arrayId + "] complete.",
				"info");
		return clusters;
	}

	/**
	 * Query cluster features
	 * 
	 * @param cluster
	 * @return
	 */
	public SVCCluster getClusterFeatures(SVCCluster cluster) {
		log.printDebug("Querying cluster [" + cluster.getId() + "] features ...",
				"verbose");

		try {
			CIMObjectPath remClusCOP = new CIMObjectPath("IBMTSSVC_Features");
			Enumeration<CIMInstance> remClusEn = cimClient.enumerateInstances(
					remClusCOP, false);
			// When more than one Features instance exists, the last one wins, because each
			// iteration overwrites the flags.
			while (remClusEn.hasMoreElements()) {
				CIMInstance cin = (CIMInstance) remClusEn.nextElement();
				cluster.setMetroMirrorEnabled(getBooleanValue(cin, "RemoteCopy"));
				cluster
						.setGlobalMirrorEnabled(getBooleanValue(cin, "GlobalMirror"));
				cluster.setFlashCopyEnabled(getBooleanValue(cin, "FlashCopy"));

				cluster.setISCSISupportEnabled(getBooleanValue(cin,
						"ISCSISupport"));
				cluster
						.setSpaceEfficientVDiskEnabled(getBooleanValue(cin,
								"SpaceEfficientVDisks"));
				cluster.setCompressedVDiskEnabled(getBooleanValue(cin,
						"CompressedVDisk"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		log.printDebug("Query cluster [" + cluster.getId() + "] features complete.",
				"verbose");
		return cluster;
	}

	/**
	 * Check if the peer array is known as a remote cluster
	 * 
	 * @param arrayId
	 * @param peerArrayId
	 * @return
	 */

	public boolean isRemoteArrayExists(String arrayId, String peerArrayId) {
		return isArrayExists("IBMTSSVC_RemoteCluster", peerArrayId);
	}

	/**
	 * Return array of true/false of connection status of arrays
	 * 
	 * @param arrayId
	 * @param peerArrayId
	 * @return true/false array, true/false
	 */
	public boolean[] getRemoteConnectionStatus(String arrayId,
			String peerArrayId) {
		String cimClass = "IBMTSSVC_RemoteCluster";
		log.printDebug(cimClass, "verbose");

		// Index 0 means the peer was found and index 1 means its partnership is fully_configured.
		// Both stay false on error or when no match is found.
		boolean[] rcStatus = new boolean[2];
		rcStatus[0] = false;
		rcStatus[1] = false;
		try {
			CIMObjectPath remClusCOP = new CIMObjectPath(cimClass);
			Enumeration<CIMInstance> remClusEn = cimClient.enumerateInstances(
					remClusCOP, false);

			String remoteArray = null;
			while (remClusEn.hasMoreElements()) {
				CIMInstance clusCin = (CIMInstance) remClusEn.nextElement();
				remoteArray = getStringValue(clusCin, "ID");
				// A local-cluster entry, or one with a null ID, gets no status read. A null
				// remoteArray gives false from equalsIgnoreCase, so it still reaches
				// compareToIgnoreCase below and throws.
				if (!arrayId.equalsIgnoreCase(remoteArray)) {
					String status = getStringValue(clusCin, "PartnershipStatus");
					if (remoteArray.compareToIgnoreCase(peerArrayId) == 0) {
						log.printDebug("Cluster [" + arrayId + "]=["
								+ peerArrayId + "] connection status " + status,
								"verbose");
						if (status.equalsIgnoreCase("fully_configured")) {
							rcStatus[1] = true;
						} else {
							rcStatus[1] = false;
						}
						rcStatus[0] = true;
					}
				}
			}
			return rcStatus;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rcStatus;
	}

	/**
	 * This method will check whether the given array exists as a cluster
	 * 
	 * @param arrayId
	 */
	public boolean isArrayExists(String arrayId) {
		return isArrayExists("IBMTSSVC_Cluster", arrayId);
	}

	/**
	 * This method will test connectivity by requesting ObjectManager CIM
	 * objects
	 * 
	 * @return array of CIM Name and CIM version
	 * @exception SRAException
	 *                Error when connecting to Provider
	 */
	public String[] getCimNameVersion() throws SRAException {
		// Codes used in the SRAException: 204 for CIM failed or not found, 2 when the CIMOM cannot
		// be reached, 3 for bad credentials, 203 for any other exception. A CIMException matching
		// none of these leaves 0 and returns empty strings.
		int retVal = 0;
		try {
			log.printDebug("Enumerating CIM_ObjectManager", 6);
			CIMObjectPath conCOP = new CIMObjectPath("CIM_ObjectManager");
			Enumeration<CIMInstance> conEN = cimClient.enumerateInstances(
					conCOP, false, false, false, false, new String[] {
							"Version", "ElementName", "Description" });
			if (conEN.hasMoreElements()) {
				CIMInstance ci = (CIMInstance) conEN.nextElement();
				String name = ci.getProperty("ElementName").getValue()
						.getValue().toString();
				String cimVer = ci.getProperty("Version").getValue().getValue()
						.toString();
				String[] cimVerNumbers = cimVer.split("[.]");
				cimVersion = Double.parseDouble(cimVerNumbers[0] + "."
						+ cimVerNumbers[1]);
				log.printDebug(name + " Version " + cimVer + "  " + cimVersion,
						"Info");
				return new String[] { name, cimVer };
			}
		} catch (CIMException ce) {
			ce.printStackTrace();

			if (ce.getID().indexOf("CIM_ERR_FAILED") != -1
					|| ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1) {
				retVal = 204;
				log.printDebug("Error enumerating CIM_ObjectManager "
						+ Integer.toString(retVal), "Error");
			}

			if (ce.getID().indexOf("EXT_ERR_UNABLE_TO_CONNECT") != -1) {
				retVal = 2;
				log.printDebug("Bad/Missing CIMOM address and/or port", "Error");
			}

			if (ce.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1) {
				retVal = 3;
				log.printDebug("Invalid username and/or password", "Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retVal = 203;
			log.printDebug("Error enumerating CIM_ObjectManager "
					+ Integer.toString(retVal), "Error");
		}

		if (retVal != 0)
			throw new SRAException("", retVal);
		// Reached when no ObjectManager instance exists, or for an unrecognised CIMException.
		// Callers get two empty strings, not an exception.
		return new String[] { "", "" };
	}

	/**
	 * This method will return RC Consistency Group by arrayid, list of
	 * replicationIds
	 * 
	 * 
	 * @param arrayId
	 *            - Current array id
	 * @param role
	 * @param groupIds
	 *            - Consistency Group to find
	 * @return vector of RcConsistentGroup
	 */
	public Vector<RCConsistentGroup> getRCConsistentGroups(String arrayId,
			int role, Collection<String> groupIds) {
		Vector<RCConsistentGroup> rccgs = new Vector<RCConsistentGroup>();
		// Type 0 queries synchronous groups and type 1 asynchronous ones. The result keeps the
		// order of groupIds, and a sync match is preferred over an async one.
		Map<String, RCConsistentGroup> mapRccgs = getRCConsistentGroups(
				groupIds, 0, arrayId, role);
		Map<String, RCConsistentGroup> mapARccgs = getRCConsistentGroups(
				groupIds, 1, arrayId, role);

		Iterator<String> gidi = groupIds.iterator();
		String gid = null;
		while (gidi.hasNext()) {
			gid = (String) gidi.next();
			if (mapRccgs.containsKey(gid)) {
				rccgs.add(mapRccgs.get(gid));
			} else if (mapARccgs.containsKey(gid)) {
				rccgs.add(mapARccgs.get(gid));
			} else {
				// Unknown IDs still produce an entry, using the ID as the name and null clusters,
				// so the output always has one element per requested group.
				rccgs.add(new RCConsistentGroup(gid, gid, null, null));
			}
		}
		return rccgs;
	}

	/**
	 * This method will stop remote copy.
	 * 
	 * @param copConsistGroup
	 *            - Replication Consistency Group CIM Object Path
	 * @param force
	 *            - Force stopping
	 * @param allowAccess
	 *            - Allow access to secondary Volume
	 * @return returns 0 on success else error code
	 */
	public int stopRemoteCopy(CIMObjectPath copConsistGroup, boolean force,
			boolean allowAccess) {
		return stopRemoteCopy(cimClient, copStorageConfigService,
				copConsistGroup, force, allowAccess);
	}

	/**
	 * This method will switch remote copy.
	 * 
	 * @param copConsistGroup
	 *            - Replication Consistency Group CIM Object Path
	 * @return returns 0 on success else error code
	 */
	public int switchRemoteCopy(CIMObjectPath copConsistGroup) {
		return switchRemoteCopy(cimClient, copStorageConfigService,
				copConsistGroup);
	}

	/**
	 * This method will switch remote copy.
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @return returns 0 on success else error code
	 */
	public static int switchRemoteCopy(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop) {
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();

		log.printDebug("CIMService::switch RemoteCopy [" + cop + "] begin.",
				"verbose");

		// Pair and group paths need different method and argument names. The choice depends on the
		// class name containing "StorageSynchronizedSet".
		String clsName = cop.getObjectName();
		String objName = "Synchronization"; // InvokeMethod CIM param name
		String method = "ModifySynchronization";
		if (clsName.contains("StorageSynchronizedSet")) {
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
		}
		CIMArgument ca_force = new CIMArgument("Force", new CIMValue(
				new Boolean(true), new CIMDataType(9)));
		// Operation 32768 is passed together with Force=true. The meaning of the code is defined
		// by the CIMOM.
		CIMArgument ca_op = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(32768), new CIMDataType(2)));
		CIMArgument ca_sync = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_op);
		inParam.add(ca_force);
		inParam.add(ca_sync);
		CIMValue cimVal = cimClient.invokeMethod(copStorageConfigService,
				method, inParam, outParam);
		log.printDebug("CIMService::switch RemoteCopy return : [" + cop + "] "
				+ cimVal.getValue().toString(), "verbose");
		// Return codes are parsed from the value's text form. A non-numeric return throws
		// NumberFormatException to the caller.
		return Integer.parseInt(cimVal.getValue().toString());

	}

	/**
	 * This method will stop the replication confiuration
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param force
	 *            - Force stopping
	 * @param allowAccess
	 *            - Allow access to secondary Volume
	 * @return returns 0 on success else error code
	 */
	public static int stopRemoteCopy(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop,
			boolean force, boolean allowAccess) {
		log.printDebug("Stopping remote copy [" + cop + "] force [" + force
				+ "] allow acccess [" + allowAccess + "]", "verbose");
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		String clsName = cop.getObjectName();
		String objName = "Synchronization"; // InvokeMethod CIM param name
		String method = "ModifySynchronization";
		if (clsName.contains("StorageSynchronizedSet")) {
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
		}
		CIMArgument ca_bool = new CIMArgument("Force", new CIMValue(new Boolean(
				force), new CIMDataType(9)));
		CIMArgument ca_access = new CIMArgument("AllowAccess", new CIMValue(
				new Boolean(allowAccess), new CIMDataType(9)));
		// Operation 3 is the stop code. restartRemoteCopy sends the same value for its stop step.
		CIMArgument ca_op = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(3), new CIMDataType(2)));
		CIMArgument ca_sync = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_op);
		inParam.add(ca_bool);
		inParam.add(ca_access);
		inParam.add(ca_sync);
		CIMValue cimVal = cimClient.invokeMethod(copStorageConfigService,
				method, inParam, outParam);
		log.printDebug("CIMService::stopRemoteCopy return : [" + cop + "] "
				+ cimVal.getValue().toString(), "verbose");

		return Integer.parseInt(cimVal.getValue().toString());

	}

	/**
	 * This method will restart remote copy
	 * 
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 */
	public void restartRemoteCopy(CIMObjectPath cop) {
		restartRemoteCopy(cimClient, copStorageConfigService, cop);
	}

	/**
	 * This method will restart remote copy
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 */
	public static void restartRemoteCopy(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop) {
		log.printDebug("restart remote copy [" + cop + "] begin", "verbose");
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		String clsName = cop.getObjectName();
		String objName = "Synchronization"; // InvokeMethod CIM param name
		String method = "ModifySynchronization";
		if (clsName.contains("StorageSynchronizedSet")) {
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
		}
		CIMArgument ca_bool = new CIMArgument("Force", new CIMValue(new Boolean(
				true), new CIMDataType(9)));
		CIMArgument ca_sync = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		// The argument vector is reused for two calls. Only Operation and AllowAccess are swapped
		// between them, so the Synchronization and Force arguments are shared.
		inParam.add(ca_sync);
		inParam.add(ca_bool);

		CIMArgument ca_access = new CIMArgument("AllowAccess", new CIMValue(
				new Boolean(false), new CIMDataType(9)));
		CIMArgument ca_op = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(3), new CIMDataType(2)));
		inParam.add(ca_op);
		inParam.add(ca_access);

		log.printDebug("Stop RemoteCopy begin ...", "verbose");
		// The stop result is only logged. The start below is attempted whatever the stop returned.
		CIMValue cimVal = cimClient.invokeMethod(copStorageConfigService,
				method, inParam, outParam);
		log.printDebug("Stop RemoteCopy return : [" + cop + "] "
				+ cimVal.getValue().toString(), "verbose");

		// Removal uses the same argument objects, so the references must stay the same ones that
		// were added.
		inParam.remove(ca_access);
		inParam.remove(ca_op);

		log.printDebug("Start RemoteCopy begin ...", "verbose");
		ca_op = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(4), new CIMDataType(2)));
		inParam.add(ca_op);
		cimVal = cimClient.invokeMethod(copStorageConfigService, method,
				inParam, outParam);
		log.printDebug("Start RemoteCopy return : [" + cop + "] "
				+ cimVal.getValue().toString(), "verbose");
		log.printDebug("Restart RemoteCopy complete", "verbose");

	}

	/**
	 * This method will change cycling mode (stop the relationship, change
	 * cycling mode, then optionally start it again)
	 * 
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param enable
	 *            - Enable and disable of cycling mode
	 * @param start
	 *            - if true - start RC process.
	 * @return returns 0 on success else error code
	 */
	public int enableCyclingMode(CIMObjectPath cop, boolean enable,
			boolean start) {
		return changeCyclingMode(cimClient, copStorageConfigService, cop,
				enable, start);
	}

	/**
	 * This method will set only cycling mode. Does not perform any other action
	 * 
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param enable
	 *            - Enable and disable of cycling mode
	 * @return returns 0 on success else error code
	 */
	public int changeCyclingModeOnly(CIMObjectPath cop, boolean enable) {
		return changeCyclingModeOnly(cimClient, copStorageConfigService, cop,
				enable);
	}

	/**
	 * This method will change cycling mode
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param enable
	 *            - Enable and disable of cycling mode
	 * @param start
	 *            - if true - start RC process.
	 * @return returns 0 on success else error code
	 */
	public static int changeCyclingMode(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop,
			boolean enable, boolean start) {
		log.printDebug(
				"CIMService::changeCyclingMode set cycling mode enabled: "
						+ enable, "verbose");

		// A failed stop is only logged. The cycling-mode change and the optional start still run.
		int ret = SVCService.stopRemoteCopy(cimClient,
				copStorageConfigService, cop, false, false);
		if (ret != 0) {
			log.printDebug("Stop relationship " + "Failed: " + ret, "Warn");
		} else {
			log.printDebug("Stop relationship " + "succeeded: " + ret, "info");
		}

		ret = changeCyclingModeOnly(cimClient, copStorageConfigService, cop,
				enable);
		if (ret != 0) {
			log.printDebug("Remove relationship cyclingMode Failed: " + ret,
					"Warn");
		} else {
			log.printDebug("Remove relationship cyclingMode succeeded: " + ret,
					"info");
		}

		if (start) {
			// A null direction means no switch afterwards. Force is true, so the start is forced.
			ret = startRemoteCopy(cimClient, copStorageConfigService, cop,
					null, true);
			if (ret != 0) {
				log.printDebug("Start RemoteCopy Failed " + ret, "Error");
			} else {
				log.printDebug("Start RemoteCopy succeeded " + ret, "info");
			}
		}

		// Returns the result of the last step that ran: the start when start is true, otherwise
		// the mode change.
		return ret;

	}

	/**
	 * This method will change cycling mode without performing any other action.
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param enable
	 *            - Enable and disable of cycling mode
	 * @return returns 0 on success else error code
	 */
	public static int changeCyclingModeOnly(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop,
			boolean enable) {

		// The CIM CyclingMode value is 1 to enable and 0 to disable.
		int cyclingmode = 0;
		if (enable)
			cyclingmode = 1;

		log.printDebug("Changing relationship [" + cop + "] cyclingMode enable: "
				+ enable, "info");

		// call ModifySynchronization
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		String clsName = cop.getObjectName();
		String objName = "Synchronization"; // InvokeMethod CIM param name
		String method = "ModifySynchronization";
		if (clsName.contains("StorageSynchronizedSet")) {
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
		}

		CIMArgument ca_cm = new CIMArgument("CyclingMode", new CIMValue(
				new UnsignedInt32(cyclingmode), new CIMDataType(4)));
		CIMArgument ca_sync = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_cm);
		inParam.add(ca_sync);

		CIMValue cimVal = cimClient.invokeMethod(copStorageConfigService,
				method, inParam, outParam);
		// Parses cimVal.toString() instead of the wrapped value as the other methods do. This
		// relies on the value's text being the bare number.
		int ret = Integer.parseInt(cimVal.toString());
		log.printDebug("Changing relationship [" + cop.toString()
				+ " ] cyclingMode returned : " + ret, "info");

		return ret;

	}

	/**
	 * This method will start remote copy
	 * 
	 * @param copRemoteCopy
	 *            - Consistency Group or Replication Pair COP
	 * @param direction
	 *            - direction to start
	 * @param force
	 *            - Force start the RC
	 * @return returns 0 on success else error code
	 */
	public int startRemoteCopy(CIMObjectPath copRemoteCopy, Boolean direction,
			boolean force) {
		return startRemoteCopy(cimClient, copStorageConfigService,
				copRemoteCopy, direction, force);
	}

	/**
	 * This method will start remote copy
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStorageConfigService
	 *            - Storage Configuration Service COP
	 * @param cop
	 *            - COP of Replication Pair or Consistency Group
	 * @param direction
	 *            - direction to start
	 * @param force
	 *            - Force start the RC
	 * @return returns 0 on success else error code
	 */
	public static int startRemoteCopy(CIMClient cimClient,
			CIMObjectPath copStorageConfigService, CIMObjectPath cop,
			Boolean direction, boolean force) {
		log.printDebug("Starting remote copy [" + cop + "] force [" + force
				+ "] direction [" + direction + "]", "verbose");
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		String copClssname = cop.getObjectName();
		String objName = "Synchronization"; // InvokeMethod CIM param name
		String method = "ModifySynchronization";
		if (copClssname.contains("StorageSynchronizedSet")) {
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
		}
		CIMArgument ca_op = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(4), new CIMDataType(2)));
		CIMArgument ca_sync = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));

		// A direction argument of null means no direction
		CIMArgument ca_force = new CIMArgument("Force", new CIMValue(new Boolean(
				force), new CIMDataType(9)));

		// Direction is added only when given. A null direction leaves the array's default primary
		// in place.
		if (direction != null) {
			CIMArgument ca_dir = new CIMArgument("Direction", new CIMValue(
					direction, new CIMDataType(9)));
			inParam.add(ca_dir);
		}

		inParam.add(ca_op);
		inParam.add(ca_force);
		inParam.add(ca_sync);

		CIMValue cimVal = cimClient.invokeMethod(copStorageConfigService,
				method, inParam, outParam);
		int ret = Integer.parseInt(cimVal.toString());
		// 4096 means an asynchronous job was started. The job path is expected as the first out
		// parameter.
		if (ret == 4096) {
			log.printDebug("RC Relationship started... waiting for job status...  ", "Info");
			CIMObjectPath jCOP = (CIMObjectPath) outParam.get(0).getValue()
					.getValue();
			int percent = 0;
			CIMInstance jCIN = null;
			// This poll reads the job every 2 seconds, up to 90 times, until the job reports 100
			// percent, disappears, or is not found. Any other CIMException is swallowed and
			// polling continues.
			int polls = 0;
			do {
				try {
					jCIN = cimClient.getInstance(jCOP);
					if (jCIN == null) {
						percent = 100;
						break;
					} else {
						percent = Integer.parseInt(jCIN
								.getProperty("PercentComplete").getValue()
								.getValue().toString().toString());
					}
				} catch (CIMException ce) {
					if (ce.getMessage().compareToIgnoreCase("CIM_ERR_NOT_FOUND") == 0) {
						log.printDebug(
								"Job not present, assuming it started successfully.",
								"Info");
						percent = 100;
						break;
					}
				}
				if (percent < 100) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			} while (percent < 100 && ++polls < 90);
			if (percent == 100) {
				log.printDebug("Job started successfully...", "Info");
			}
			// After a job wait, the result is forced to 0 whatever percentage was last seen.
			ret = 0;
		} 
		else {
			log.printDebug("Start remote copy returned: " + ret, "verbose");
		}

		/** direction = null, direction is default */
		CIMInstance cin = cimClient.getInstance(cop);
		// A missing Primary gives -1, which counts as mismatching either direction and triggers a
		// switch when a direction was requested.
		int primary = getIntValue(cin, "Primary");
		// true wants primary 0 and false wants primary 1. On a mismatch, the code waits for sync
		// and then switches roles; the switch's result is returned, since a start naming the other
		// direction of a running copy fails.
		if ((direction != null)
				&& ((direction && primary != 0) || (!direction && primary != 1))) {
			waitRCSynced(cimClient, cop);
			ret = switchRemoteCopy(cimClient, copStorageConfigService, cop);
		}

		log.printDebug("CIMService::startRemoteCopy [" + cop + "] return: "
				+ ret, "verbose");
		return ret;
	}

	/**
	 * This method will return remote copy consistency group by
	 * 
	 * @param groupIds
	 * @param type
	 *            - ASYNC=1 SYNC=0
	 * @param arrayId
	 * @param role
	 * @return
	 */
	public Map<String, RCConsistentGroup> getRCConsistentGroups(
			Collection<String> groupIds, int type, String arrayId, int role) {
		Map<String, RCConsistentGroup> mapRccgs = new HashMap<String, RCConsistentGroup>();
		// A type other than 0 is treated as async.
		String className = "IBMTSSVC_AsyncCopyStorageSynchronizedSet";
		if (type == 0) {
			className = "IBMTSSVC_SyncCopyStorageSynchronizedSet";
			// The sync branch's log text says asynchronize and the else branch says synchronize.
			// Only className decides what is queried.
			log.printDebug("CIMService::getRCConsistentGroups() query asynchronize consistency groups",
					"verbose");
		} else {
			log.printDebug("CIMService::getRCConsistentGroups() query synchronize consistency groups",
					"verbose");
		}
		log.printDebug("CIMService::getRCConsistentGroups() " + className,
				"verbose");

		CIMObjectPath setCOP = new CIMObjectPath(className);
		Enumeration setEn = cimClient.enumerateInstances(setCOP, false);
		while (setEn.hasMoreElements()) {
			CIMInstance cin = (CIMInstance) setEn.nextElement();
			RCConsistentGroup rccg = RCConsistentGroup.getRCConsistentGroup(cin);
			if (groupIds.contains(rccg.getId())) {
				log.printDebug("Found consistency group [" + rccg.getId() + "]",
						"verbose");

				if (arrayId != null) {
					// Roles 1 and 2 require the array to be the current source or target. A
					// mismatch keeps the group but adds warning 7669.
					if (role == Constant.ARRAY_ROLE_SOURCE || role == Constant.ARRAY_ROLE_TARGET) {
						// A negative primary means direction is unknown, so any specified role is
						// flagged.
						if (rccg.getPrimary() >= 0) {
							boolean isSource = arrayId
									.equalsIgnoreCase(rccg
											.getSourceClusterId());
							boolean isTarget = arrayId
									.equalsIgnoreCase(rccg
											.getTargetClusterId());
							if ((role == Constant.ARRAY_ROLE_SOURCE && !isSource)
									|| (role == Constant.ARRAY_ROLE_TARGET && !isTarget)) {
								log.printDebug(
										"The array ["
												+ arrayId
												+ "] role (["
												+ (isSource ? "source"
														: " target")
												+ "]) of consistency group ["
												+ rccg.getId() + "] "
												+ " invalid, expect ["
												+ Constant.RoleNames[role]
												+ "] ", "error");
								rccg.addWarning(7669);
							}
						} else {
							log.printDebug(
									"The array [" + arrayId
											+ "] role ([unknown]) of " +
											"Consistency group ["
											+ rccg.getId() + "] "
											+ " invalid, expect ["
											+ Constant.RoleNames[role] + "] ",
									"error");
							rccg.addWarning(7669);
						}
					} else {
						// With no role given, a group not involving this array is dropped from the
						// result instead of being flagged.
						if (!arrayId.equalsIgnoreCase(rccg.getMasterClusterId())
								&& !arrayId.equalsIgnoreCase(rccg.getAuxClusterId())) {
							log.printDebug(
									"The array [" + arrayId
											+ "] is not for Consistency group ["
											+ rccg.getId() + "]: "
											+ "[" + rccg.getMasterClusterId()
											+ "]=[" + rccg.getAuxClusterId()
											+ "], ignore.", "error");
							rccg = null;
						}
					}
				}

				if (rccg != null) {
					mapRccgs.put(rccg.getId(), rccg);
				}
			}
		}

		return mapRccgs;
	}

	/**
	 * Check if the given CIMOM name is in the supported CIMOM list
	 * 
	 * @param name
	 *            - CIMOM name
	 * @return true if supported
	 */
	public static boolean isCIMOMSupported(String name) {
		for (int i = 0; i < Constant.SUPPORTED_CIMOM_NAMES.length; i++) {
			// Substring match, so a CIMOM name only needs to contain one of the supported names.
			if (name.indexOf(Constant.SUPPORTED_CIMOM_NAMES[i]) >= 0) {
				return true;
			}
		}

		log.printDebug(
				"Error: CIMOM ["
						+ name
						+ "] is not supported. Here's support list:",
				"Error");
		for (int i = 0; i < Constant.SUPPORTED_CIMOM_NAMES.length; i++) {
			log.printDebug(
					(i + 1) + ". [" + Constant.SUPPORTED_CIMOM_NAMES[i] + "]",
					"Info");
		}

		return false;
	}
	
	/**
	 * Check if array is supported by checking the connection and the CIMOM
	 * name.
	 * 
	 * @return true if array is supported.
	 * @throws SRAException
	 *             if any connection error occurs.
	 */

	public boolean isArraySupported()
			throws SRAException {

		int retVal = 0;
		try {
			log.printDebug("Enumerating CIM_ObjectManager", "verbose");
			CIMObjectPath conCOP = new CIMObjectPath("CIM_ObjectManager");
			Enumeration<CIMInstance> conEN = cimClient.enumerateInstances(
					conCOP, false, false, false, false, new String[] {
							"Version", "ElementName", "Description" });
			// Every ObjectManager instance is checked. false is returned only if none has a
			// supported name.
			while (conEN.hasMoreElements()) {
				CIMInstance ci = (CIMInstance) conEN.nextElement();
				String name = ci.getProperty("ElementName").getValue().getValue().toString();
				String cimVer = ci.getProperty("Version").getValue().getValue().toString();
				
				String[] cimVerNumbers = cimVer.split("[.]");
				cimVersion = Double.parseDouble(cimVerNumbers[0] + "." + cimVerNumbers[1]);
				log.printDebug(name + " Version " + cimVer + "  " + cimVersion,	"Info");
				
				if (SVCService.isCIMOMSupported(name)) {
					return true;
				}
			}
		} catch (CIMException ce) {
			ce.printStackTrace();
			// Each recognised CIMException maps to an SRAException code. An unrecognised one falls
			// through to return false.
			int exceptionValue = 0;
			if (ce.getID().indexOf("CIM_ERR_FAILED") != -1
					|| ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1) {
				retVal = 204;
				String msg = "Error enumerating CIM_ObjectManager " + Integer.toString(retVal);
				log.printDebug(msg, "Error");
				throw new SRAException(msg, retVal);
			}
			if (ce.getID().indexOf("EXT_ERR_UNABLE_TO_CONNECT") != -1) {
				retVal = 2;
				String msg = "Bad/Missing CIMOM address and/or port";
				log.printDebug(msg, "Error");
				throw new SRAException(msg, retVal);
			}
			if (ce.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1) {
				retVal = 3;
				String msg = "Invalid username and/or password";
				log.printDebug(msg, "Error");
				throw new SRAException(msg, retVal);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retVal = 203;
			String msg = "Error enumerating CIM_ObjectManager "
					+ Integer.toString(retVal);
			log.printDebug(msg, "Error");
			throw new SRAException(msg, retVal);
		}
		return false;
	}

	/**
	 * Check if array is supported by checking the connection. If no exception
	 * occurred, it is good to connect to array. Otherwise it is bad to connect
	 * to array and need to validate array credential.
	 * 
	 * @param dom
	 *            - unused
	 * @param outFile
	 *            - unused
	 * @param log
	 *            - logger to write messages to
	 * @param logLevel
	 *            - unused
	 * @return true if array is supported. False if any connection error occurs.
	 */

	public static boolean isArraySupported(CIMClient cimClient, Document dom,
			String outFile, IBMLogger log, String logLevel) {
		// Unlike the instance version, this overload never throws. Every failure ends in a false
		// return.
		int retVal = 0;
		try {
			log.printDebug("Enumerating CIM_ObjectManager", "verbose");
			CIMObjectPath conCOP = new CIMObjectPath("CIM_ObjectManager");
			Enumeration<CIMInstance> conEN = cimClient.enumerateInstances(
					conCOP, false, false, false, false, new String[] {
							"Version", "ElementName", "Description" });

			while (conEN.hasMoreElements()) {
				CIMInstance ci = (CIMInstance) conEN.nextElement();
				String name = ci.getProperty("ElementName").getValue().getValue()
						.toString();
				String cimVer = ci.getProperty("Version").getValue().getValue()
						.toString();
				String[] cimVerNumbers = cimVer.split("[.]");
				cimVersion = Double.parseDouble(cimVerNumbers[0] + "."	+ cimVerNumbers[1]);
				log.printDebug(name + " Version " + cimVer + "  " + cimVersion,"Info");
				if (SVCService.isCIMOMSupported(name)) {
					return true;
				}
			}
		} catch (CIMException ce) {
			ce.printStackTrace();
			int exceptionValue = 0;
			if (ce.getID().indexOf("CIM_ERR_FAILED") != -1
					|| ce.getID().indexOf("CIM_ERR_NOT_FOUND") != -1) {
				retVal = 204;
				log.printDebug("Error enumerating CIM_ObjectManager "
						+ Integer.toString(retVal), "Error");
			}
			if (ce.getID().indexOf("EXT_ERR_UNABLE_TO_CONNECT") != -1) {
				exceptionValue = 2;
				log.printDebug("Bad/Missing CIMOM address and/or port", "Error");
			}

			if (ce.getID().indexOf("EXT_ERR_AUTHENTICATION") != -1) {
				exceptionValue = 3;
				log.printDebug("Invalid username and/or password", "Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retVal = 203;
			log.printDebug("Error enumerating CIM_ObjectManager "
					+ Integer.toString(retVal), "Error");
		}
		return false;
	}

	/**
	 * This method will attach the given volume to the given wwpn
	 * 
	 * @param volume
	 * @param wwpns
	 * @param attach
	 * @param outParam
	 *            - return outParam from invokeSVCMethod
	 * @return
	 */
	public int attachVolume(String volume, String[] wwpns, boolean attach, Vector<CIMArgument> outParam) {
		return attachVolumes(cimClient, copControllerConfigService,
				new String[] { volume }, wwpns, attach, outParam);
	}

	/**
	 * This method will attach or detach the given volumes to the given wwpn
	 * 
	 * @param volumes
	 *            - volume names
	 * @param wwpns
	 * @param attach
	 *            - true to attach, false to detach
	 * @param outParam
	 *            - out parameter to store the CIM outParam from invokeSVCMethod
	 *            method
	 * @return OK if volume attached succefully otherwise error code
	 */
	public static int attachVolumes(CIMClient cimClient,
			CIMObjectPath copCtrlr, String[] volumes, String[] wwpns,
			boolean attach, Vector<CIMArgument> outParam) {
		log.printDebug("attachVolumes begin", "trace");
		int retVal = 0;

		// The DeviceAccesses and Force arguments are shared by every invocation in the loops
		// below.
		CIMArgument ca_devAcc = new CIMArgument("DeviceAccesses", new CIMValue(
				new UnsignedInt16[] { new UnsignedInt16(2) }, new CIMDataType(
						18)));
		CIMArgument ca_luNames = new CIMArgument("LuNames", new CIMValue(
				volumes, new CIMDataType(24)));
		CIMArgument ca_force = new CIMArgument("Force", new CIMValue(
				new Boolean(true), new CIMDataType(9)));
		
		log.printDebug("ca_luNames: [" + ca_luNames.toString() + "]", "verbose");
		
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();

		// A caller-supplied outParam is cleared and reused, so after return it holds only the out
		// arguments of the last call.
		if (outParam == null) {
			outParam = new Vector<CIMArgument>();
		} else {
			outParam.clear();
		}

		// Below CIM 6.3 the paths go through InitiatorPortIDs. From 6.3 on they go through
		// ProtocolControllers.
		if (!(cimVersion >= 6.3)) {
			// clear input ad output parameter for next invoke.
			inParam.clear();
			outParam.clear();

			CIMArgument ca_initPrts = null;
			Set<String> stgIds = new HashSet<String>();
			// A detach with explicit initiators also takes this branch. wwpns must not be null
			// here when attach is true, otherwise the length read throws.
			if (attach || wwpns != null) {
				queryInitiatorHostMap(cimClient);
				for (int i = 0; i < wwpns.length; i++) {
					// When an input is an initiator key rather than a storage ID it is translated.
					// An input already found among the storage IDs is used unchanged. Unknown
					// inputs are dropped.
					if (!SVCService.mapIqnWwpnSHID.containsValue(wwpns[i])) {
						String stgId = SVCService.mapIqnWwpnSHID.get(wwpns[i]);
						if (stgId != null)
							stgIds.add(stgId);
					} else {
						stgIds.add(wwpns[i]);
					}
				}
				wwpns = stgIds.toArray(new String[0]);
			} else {
				// A detach with no initiators derives storage IDs from the SHIDs already mapped to
				// the first volume. This needs getLunSHIDMap to have run earlier.
				Set<CIMObjectPath> cops = SVCService.mapLunSHID.get(volumes[0]);
				if (cops != null) {
					Iterator<CIMObjectPath> icop = cops.iterator();
					while (icop.hasNext()) {
						String instanceId = getStringValue(icop.next(), "InstanceID");
						// Drops the prefix up to the first ':' and turns '-' into ':' so the text
						// matches the stgid form "<id>:<host>".
						instanceId = instanceId.substring(instanceId.indexOf(":") + 1);
						instanceId = instanceId.replace("-", ":");
						stgIds.add(instanceId);
					}
				}
				wwpns = stgIds.toArray(new String[0]);
			}

			// One CIM call per initiator. Only the last call's return code is returned, so earlier
			// failures are hidden.
			for (int i = 0; i < wwpns.length; i++) {
				// clear input ad output parameter for next invoke.
				inParam.clear();
				outParam.clear();

				ca_initPrts = new CIMArgument("InitiatorPortIDs",
						new CIMValue(new String[] { wwpns[i] },
								new CIMDataType(24)));

				log.printDebug("ca_initPrts: [" + ca_initPrts.toString() + "]", "info", "attachVolumes");

				inParam.add(ca_initPrts);
				inParam.add(ca_devAcc);
				inParam.add(ca_luNames);
				if (attach) {
					inParam.add(ca_force);
				}
				/** Make CIM request */
				retVal = assignVolumeInternal(cimClient, copCtrlr, inParam,
						outParam, attach);
			}
		} else {

			Set<CIMObjectPath> pcwwpns = new HashSet<CIMObjectPath>();
			Map<String, CIMObjectPath> mapSHID2SPC = getMapSHID2SPC(cimClient);
			// Only volumes[0] is consulted for existing mappings, even when several volumes are
			// passed.
			Set<CIMObjectPath> spcs = (Set<CIMObjectPath>) mapLunSPC.get(volumes[0]);
			queryInitiatorHostMap(cimClient);

			if (spcs != null) {
				log.printDebug("volume: [" + volumes[0] + "] SPC count: "+ spcs.size(), "trivia");
				log.printDebug("SPCS: "	+ spcs.toString(), "trivia");
			}

			if (attach || wwpns != null) {
				for (int k = 0; k < wwpns.length; k++) {
					// Looks up by storage ID first, then by host ID resolved from the initiator.
					CIMObjectPath copPc = mapSHID2SPC.get(wwpns[k]);
					log.printDebug("[" + wwpns[k] + "]SPC: " + copPc,"trivia");
					if (copPc == null) {
						String hostId = mapIqnWwpntoHost.get(wwpns[k]);
						if (hostId != null) {
							copPc = mapHostSPC.get(hostId);
						}
					}
					if (copPc != null) {
						if (attach) {
							// The attach skips controllers that already map the volume, and the
							// detach keeps only those that do, so no redundant call is made.
							if ((spcs == null) || !spcs.contains(copPc)) {
								pcwwpns.add(copPc);
							}
						} else {
							if ((spcs != null) && spcs.contains(copPc)) {
								pcwwpns.add(copPc);
							}
						}
					}
				}
			} else if (!attach && wwpns == null) {
				// A detach with no initiators hides the volume from every controller recorded for
				// it.
				pcwwpns = spcs;
			}

			// With nothing to do, 0 is returned. The attach case logs a detach message too.
			if (pcwwpns == null || pcwwpns.isEmpty()) {
				log.printDebug("Volume [" + volumes[0]
						+ "] is not attached to any host, no detach action taken.", "info");
				return retVal;
			}

			Iterator<CIMObjectPath> ipcw = pcwwpns.iterator();
			while (ipcw.hasNext()) {
				// clear input ad output parameter for next invoke.
				inParam.clear();
				outParam.clear();

				CIMArgument ca_initPrts = null;

				// One controller per call, and only the last return code is kept.
				ca_initPrts = new CIMArgument("ProtocolControllers",
						new CIMValue(new CIMObjectPath[] { ipcw.next() },
								new CIMDataType(30)));

				log.printDebug("ca_initPrts: [" + ca_initPrts.toString() + "]",
						"verbose");

				inParam.add(ca_initPrts);
				inParam.add(ca_devAcc);
				inParam.add(ca_luNames);
				if (attach) {
					inParam.add(ca_force);
				}
				/** Make CIM request */
				retVal = assignVolumeInternal(cimClient, copCtrlr, inParam, outParam,attach);
			}
		}
		return retVal;
	}

	/**
	 * Invokes exposePaths or hidePaths. Return code 38565 means the SCSI id is in use, and the
	 * call is repeated until it changes.
	 */
	public static int assignVolumeInternal(CIMClient cimClient, 
			CIMObjectPath copCtrlSvc, Vector<CIMArgument> inParam,
			Vector<CIMArgument> outParam, boolean assign) {
		int retVal = 0;

		if (outParam == null)
			outParam = new Vector<CIMArgument>();
		else
			outParam.clear();

		String action = "exposePaths";
		if (!assign)
			action = "hidePaths";

		log.printDebug("Util::assignVolumeInternal " + action + "()", "info");

		// retry while the SCSI id is reported as in use
		do {
			outParam.clear();
			CIMValue cRetVal = cimClient.invokeMethod(copCtrlSvc, action,
					inParam, outParam);
			retVal = Integer.parseInt(cRetVal.toString());
			if (retVal == 38565) {
				log.printDebug("SCSI Id in use, trying again...", "Info");
			}
		} while (retVal == 38565);

		log.printDebug(action + "Volumes returned: " + retVal,
				"Info");

		return retVal;
	}
	
	/**
	 * Rebuilds the storage ID to SPC map. The new map is assigned first, so the isEmpty guard is
	 * always true and enumeration happens on every call from 6.3 on.
	 */
	public static Map<String, CIMObjectPath> getMapSHID2SPC(CIMClient cimClient) {
		SVCService.mapSHID2SPC = new HashMap<String, CIMObjectPath>();
		SVCService.mapHostSPC.clear();
		if ((cimVersion >= 6.3) && mapSHID2SPC.isEmpty()) {
			CIMObjectPath copSHID2SPC = new CIMObjectPath("IBMTSSVC_StorageHardwareIDToSPC");
			Enumeration enSHID2SPC = cimClient.enumerateInstances(copSHID2SPC, false);
			while (enSHID2SPC.hasMoreElements()) {
				CIMInstance cinSHID2SPC = (CIMInstance) enSHID2SPC.nextElement();
				CIMObjectPath copSHID = (CIMObjectPath) cinSHID2SPC.getProperty("Antecedent").getValue().getValue();
				String instanceId = getStringValue(copSHID.getKey("InstanceID"), null);
				if(instanceId != null){
					String[] ids = instanceId.split("-");
					// Gives "<id>:<host>". For example "X:5-3" becomes "5:3". An InstanceID
					// without both ':' and '-' throws.
					String stgid = ids[0].split(":")[1] + ":" + ids[1];
					CIMObjectPath copSPC = (CIMObjectPath) cinSHID2SPC.getProperty("Dependent").getValue().getValue();
					SVCService.mapSHID2SPC.put(stgid, copSPC);
					SVCService.mapHostSPC.put(ids[1], copSPC);
				}
			}
		}
		return mapSHID2SPC;
	}
	
	public Map<String, Lun> queryVolumes(int keyType) {
		return queryVolumes(cimClient, keyType);
	}

	/**
	 * This method will map device of lun.
	 * @param cimClient
	 * @param keyType 0=DeviceId 1=uuid
	 * @return
	 */
	public static Map<String, Lun> queryVolumes(CIMClient cimClient, int keyType) {
		// Enumerates every volume on each call, with no cache.
		log.printDebug("CIMUtil::IBMTSSVC_StorageVolume", "info");

		CIMObjectPath vdCOP = new CIMObjectPath("IBMTSSVC_StorageVolume");
		Enumeration<CIMInstance> vdEn = cimClient.enumerateInstances(vdCOP,
				false);
		// put all volumes to map.

		Map<String, Lun> mapLun = new HashMap<String, Lun>();
		while (vdEn.hasMoreElements()) {
			CIMInstance vdCin = (CIMInstance) vdEn.nextElement();
			String devid = getStringValue(vdCin, "DeviceID");
			String uuid = getStringValue(vdCin, "UniqueID");
			Lun lun = Lun.getLun(vdCin);

			// keyType 0 keys by DeviceID and 1 by UniqueID. Any other value returns an empty map.
			// Duplicate keys keep the last volume.
			if (keyType == 0) {
				mapLun.put(devid, lun);
			} else if (keyType == 1) {
				mapLun.put(uuid, lun);
			}
		}
		return mapLun;
	}

	/**
	 * Returns one entry per requested lunId, in order, with a placeholder when none is found,
	 * followed by any relationships matched only by group.
	 */
	public Vector<RemoteCopy> getRemoteCopies(String arrayId, int role,
			Collection<String> lunIds, Collection<String> groupIds) {

		log.printDebug("CIMService::getRemoteCopies() Query remote copy relationships", "Info");

		RemoteCopyStatus rcStatus = RemoteCopyStatus.getInstance();
		Map<String, RemoteCopy> mapRcs = new HashMap<String, RemoteCopy>();
		CIMObjectPath rcCOP = new CIMObjectPath(
				"IBMTSSVC_RemoteStorageSynchronized");
		Enumeration<CIMInstance> rcEN = cimClient.enumerateInstances(rcCOP,
				false);
		while (rcEN.hasMoreElements()) {
			CIMInstance rcCIN = (CIMInstance) rcEN.nextElement();


			String sysCluster = getStringValue(rcCIN, "SystemElementClusterID");
			String syncCluster = getStringValue(rcCIN, "SyncedElementClusterID");
			String systemElementId = getStringValue(rcCIN, "SystemElementID");
			String syncElementId = getStringValue(rcCIN, "SyncedElementID");
			String groupName = getStringValue(rcCIN, "SynchronizedSetName");

			String lunId = null;

			if (lunIds != null) {
				// A LUN match must also be on this array. The synced side is preferred when both
				// match.
				if (lunIds.contains(syncElementId) && arrayId.equalsIgnoreCase(syncCluster)) {
					lunId = syncElementId;
				} else if (lunIds.contains(systemElementId) 	&& arrayId.equalsIgnoreCase(sysCluster)) {
					lunId = systemElementId;
				}
			} 

			// A group match overrides any lunId chosen by the LUN filter and picks this array's
			// side.
			if (groupIds != null && groupName != null && groupIds.contains(groupName)) {
				if (arrayId.equalsIgnoreCase(syncCluster)) {
					lunId = syncElementId;
				} else if (arrayId.equalsIgnoreCase(sysCluster)) {
					lunId = systemElementId;
				}
			}

			if (lunId != null) {
				RemoteCopy rc = RemoteCopy.getRemoteCopy(rcCIN);
				// The group failover check uses type 1 with the group name. The per-volume checks
				// use type 0.
				boolean masterFailovered = rcStatus.isFailovered(arrayId, systemElementId, 0)
						|| rcStatus.isPrepareFailovered(arrayId,systemElementId, 0)
						|| (rc.isInConsistencyGroup() && rcStatus.isPrepareFailovered(arrayId, groupName, 1));
				boolean auxFailovered = rcStatus.isFailovered(arrayId,syncElementId, 0)
						|| rcStatus.isPrepareFailovered(arrayId,syncElementId, 0)
						|| (rc.isInConsistencyGroup() && rcStatus.isPrepareFailovered(arrayId, groupName, 1));

				if (rc.getPrimary() >= 0) {
					log.printDebug("Found remote copy [" + rc.getSourceLun()
							+ "] => [" + rc.getTargetLun() + "] direction: ["
							+ rc.getSourceClusterName() + "-" + rc.getSourceClusterId() + "]=>[" 
							+ rc.getTargetClusterName() + "-" + rc.getTargetClusterId() 
							+ "] failovered: " + (masterFailovered || auxFailovered), "Info");

					boolean isTarget = arrayId.equalsIgnoreCase(rc.getTargetClusterId());
					boolean isSource = arrayId.equalsIgnoreCase(rc.getSourceClusterId());
					/** If I specify a role */
					if (role == Constant.ARRAY_ROLE_TARGET && !isTarget
							|| role == Constant.ARRAY_ROLE_SOURCE && !isSource) {
						rc.addWarning(7669);
						log.printDebug("The array [" + arrayId + "] role (["	
								+ (isSource ? "source" : " target") + "]) of remote copy [" 
								+ rc.getId() + "] " + " invalid, expect [" 
								+ Constant.RoleNames[role]+ "] ", "warn");
					}
				} else {
					log.printDebug("Found remote copy [" + rc.getMasterLun()+ "] => [" + rc.getAuxLun() + "] no direction, falovered: "
							+ (masterFailovered || auxFailovered), "info");
					// With no direction, any non-zero role is flagged.
					if (role != 0) {
						log.printDebug("The array [" + arrayId + "] role ([unknown]) of remote copy ["
										+ rc.getId() + "] " + " invalid, expect [" + Constant.RoleNames[role] + "] ", "warn");
						rc.addWarning(7669);
					}
				}

				// Relationships sharing a lunId overwrite each other, so only the last one is
				// kept.
				mapRcs.put(lunId, rc);
				log.printDebug(
						"Cache relationship found for device [" + lunId + "]","verbose");
			}
		}
		log.printDebug("Cached " + mapRcs.size() + " relationships", "verbose");

		Vector<RemoteCopy> rcs = new Vector<RemoteCopy>();

		if (lunIds != null) {
			Iterator<String> lii = lunIds.iterator();
			while (lii.hasNext()) {
				String lunId = lii.next();
				if (mapRcs.containsKey(lunId)) {
					rcs.add(mapRcs.get(lunId));
					// Removed so the addAll below does not add it twice.
					mapRcs.remove(lunId);
					log.printDebug("Relationship found for device [" + lunId
							+ "] on storage [" + arrayId + "]", "info");
				} else {
					rcs.add(new RemoteCopy(arrayId, lunId, lunId));
					log.printDebug("Relationship of device [" + lunId
							+ "] not found on storage [" + arrayId + "]", "Error");
				}
			}
		}
		if (!mapRcs.isEmpty()) {
			rcs.addAll(mapRcs.values());
		}

		return rcs;
	}

	/**
	 * Sorts relationships into consistency groups for source or target, keyed by name. Stand-alone
	 * ones go under the "" key.
	 */
	public void queryRemoteSynchorization(String myArrayId, String peerArrayId,
			Map<String, Lun> mapLun, Map<String, RCConsistentGroup> mapSrcRC,
			Map<String, RCConsistentGroup> mapTgtRC, ICTLogger ctlogger) {
		log.printDebug("CIMUtil::IBMTSSVC_RemoteStorageSynchronized", "info");

		Map<String, RCConsistentGroup> mapConsistGrp = new TreeMap<String, RCConsistentGroup>();
		// create remote copies
		CIMObjectPath rcCOP = new CIMObjectPath(
				"IBMTSSVC_RemoteStorageSynchronized");
		Enumeration<CIMInstance> rcEN = cimClient
				.enumerateInstances(rcCOP, false);
		// An empty result is logged as an error and nothing is filled.
		if (!rcEN.hasMoreElements()) {
			ctlogger.error("No remote copy relationship found. Please configure remote copy on storage!");
			return;
		}
		RemoteCopyStatus rcStatus = RemoteCopyStatus.getInstance();
		while (rcEN.hasMoreElements()) {
			CIMInstance rcCIN = (CIMInstance) rcEN.nextElement();


			String sysCluster = getStringValue(rcCIN, "SystemElementClusterID");
			String syncCluster = getStringValue(rcCIN, "SyncedElementClusterID");
			String id = getStringValue(rcCIN, "Name");
			String name = getStringValue(rcCIN, "ElementName");
			int primary = getIntValue(rcCIN, "Primary");

			Lun srcLun = null;
			Lun tgtLun = null;
			srcLun = new Lun(sysCluster, getStringValue(rcCIN, "SystemElementID"));
			srcLun.setName(getStringValue(rcCIN, "SystemElementName"));
			srcLun.setCimObjectPath(getCOPValue(rcCIN, "SystemElement"));

			tgtLun = new Lun(syncCluster, getStringValue(rcCIN, "SyncedElementID"));
			tgtLun.setName(getStringValue(rcCIN, "SyncedElementName"));
			// Property name "SyscedElement" is read as written. If the CIMOM has no such property,
			// the target path is null.
			tgtLun.setCimObjectPath(getCOPValue(rcCIN, "SyscedElement"));

			String cgName = getStringValue(rcCIN, "SynchronizedSetName");
			int state = getIntValue(rcCIN, "NativeState");

			// Primary 1 means the synced side is currently primary, so the sides are swapped to
			// keep srcLun as the primary.
			if (primary == 1) {
				Lun tmpLun = srcLun;
				srcLun = tgtLun;
				tgtLun = tmpLun;
			}

			// NativeState 0, 1, 4 and 7 count as stopped here. getFilteredRemoteCopies also adds
			// 3.
			boolean isStopped = (state == Constant.RC_STATE_IDLING
					|| state == Constant.RC_STATE_CONSISTENT_STOPPED
					|| state == Constant.RC_STATE_IDLING_DISCONNECTED || state == Constant.RC_STATE_INCONSISTENT_STOPPED);

			/** If Stopped but AUX was not changed to review or prepared */
			boolean failovered = false;
			boolean isFailoveredTarget = rcStatus.isFailovered(
					tgtLun.getClusterId(), tgtLun.getDevid(),
					0);
			boolean isFailoveredSource = rcStatus.isFailovered(
					srcLun.getClusterId(), srcLun.getDevid(),
					0);
			// A stopped relationship whose target is not yet marked failovered, or whose source is
			// marked failovered, is reversed and treated as failovered.
			if ((isStopped && !isFailoveredTarget)
					|| (isFailoveredSource)) {
				Lun tmpLun = srcLun;
				srcLun = tgtLun;
				tgtLun = tmpLun;
				failovered = true;
				ctlogger.info("Remote Copy ["	+ srcLun.getClusterId() + " " + srcLun.getDevid() 
						+ "]=> [" + tgtLun.getClusterId() + " " + tgtLun.getDevid() + "] is failovered");
			}

			if (myArrayId.equalsIgnoreCase(srcLun.getClusterId())
					&& (peerArrayId == null || peerArrayId
							.equalsIgnoreCase(tgtLun.getClusterId()))) {
				if (mapLun != null) {
					// Replacing with the cached LUN can give null when the volume was filtered
					// out. This is caught by the null check below.
					srcLun = mapLun.get(srcLun.getDevid());
				}
				mapConsistGrp = mapSrcRC;
			} else if (myArrayId.equalsIgnoreCase(tgtLun.getClusterId())
					&& (peerArrayId == null || peerArrayId
							.equalsIgnoreCase(srcLun.getClusterId()))) {
				if (mapLun != null) {
					tgtLun = mapLun.get(tgtLun.getDevid());
				}
				mapConsistGrp = mapTgtRC;
			} else {
				ctlogger.warn("[" + srcLun + "][" + tgtLun
						+ "] not on the specified clusters, lun might not show up on SRM");
				continue;
			}

			if (srcLun != null && tgtLun != null) {
				// States 1, 3 and 6 are skipped unless the relationship was treated as failovered.
				if ((state != 1 && state != 3 && state != 6) || (failovered)) {					
					RemoteCopy rc = new RemoteCopy(id, name, srcLun,tgtLun, getIntValue(rcCIN, "CopyType"));
					RCConsistentGroup cg = null;
					// Failovered is set only on a relationship that was reversed.
					if (failovered) {
						rc.setFailovered();
					}

					if (rcCIN.getProperty("SynchronizedSetID").getValue() != null) {
						String cgId = getStringValue(rcCIN, "SynchronizedSetID");
						cg = (RCConsistentGroup) mapConsistGrp.get(cgName);
						if (cg == null) {
							cg = new RCConsistentGroup(cgId, cgName, sysCluster, syncCluster);
							mapConsistGrp.put(cgName, cg);
						}
						rc.setConsistentGroup(cg);
						cg.addRemoteCopy(rc);
						ctlogger.info("Found remote copy ["	+ srcLun.getClusterId() + " " + srcLun.getName() + " " + srcLun 
								+ "]=>["+ tgtLun.getClusterId() + " " + tgtLun.getName() + " " + tgtLun + "] in consistency group ["
								+ cgName + "]");
					} else {
						if (mapConsistGrp != null) {
							// Stand-alone relationships share one pseudo group with an empty ID
							// and name per map.
							cg = (RCConsistentGroup) mapConsistGrp.get("");
							if (cg == null) {
								cg = new RCConsistentGroup("", "", sysCluster, syncCluster);
								mapConsistGrp.put("", cg);
							}
							cg.addRemoteCopy(rc);
							ctlogger.info("Found remote copy ["	+ srcLun.getClusterId() + " " + srcLun.getName() + " " + srcLun 
									+ "]=>[" + tgtLun.getClusterId() + " " + tgtLun.getName() + " " + tgtLun + "]");
						}
					}
				} else { //Not in sync
					ctlogger.warn(srcLun + " not syncrhonized with secondary, lun might not show up on SRM");
					continue;
				}
			} else {
				ctlogger.warn("Lun might be filtered by Volume Name Filter [" + srcLun + "]=>[" + tgtLun + "]");					
			}
		}
	}



	/**
	 * Get filtered RemoteCopy according to filters. Not only vol filter, consistency group filter can filter relationships.
	 * @param myArrayId
	 * @param peerArrayId
	 * @param mapLun
	 * @param mapSrcRC
	 * @param mapTgtRC
	 * @param prefixes
	 * @param ctlogger
	 * @return
	 */
	public int getFilteredRemoteCopies(String myArrayId, String peerArrayId,
			Map<String, Lun> mapLun, Map<String, RCConsistentGroup> mapSrcRC,
			Map<String, RCConsistentGroup> mapTgtRC, String prefixes[], ICTLogger ctlogger) {
		log.printDebug("CIMUtil::getFilteredRemoteCopies", "info");

		Map<String, RCConsistentGroup> mapConsistGrp = new TreeMap<String, RCConsistentGroup>();
		// create remote copies
		CIMObjectPath rcCOP = new CIMObjectPath("IBMTSSVC_RemoteStorageSynchronized");
		Enumeration<CIMInstance> rcEN = cimClient.enumerateInstances(rcCOP,	false);
		if (!rcEN.hasMoreElements()) {
			ctlogger.error("No remote copy relationship found. Please configure remote copy on storage!");
			return 0;
		}
		
		int rcCount = 0;
		
		// Value 0 means the group name is outside the prefixes but not yet excluded. Value 1 means
		// the group has been dropped, so every later member is skipped.
		Map<String, Integer> cgNameFilterSet = new HashMap<String, Integer>();
		RemoteCopyStatus rcStatus = RemoteCopyStatus.getInstance();
		
		while (rcEN.hasMoreElements()) {
			CIMInstance rcCIN = (CIMInstance) rcEN.nextElement();

			String sysCluster = getStringValue(rcCIN, "SystemElementClusterID");
			String syncCluster = getStringValue(rcCIN, "SyncedElementClusterID");
			String id = getStringValue(rcCIN, "Name");
			String name = getStringValue(rcCIN, "ElementName");
			int primary = getIntValue(rcCIN, "Primary");

			Lun srcLun = null;
			Lun tgtLun = null;
			srcLun = new Lun(sysCluster, getStringValue(rcCIN, "SystemElementID"));
			srcLun.setName(getStringValue(rcCIN, "SystemElementName"));
			srcLun.setCimObjectPath(getCOPValue(rcCIN, "SystemElement"));

			tgtLun = new Lun(syncCluster, getStringValue(rcCIN, "SyncedElementID"));
			tgtLun.setName(getStringValue(rcCIN, "SyncedElementName"));
			tgtLun.setCimObjectPath(getCOPValue(rcCIN, "SyscedElement"));

			String cgName = getStringValue(rcCIN, "SynchronizedSetName");
			int state = getIntValue(rcCIN, "NativeState");

			// Check if consistency is already filtered
			if (cgName != null && filterName(cgName, prefixes)) {
				if (!cgNameFilterSet.containsKey(cgName)) {
					cgNameFilterSet.put(cgName, 0);
				} else if (cgNameFilterSet.get(cgName) == 1) {
					continue;
				}
			}

			Lun volToFilter = null;
			// The volume name is checked on the side belonging to this array, before any primary
			// swap. A relationship on neither array skips the name filter.
			if (myArrayId.equalsIgnoreCase(srcLun.getClusterId())) {
				volToFilter = srcLun;		
			} else if (myArrayId.equalsIgnoreCase(tgtLun.getClusterId())) {
				volToFilter = tgtLun;
			}
			
			if (volToFilter != null && filterName(volToFilter.getName(), prefixes)) {
				// A volume outside the prefixes is kept only when its group name matches the
				// prefixes.
				if (cgName == null || cgName.trim().isEmpty()) {
					ctlogger.log("Volume name(" + volToFilter.getName() + ") does not  match prefixes, ignore remote copy [" + srcLun.getName() + " " + srcLun.getDevid()+ "=>" + tgtLun.getName() + " " + tgtLun.getDevid() + "].");
					continue;
				}
				else if (cgNameFilterSet.containsKey(cgName)) { //Neither volume nore consistency group name match prefixes.
					if (cgNameFilterSet.get(cgName) == 0) { //Filter consistency group.
						cgNameFilterSet.put(cgName, 1);
						// The group is removed from both mapSrcRC and mapTgtRC.
						mapSrcRC.remove(cgName);
						mapTgtRC.remove(cgName);
					}
					ctlogger.log("Neither volume name(" + volToFilter.getName() + ") nor consistency group name(" + cgName + ") match prefixes, ignore the relaitonship and consistency group.");
					continue;
				}
			}

			if (primary == 1) {
				Lun tmpLun = srcLun;
				srcLun = tgtLun;
				tgtLun = tmpLun;
			}

			/** If Stopped but AUX was not changed to review or prepared */
			boolean isStopped = (state == Constant.RC_STATE_IDLING
					|| state == Constant.RC_STATE_CONSISTENT_STOPPED
					|| state == Constant.RC_STATE_IDLING_DISCONNECTED
					|| state == Constant.RC_STATE_INCONSISTENT_STOPPED
					|| state == Constant.RC_STATE_CONSISTENT_DISCONNECTED);
			boolean failovered = false;

			boolean isFailoveredTarget = rcStatus.isFailovered(tgtLun.getClusterId(),
					tgtLun.getDevid(), 0);
			boolean isFailoveredSource = rcStatus.isFailovered(srcLun.getClusterId(),
					srcLun.getDevid(), 0);
			
			/** A stopped relationship is treated as failovered only when its target is on this array. */
			if ((isStopped && !isFailoveredTarget && (tgtLun.getClusterId().equals(myArrayId))) || (isFailoveredSource)) {
				Lun tmpLun = srcLun;
				srcLun = tgtLun;
				tgtLun = tmpLun;
				failovered = true;
				if (isStopped) {
				ctlogger.warn("Remote Copy ["	+ srcLun.getClusterId() + " " + srcLun.getDevid() 
						+ "]=> [" + tgtLun.getClusterId() + " " + tgtLun.getDevid() 
						+ "] is stopped but no failover information is recorded, SRA will treat it as failovered. " +
								"Please double check the relationship status.");
				} else {
					ctlogger.warn("Remote Copy ["	+ srcLun.getClusterId() + " " + srcLun.getDevid() 
							+ "]=> [" + tgtLun.getClusterId() + " " + tgtLun.getDevid() 
							+ "] source volume is recorded as failovered, SRA will treat it as failovered. " +
							"Please double check the relationship status.");					
				}
			}

			if (myArrayId.equalsIgnoreCase(srcLun.getClusterId())
					&& (peerArrayId == null || peerArrayId
							.equalsIgnoreCase(tgtLun.getClusterId()))) {
				if (mapLun != null) {
					srcLun = mapLun.get(srcLun.getDevid());
					if (srcLun != null) {
						// The peer LUN is not in the local cache, so it takes the capacity of the
						// matching local LUN.
						tgtLun.setCapacity(srcLun.getCapacity());
					}
				}
				mapConsistGrp = mapSrcRC;
			} else if (myArrayId.equalsIgnoreCase(tgtLun.getClusterId())
					&& (peerArrayId == null || peerArrayId
							.equalsIgnoreCase(srcLun.getClusterId()))) {
				if (mapLun != null) {
					tgtLun = mapLun.get(tgtLun.getDevid());
					if (tgtLun != null) {
						srcLun.setCapacity(tgtLun.getCapacity());
					}
				}
				mapConsistGrp = mapTgtRC;
			} else {
				ctlogger.log("[" + srcLun + "][" + tgtLun
						+ "] not on the specified clusters, lun might not show up on SRM");
				continue;
			}

			if (srcLun != null && tgtLun != null) {		
				// State 6 is skipped unless failovered. Other non-synced states are kept here.
				if (state == Constant.RC_STATE_INCONSISTENT_DISCONNECTED && !failovered) { //Not in sync
					ctlogger.warn(srcLun + " not syncrhonized with secondary, lun might not show up on SRM");
					continue;
				}
				RemoteCopy rc = new RemoteCopy(id, name, srcLun,tgtLun, getIntValue(rcCIN, "CopyType"));
				RCConsistentGroup cg = null;
				if (failovered) {
					rc.setFailovered();
				}
				// A SynchronizedSetID property missing from the instance makes getProperty return
				// null and throws here.
				if (rcCIN.getProperty("SynchronizedSetID").getValue() != null) {
					String cgId = getStringValue(rcCIN, "SynchronizedSetID");
					cg = (RCConsistentGroup) mapConsistGrp.get(cgName);
					if (cg == null) {
						cg = new RCConsistentGroup(cgId, cgName, sysCluster, syncCluster);
						mapConsistGrp.put(cgName, cg);
					}
					rc.setConsistentGroup(cg);
					cg.addRemoteCopy(rc);
					ctlogger.log("Found remote copy ["	+ srcLun.getClusterId() + " " + srcLun.getName() + " " + srcLun 
							+ "]=>["+ tgtLun.getClusterId() + " " + tgtLun.getName() + " " + tgtLun + "] in consistency group ["
							+ cgName + "]");
					rcCount++;
				} else {
					if (mapConsistGrp != null) {
						cg = (RCConsistentGroup) mapConsistGrp.get("");
						if (cg == null) {
							cg = new RCConsistentGroup("", "", sysCluster, syncCluster);
							mapConsistGrp.put("", cg);
						}
						cg.addRemoteCopy(rc);
						ctlogger.log("Found remote copy ["+ srcLun.getClusterId() + " " + srcLun.getName() + " " + srcLun 
								+ "]=>[" + tgtLun.getClusterId() + " " + tgtLun.getName() + " " + tgtLun + "]");
						rcCount++;
					}
				}
			} else {
				ctlogger.log("Lun might be filtered by Volume Name Filter [" + srcLun + "]=>[" + tgtLun + "]");					
			}
		}
		
		return rcCount;
	}
	
	/**
	 * Returns true when the name should be filtered out, that is, it matches none of the prefixes.
	 * A null or empty prefix list filters nothing.
	 */
	public boolean filterName(String name, String[] prefixes) {
		if (prefixes != null && prefixes.length != 0) {
			for (int j = 0; j < prefixes.length; j++) {
				if (name.startsWith(prefixes[j])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	

	/**
	 * This method will return when the remote copy relationship or
	 * consistency group is synchronized, or is in an unexpected state.
	 * 
	 * @param cop
	 *            - cim object path of RCCopy relationship or RC Consistency
	 *            group.
	 */
	public void waitRCSynchronized(CIMObjectPath cop) {
		waitRCSynced(cimClient, cop);
	}

	/**
	 * @param cimClient
	 *            - CIM client
	 * @param cop
	 *            cop - cim object path of RCCopy relationship or RC Consistency
	 *            group.
	 */
	public static void waitRCSynced(CIMClient cimClient, CIMObjectPath cop) {
		// Polls every 500 ms while NativeState is 5 and returns once it is 2. Any other state ends
		// the wait at once. There is no timeout.
		boolean synced = false;
		do {
			CIMInstance cin = cimClient.getInstance(cop);
			int state = getIntValue(cin, "NativeState");
			if (state == Constant.RC_STATE_CONSISTENT_SYNCHRONIZED || state == Constant.RC_STATE_INCONSISTENT_COPYING) {
				// Reads the instance again instead of reusing state. The value does not change.
				synced = (getIntValue(cin, "NativeState") == Constant.RC_STATE_CONSISTENT_SYNCHRONIZED);
				if (!synced) { // if not synced sleep 500 milliseconds
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (state >= 0 && state < Constant.RC_STATE_NAME.length) {
				log.printDebug("Unexpected remote copy state: " + state + " [" +
						Constant.RC_STATE_NAME[state] + "]", "Info");
				return; // if other state, returns
			} else {
				log.printDebug("Unexpected remote copy state: " + state, "Error");
				return;
			}
		} while (!synced);
	}

	/**
	 * The relationships are checked in list order, pass after pass, until all are synchronized.
	 * An unsynced one causes a 500 ms sleep and is checked again in the next pass. There is no
	 * timeout.
	 */
	public void waitRCSynchronized(Vector<IRemoteCopy> remotecopies) {
		Set<IRemoteCopy> syncedRCs = new HashSet<IRemoteCopy>();
		for (int i = 0; i < remotecopies.size()
				&& !syncedRCs.containsAll(remotecopies); i = (i + 1) % remotecopies.size()) {
			IRemoteCopy irc = (IRemoteCopy) remotecopies.get(i);
			if (syncedRCs.contains(irc)) {
				continue;
			}
			CIMInstance cin = cimClient.getInstance(irc.getCIMObjectPath());
			if (getIntValue(cin, "NativeState") == Constant.RC_STATE_CONSISTENT_SYNCHRONIZED) {
				syncedRCs.add(irc);
				if (irc.getType() == 1) {
					log.printDebug("Consistency Group [" + irc.getName()
							+ "] is synchronized, progress " + syncedRCs.size()
							+ "/" + remotecopies.size(), "Info");
				} else if (irc.getType() == 0) {
					log.printDebug("Relationship [" + irc.getName() + " " + irc.getId()
							+ "] is synchronized, progress " + syncedRCs.size()
							+ "/" + remotecopies.size(), "Info");
				}
			} else {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Find host and SCSI protocol controller mapping from CIMOM
	 * @param cimClient
	 * @return
	 */
	public static Map<String, CIMObjectPath> queryHostSPCMap(CIMClient cimClient) {
		// Returns null when the association class is missing. Callers must handle a null map.
		if (isClassExists(cimClient, "IBMTSSVC_StorageHardwareIDToSPC")) {
			Map<String, CIMObjectPath> mapHostSPC = new HashMap<String, CIMObjectPath>();
			Enumeration<CIMInstance> enSHID2SPC = cimClient.enumerateInstances(
					new CIMObjectPath("IBMTSSVC_StorageHardwareIDToSPC"), false);
			while (enSHID2SPC.hasMoreElements()) {
				CIMInstance cinSHID2SPC = (CIMInstance) enSHID2SPC
						.nextElement();
				getCOPValue(cinSHID2SPC, "Antecedent");
				CIMObjectPath copSPC = getCOPValue(cinSHID2SPC, "Dependent");
				String spcDevId = getStringValue(copSPC, "DeviceID");
				// The key is the text after the first ':' in the SPC DeviceID, for example "A:7"
				// gives "7". Text with no ':' throws.
				mapHostSPC.put(spcDevId.split(":")[1], copSPC);
			}
			return mapHostSPC;
		}
		return null;
	}

	/**
	 * Query all flash copies
	 * 
	 * @param mapDevidLun
	 *            - map device id and lun
	 * @return list of fplashcopies
	 */

	public List<FlashCopy> queryFlashCopies(Map<String, Lun> mapDevidLun) {
		List<FlashCopy> flashcopies = new ArrayList<FlashCopy>();

		Enumeration<CIMInstance> enSync = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_LocalStorageSynchronized"), false,
				false, false, false, new String[] { "SyncedElement",
						"SystemElement", "SystemName", "SyncState",
						"ElementName", "Name", "CopyRate", "CleanRate",
						"Incremental", "SynchronizedSetID",
						"SynchronizedSetName", "StartTime", "WhenSynced",
						"AutoDelete", "RCControlled", "SynchronizedSet" });
		while (enSync.hasMoreElements()) {
			CIMInstance cin = (CIMInstance) enSync.nextElement();
			boolean rcControlled = getBooleanValue(cin, "RCControlled");
			// Relationship-controlled copies are skipped, since they belong to remote copy.
			if (rcControlled) {
				continue;
			}

			String id = getStringValue(cin, "Name");
			String name = getStringValue(cin, "ElementName");
			CIMObjectPath tgtVolCop = getCOPValue(cin, "SyncedElement");
			CIMObjectPath srcVolCop = getCOPValue(cin, "SystemElement");

			String tgtLunId = getStringValue(tgtVolCop, "DeviceID");
			String srcLunId = getStringValue(srcVolCop, "DeviceID");

			Lun srcLun = new Lun(getStringValue(srcVolCop, "SystemName"),srcLunId);
			Lun tgtLun = new Lun(getStringValue(tgtVolCop, "SystemName"),tgtLunId);

			// When a cache map is given, LUNs not in it become null and the pair is skipped.
			if (mapDevidLun != null) {
				srcLun = (Lun) mapDevidLun.get(srcLunId);
				tgtLun = (Lun) mapDevidLun.get(tgtLunId);
			}

			if (srcLun != null && tgtLun != null) {
				// Computed but never used by the rest of the loop.
				String fcConsistencyGroup = getStringValue(cin,	"SynchronizedSetID");
				if (fcConsistencyGroup == null) {
					fcConsistencyGroup = "";
				}
				FlashCopy fc = FlashCopy.getFlashCopy(cin);
				fc.setSourceLun(srcLun);
				fc.setTargetLun(tgtLun);
				flashcopies.add(fc);
			} else {
				log.printDebug("SourceLun or Target Lun is null", "info");
			}
		}
		return flashcopies;
	}

	/**
	 * Get existing flash copies related to listed source or targets.
	 * 
	 * @param targetDevIds
	 *            - The target Device or source device IDs
	 * @param mapLuns
	 *            - Map of device IDs and luns
	 * @param source
	 *            - true if lookup source device ids. False for target device
	 *            IDs.
	 * @return list of flash copies related to listed source or targets.
	 */
	public Vector<FlashCopy> getFlashCopies(Vector<String> targetDevIds,Map<String, Lun> mapLuns, boolean source) {
		return getFlashCopies(cimClient, targetDevIds, mapLuns, source);
	}

	/**
	 * Lookup existing flash copies with given device ids as target or source
	 * 
	 * @param cimClient
	 * @param devIds
	 * @param mapLuns
	 * @param source
	 * @return
	 */
	public static Vector<FlashCopy> getFlashCopies(CIMClient cimClient,
			Vector<String> devIds, Map<String, Lun> mapLuns, boolean source) {
		log.printDebug("Search flash copies in for lun: "
				+ devIds + " as source " + source, "info");

		Vector<FlashCopy> flashcopies = new Vector<FlashCopy>();
		Enumeration<CIMInstance> enSync = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_LocalStorageSynchronized"), false,
				false, false, false, new String[] { "SyncedElement",
						"SystemElement", "SyncedElementID", "SystemElementID",
						"SyncedElementName", "SystemElementName", "SystemName",
						"SyncState", "ElementName", "Name", "CopyRate",
						"CleanRate", "Incremental", "SynchronizedSetID",
						"SynchronizedSetName", "StartTime", "WhenSynced",
						"AutoDelete", "RCControlled", "SynchronizedSet",
						"StartTime" });
		while (enSync.hasMoreElements()) {
			CIMInstance cin = (CIMInstance) enSync.nextElement();
			boolean rcControlled = getBooleanValue(cin, "RCControlled");
			if (rcControlled) {
				continue;
			}

			FlashCopy fc = FlashCopy.getFlashCopy(cin);
			if (mapLuns != null) {
				Lun srcLun = (Lun) mapLuns.get(fc.getSourceLun().getDevid());
				Lun tgtLun = (Lun) mapLuns.get(fc.getTargetLun().getDevid());
				fc.setSourceLun(srcLun);
				fc.setTargetLun(tgtLun);
			}

			// Pairs whose target is not in the cache are dropped before matching. A missing source
			// is not checked and would throw in the log calls below.
			if (fc.getTargetLun() == null) {
				log.printDebug(
						"Target LUN not Found in volume cache for FCMAP ["
								+ fc.getName() + " " + fc.getId() + "] ["
								+ fc.getSourceLun() + "], ignore this fcmap",
						"warn");
				continue;
			}

			// With source false only targets are matched, and with true only sources.
			if (!source && devIds.contains(fc.getTargetLun().getDevid())) {
				log.printDebug("Found flash copy [" + fc.getName() + " "
						+ fc.getId() + "] [" + fc.getSourceLun().getName() + " "
						+ fc.getSourceLun().getDevid() + "] =>  ["
						+ fc.getTargetLun().getName() + " "
						+ fc.getTargetLun().getDevid() + "] as volume "
						+ fc.getTargetLun().getDevid() + " as target.",
						"verbose");
				flashcopies.add(fc);
			}

			else if (source && devIds.contains(fc.getSourceLun().getDevid())) {
				log.printDebug("Found flash copy [" + fc.getName() + " "
						+ fc.getId() + "] [" + fc.getSourceLun().getName() + " "
						+ fc.getSourceLun().getDevid() + "] =>  ["
						+ fc.getTargetLun().getName() + " "
						+ fc.getTargetLun().getDevid() + "] as volume "
						+ fc.getSourceLun().getDevid() + " as source.",
						"verbose");
				flashcopies.add(fc);
			} else {
				log.printDebug("Flash copy [" + fc.getName() + " " + fc.getId()
						+ "] [" + fc.getSourceLun().getName() + " "
						+ fc.getSourceLun().getDevid() + "] =>  ["
						+ fc.getTargetLun().getName() + " "
						+ fc.getTargetLun().getDevid()
						+ "]not in search list, ignore.", "verbose");
			}
		}
		return flashcopies;
	}

	/**
	 * Find initiator and host mapping from CIMOM
	 * 
	 * @param cimClient
	 * @return
	 */
	public static Map<Initiator, String> queryInitiatorHostMap(CIMClient cimClient) {
		try {
			// Fills once per JVM. Later initiator changes on the array are not seen until the map
			// is emptied. Every exception is swallowed, which can leave the maps partly filled.
			if (mapInitiatorHost == null || mapInitiatorHost.isEmpty()) {
				Enumeration<CIMInstance> enshid = cimClient.enumerateInstances(
						new CIMObjectPath("IBMTSSVC_StorageHardwareID"), false,
						false, false, false, new String[] { "PortWWN",
								"NumberOfPorts", "StorageID", "iSCSIName",
								"HostID" });
				while (enshid.hasMoreElements()) {
					CIMInstance ci = (CIMInstance) enshid.nextElement();
					List<String> fcInitiators = (List<String>) getListValue(ci,	"PortWWN");
					List<String> iscsiInitiators = (List<String>) getListValue(ci, "iSCSIName");
					// The host ID is the text after the first '-' in the InstanceID.
					String hostid = getStringValue(ci, "InstanceID").split("-")[1];
					List<Initiator> initiators = new ArrayList<Initiator>();

					// FC initiators
					for (int i = 0; fcInitiators != null && i < fcInitiators.size(); i++) {
						Initiator initiator = new Initiator(0, fcInitiators.get(i));
						initiators.add(initiator);
						mapInitiatorHost.put(initiator, hostid);
						mapIqnWwpnSHID.put(fcInitiators.get(i),	getStringValue(ci, "StorageID"));
						mapIqnWwpntoHost.put(fcInitiators.get(i), hostid);
					}

					// iSCSI initiator
					for (int i = 0; iscsiInitiators != null
							&& i < iscsiInitiators.size(); i++) {
						Initiator initiator = new Initiator(
								1, iscsiInitiators.get(i));
						initiators.add(initiator);
						mapInitiatorHost.put(initiator, hostid);
						mapIqnWwpnSHID.put(iscsiInitiators.get(i), getStringValue(ci, "StorageID"));
						mapIqnWwpntoHost.put(iscsiInitiators.get(i), hostid);
					}
					mapHostSHID.put(hostid, ci.getObjectPath());
				}
			}
		} catch (Exception e) {
		}

		return mapInitiatorHost;
	}

	/**
	 * Lookup hosts by given initiators. Initiators without a known host are
	 * skipped.
	 * 
	 * @param initiators
	 *            - The list of initiators
	 * @return set of host IDs
	 */
	public Set<String> queryInitiatorHost(Collection<Initiator> initiators) {
		Set<String> hostIds = new HashSet<String>();
		if (initiators == null || initiators.isEmpty()) {
			return hostIds;
		}

		queryInitiatorHostMap(cimClient);
		Iterator<Initiator> ii = initiators.iterator();
		String host;
		while (ii.hasNext()) {
			host = (String) mapInitiatorHost.get(ii.next());
			if (host != null) {
				hostIds.add(host);
			}
		}
		return hostIds;
	}

	public static Map<String, Set<String>> queryLunHostMap(CIMClient cimClient,	boolean refresh) {
		try {
			// The refresh flag clears and reloads. Otherwise a non-empty cache is returned as it
			// is. Exceptions leave whatever was loaded so far.
			if (refresh || mapLunHost.isEmpty()) {
				mapLunHost.clear();
				Enumeration<CIMInstance> ensvc = cimClient.enumerateInstances(
						new CIMObjectPath(
								"IBMTSSVC_HardwareIdStorageVolumeView"), false,
						false, false, false, new String[] {
								"VolumeUniqueID", "VolumeWWPN", "VolumeName",
								"VolumeOID", "SystemName", "HostOID" });
				while (ensvc.hasMoreElements()) {
					CIMInstance ci = (CIMInstance) ensvc.nextElement();
					String uuid = getStringValue(ci, "VolumeUniqueID");
					String hostid = getStringValue(ci, "HostOID");

					String volDevId = getStringValue(ci, "VolumeOID");

					Set<String> hosts = (Set<String>) mapLunHost.get(volDevId);
					if (hosts == null) {
						hosts = new HashSet<String>();
						mapLunHost.put(volDevId, hosts);
						// When the UUID equals another volume's OID, the shared set would mix
						// hosts.
						mapLunHost.put(uuid, hosts);
					}
					hosts.add(hostid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapLunHost;
	}

	public void queryLunSHIDMap(boolean refresh) {
		getLunSHIDMap(cimClient, refresh);
	}

	/**
	 * Query map of lun and StorageHardwareID (initiator)
	 * 
	 * @param cimClient
	 * @param refresh
	 */
	public static void getLunSHIDMap(CIMClient cimClient, boolean refresh) {
		// The cache is rebuilt when refresh is true or mapLunSPC is empty. mapLunSHID is never
		// cleared, so its sets only grow.
		if (!refresh && !mapLunSPC.isEmpty())
			return;

		mapLunSPC.clear();

		// Order matters: the SPC and SHID maps must be filled before host IDs are resolved below.
		SVCService.getMapSHID2SPC(cimClient);
		queryInitiatorHostMap(cimClient);
		// get host id and lun id
		Map<String, Set<String>> mapLunHost = queryLunHostMap(cimClient, refresh);
		Iterator<Map.Entry<String, Set<String>>> imapLunHost = mapLunHost.entrySet().iterator();
		while (imapLunHost.hasNext()) {
			Map.Entry<String, Set<String>> meLunHost = imapLunHost.next();
			Iterator<String> ihostid = meLunHost.getValue().iterator();
			Set<CIMObjectPath> shids = SVCService.mapLunSHID.get(meLunHost.getKey());
			if (shids == null) {
				shids = new HashSet<CIMObjectPath>();
				SVCService.mapLunSHID.put(meLunHost.getKey(), shids);
			}

			Set<CIMObjectPath> spcs = SVCService.mapLunSPC.get(meLunHost.getKey());
			if (spcs == null) {
				spcs = new HashSet<CIMObjectPath>();
				SVCService.mapLunSPC.put(meLunHost.getKey(), spcs);
			}

			while (ihostid.hasNext()) {
				String hostid = ihostid.next();
				CIMObjectPath copSHID = SVCService.mapHostSHID.get(hostid);
				// Hosts with no SHID or SPC entry are skipped silently, so a volume can map to an
				// empty set.
				if (copSHID != null) {
					shids.add(copSHID);
				}
				CIMObjectPath copSPC = SVCService.mapHostSPC.get(hostid);
				if (copSPC != null) {
					spcs.add(copSPC);
				}
			}
		}
		log.printDebug("mapLunHost count: " + mapLunHost.size(), "trivia");
		log.printDebug("mapHostSPC count: " + SVCService.mapHostSPC.size(), "trivia");
		log.printDebug("mapHostSHID count: " + SVCService.mapHostSHID.size(), "trivia");
	}

	public static Map<String, CIMObjectPath> cacheMDiskGroup(CIMClient cimClient, boolean refresh) {
		if (SVCService.mapMDiskGroup.isEmpty() || refresh) {
			SVCService.mapMDiskGroup.clear();
			log.printDebug("failover::IBMTSSVC_ConcreteStoragePool","verbose");
			CIMObjectPath grpCOP = null;
			CIMObjectPath mdCOP = new CIMObjectPath("IBMTSSVC_ConcreteStoragePool");
			Enumeration mdEN = cimClient.enumerateInstances(mdCOP, false,false, false, false);
			while (mdEN.hasMoreElements()) {
				CIMInstance mdCIN = (CIMInstance) mdEN.nextElement();
				String mdStr = mdCIN.getProperty("InstanceID").getValue().getValue().toString();
				// The key is the InstanceID after the first ':', which is what createVolume
				// matches mdiskGroup against.
				mdStr = mdStr.substring(mdStr.indexOf(':') + 1);
				SVCService.mapMDiskGroup.put(mdStr, mdCIN.getObjectPath());
			}
		}
		return SVCService.mapMDiskGroup;
	}

	public static Map<String, CIMObjectPath> cacheIOGroup(CIMClient cimClient, boolean refresh) {

		if (SVCService.mapIOGroup.isEmpty() || refresh) {
			SVCService.mapIOGroup.clear();
			log.printDebug("failover::IBMTSSVC_IOGroup", "verbose");
			CIMObjectPath ioGrpCop = new CIMObjectPath("IBMTSSVC_IOGroup");
			Enumeration ioGrpEn = cimClient.enumerateInstances(ioGrpCop, false, false,	false, false, new String[] { "Name" });
			while (ioGrpEn.hasMoreElements()) {
				CIMInstance ioGrpCin = (CIMInstance) ioGrpEn.nextElement();
				String ioStr = ioGrpCin.getProperty("Name").getValue().getValue().toString();
				// The key is the IO group Name after the first ':'. createVolume looks up ioGroup
				// by this key.
				ioStr = ioStr.substring(ioStr.indexOf(':') + 1);
				SVCService.mapIOGroup.put(ioStr, ioGrpCin.getObjectPath());
			}
		}
		return SVCService.mapIOGroup;
	}


	/**
	 * This method will create a new volume
	 * 
	 * @param size
	 *            - size of volume in bytes
	 * @param volType
	 *            - volume type defined in SRA
	 * @param mdiskGroup
	 *            - name of mdiskGroup
	 * @param ioGroup
	 *            - name of ioGroup
	 * @return created volume
	 */
	public Lun createVolume(String size, int volType, String mdiskGroup, String ioGroup) {
		return createVolume(cimClient, copStorageConfigService, size, volType, mdiskGroup, ioGroup);
	}

	/**
	 * This method will create a new volume
	 * 
	 * @param cimClient
	 *            - CIMClient
	 * @param copStgCfgSvc
	 *            - storage configuration service
	 * @param size
	 *            - size of volume in bytes
	 * @param volType
	 *            - volume type defined in SRA
	 * @param mdiskGroup
	 *            - name of mdiskGroup
	 * @param ioGroup
	 *            - name of ioGroup
	 * @return created volume
	 */
	public Lun createVolume(CIMClient cimClient, CIMObjectPath copStgCfgSvc, String size, int volType, String mdiskGroup, String ioGroup) {	
		log.printDebug("CIMService::createVolume() Volume Type:0->Standard Volume Type,1->Thin Provisioned" +
				",2->Compressed Volume Type,3->Thin-Provisioned with Deduplicated Volume,4->Compressed with Deduplicated Volume","verbose");
		log.printDebug("CIMService::createVolume() SIZE: [" + size+ "] Volume Type: [" + volType + "] MdiskGroup: [" 
				+ mdiskGroup + "] begin", "verbose");
		
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
	
		inParam.clear();
		outParam.clear();

		// Refresh the IO group and MDisk group maps for every createVolume call: the maps are shared by
		// every SVCService, and another one may have filled them with its own cluster's groups.
		cacheIOGroup(cimClient, true);
		cacheMDiskGroup(cimClient, true);
		// Unknown group names give null paths, which are sent to the CIMOM as they are.
		CIMObjectPath copIOGroup = (CIMObjectPath) SVCService.mapIOGroup.get(ioGroup);
		CIMObjectPath copMdiskGroup = (CIMObjectPath) SVCService.mapMDiskGroup.get(mdiskGroup);

		/**
		 * case0=StandardVolume
		 */
		int elementType = 2;
		boolean isSEV = false;
		
		// Types 0 and 1 are standard and thin. Type 2 is compressed only when supported, otherwise
		// thin. Any other value creates a standard volume.
		switch (volType) {
		case 0:
			elementType = 2;
			break;
		case 1:
			elementType = 2;
			isSEV = true;
			break;
		case 2:
			if(checkCompressSupport){
				log.printDebug("CIMService::createVolume() Compressed Support value:"+checkCompressSupport, "info");
				elementType = 8;
				isSEV = true;
			}else{
				log.printDebug("CIMService::createVolume() Volume Type use to create volume is Thin Provisioned," +
						"since Compressed Volume is not supported","warn");
				elementType = 2;
				isSEV = true;
				}
			break;			
		default:
			break;
		}
		CIMArgument volTypeET = new CIMArgument("ElementType", new CIMValue(
				new UnsignedInt16(elementType),
				new CIMDataType(2)));

		CIMArgument volSize = new CIMArgument("Size", new CIMValue(
				new UnsignedInt64(size), new CIMDataType(6)));

		CIMArgument volPool = new CIMArgument("InPool", new CIMValue(
				copMdiskGroup, new CIMDataType(14)));

		CIMArgument volIOGrp = new CIMArgument("IOGroup", new CIMValue(
				copIOGroup, new CIMDataType(14)));

		inParam.add(volTypeET);
		inParam.add(volSize);
		inParam.add(volPool);
		inParam.add(volIOGrp);

		if (isSEV) {
			CIMArgument isSE = new CIMArgument("isSpaceEfficient",
					new CIMValue(new Boolean(true), new CIMDataType(
							9)));

			CIMArgument autoExpand = new CIMArgument("Autoexpand", new CIMValue(
					new Boolean(true), new CIMDataType(9)));

			// Thin and compressed volumes start at 1 percent real size, with auto-expand on.
			CIMArgument rsizePercent = new CIMArgument("RealSizePercent",
					new CIMValue(new UnsignedInt64(
							1), new CIMDataType(
							6)));

			inParam.add(isSE);
			inParam.add(autoExpand);
			inParam.add(rsizePercent);
		}

		CIMValue cRetVal = cimClient.invokeMethod(copStgCfgSvc,
				"CreateOrModifyElementFromStoragePool", inParam, outParam);
		log.printDebug("Create Vdisk returned: "
				+ Integer.parseInt(cRetVal.toString()), "info");
		CIMObjectPath outCop = null;
		Lun lun = null;
		if (Integer.parseInt(cRetVal.toString()) != 0) {
			int retVal = Integer.parseInt(cRetVal.toString());
			log.printDebug("Create Vdisk failed, CIMOM return code : "
					+ retVal
					+ " please refer to SVC documents for details", "warn");
		} else {
			// The new volume path is taken from the second out parameter. Its position is fixed by
			// the CIMOM reply.
			outCop = (CIMObjectPath) outParam.get(1).getValue().getValue();
			if (outCop != null) {
				log.printDebug(
						"Create Volume ["
								+ getStringValue(outCop, "DeviceID")
								+ "] successfully.", "info");
				lun = Lun.getLun(cimClient.getInstance(outCop));
			} else {
				log.printDebug("No create volume handle from CIMOM", "Error");
			}
		}
		log.printDebug("CIMService::createVolume() complete", "verbose");

		return lun;
	}

	public int deleteVolume(CIMObjectPath copVolume) {
		return deleteVolume(cimClient, copStorageConfigService, copVolume);
	}

	public static int deleteVolume(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath copVolume) {
		log.printDebug("CIMService::deleteVolume() begin", "verbose");
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();

		inParam.clear();
		outParam.clear();

		// Make sure IO group and MDisk group caches are loaded.
		cacheIOGroup(cimClient, false);
		cacheMDiskGroup(cimClient, false);

		CIMArgument ca_vol = new CIMArgument("TheElement", new CIMValue(
				copVolume, new CIMDataType(14)));
		CIMArgument ca_frce = new CIMArgument("Force", new CIMValue(new Boolean(
				true), new CIMDataType(9)));

		inParam.add(ca_vol);
		inParam.add(ca_frce);

		CIMValue cRetVal = cimClient.invokeMethod(copStgCfgSvc,
				"ReturnToStoragePool", inParam, outParam);

		int ret = Integer.parseInt(cRetVal.toString());
		log.printDebug("Delete volume returned " + ret, "verbose");
		if (ret != 0) {
			int retVal = Integer.parseInt(cRetVal.toString());
			log.printDebug("Delete Vdisk failed, CIMOM return code : "
					+ retVal
					+ " please refer to SVC documents for details", "warn");
		} else {
			log.printDebug("Delete Vdisk succeeded", "verbose");
		}
		log.printDebug("CIMService::deleteVolume() complete", "verbose");

		return ret;
	}

	/**
	 * This method will return FlashCopy consistency groups
	 * 
	 * @return Map of COP name and COP
	 */
	public Map<String, CIMObjectPath> getFCConsistGroups() {
		return getFCConsistGroups(cimClient);
	}

	/**
	 * This method will return FlashCopy consistency groups
	 * 
	 * @param cimClient
	 *            - CIMClient
	 * @return Map of COP name and COP
	 */
	public static Map<String, CIMObjectPath> getFCConsistGroups(
			CIMClient cimClient) {
		Map<String, CIMObjectPath> groups = new HashMap<String, CIMObjectPath>();
		Enumeration<CIMInstance> egroups = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_FlashCopyStorageSynchronizedSet"),
				false, false, false, false, new String[] { "ElementName" });
		while (egroups.hasMoreElements()) {
			CIMInstance cin = (CIMInstance) egroups.nextElement();
			// Groups with the same ElementName overwrite each other. The last one wins.
			groups.put(getStringValue(cin, "ElementName"), cin.getObjectPath());
		}
		log.printDebug("Found " + groups.size() + " FC consistency groups.",
				"verbose");
		return groups;
	}

	/**
	 * This method will create a new FlashCopy consistency group.
	 * 
	 * @return COP of new consistency group.
	 */
	public CIMObjectPath createFCConsistGroup() {
		return createFCConsistGroup(cimClient, copStorageConfigService);
	}

	/**
	 * This method will create a new FlashCopy consistency group.
	 * 
	 * @param cimClient
	 *            - CIMClient
	 * @param copStgCfgSvc
	 *            - StorageConfigurationService.
	 * @return COP of new consistency group.
	 */
	public static CIMObjectPath createFCConsistGroup(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc) {
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();

		inParam.clear();
		outParam.clear();

		CIMArgument ca_cnstGrp_CopyType = new CIMArgument("CopyType",
				new CIMValue(new UnsignedInt16(4),
						new CIMDataType(2)));

		inParam.add(ca_cnstGrp_CopyType);

		CIMValue grpRetValue = cimClient.invokeMethod(copStgCfgSvc,
				"CreateSynchronizedSet", inParam, outParam);
		log.printDebug("Create FC ConsitencyGroup returned: "
				+ Integer.parseInt(grpRetValue.toString()), "info");
		if (Integer.parseInt(grpRetValue.toString()) != 0) {
			int retVal = Integer.parseInt(grpRetValue.toString());
			log.printDebug("Create FC ConsitencyGroup failed, CIMOM return code : "
					+ retVal + " please refer to SVC documents for details",
					"warn");
			return null;
		}
		// The new group path is taken from the first out parameter.
		CIMObjectPath cnstGrpCop = (CIMObjectPath) outParam.get(0).getValue()
				.getValue();
		log.printDebug("Create FC ConsitencyGroup "
				+ getStringValue(cnstGrpCop, "InstanceID")
				+ " successfully", "Info");
		return cnstGrpCop;
	}

	/**
	 * This method will create all flash copies. Notice: all FlashCopies are in
	 * same consistency group if any.
	 * 
	 * @param cimClient
	 *            - CIMClient
	 * @param copStgCfgSvc
	 *            - StorageConfiguraion Service
	 * @param copSources
	 *            - Source COP list
	 * @param copTargets
	 *            - Target COP
	 * @param copFcGroup
	 *            - Flash Copy consistency group. NULL if no consistency group
	 *            is used.
	 */
	public static void createFCMaps(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, Vector<CIMObjectPath> copSources,
			Vector<CIMObjectPath> copTargets, CIMObjectPath copFcGroup) {
		log.printDebug("CIMService::createFCMaps() begin", "verbose");
		// Pairs are matched by index. Extra sources or targets are ignored, and each map gets copy
		// rate 50.
		for (int i = 0; i < copSources.size() && i < copTargets.size(); i++) {
			createFCMap(cimClient, copStgCfgSvc, copSources.get(i),
					copTargets.get(i), copFcGroup, 50);
		}
	}

	/**
	 * This method will create a new FlashCopy for given source volume.
	 * 
	 * @param copSource
	 *            - CIM Object path of source volume
	 * @param copTarget
	 *            - CIM Object path of target volume
	 * @param copFcGroup
	 *            - consistency group COP. Leave it null if not used.
	 * @param copyRate
	 *            - background copy rate, negative if not used
	 * @return - CIMOM return code
	 */
	public int createFCMap(CIMObjectPath copSource, CIMObjectPath copTarget,
			CIMObjectPath copFcGroup, int copyRate) {
		return createFCMap(cimClient, copStorageConfigService, copSource,
				copTarget, copFcGroup, copyRate);
	}

	/**
	 * This method will create a new FlashCopy for given source volume.
	 * 
	 * @param cimClient
	 *            - CIMClient
	 * @param copStgCfgSvc
	 *            - StorageConfigurationService
	 * @param copSource
	 *            - CIM Object path of source volume
	 * @param copTarget
	 *            - CIM Object path of target volume
	 * @param copFcGroup
	 *            - consistency group COP. Leave it null if not used.
	 * @param copyRate
	 *            - background copy rate, negative if not used
	 * @return - CIMOM return code
	 */
	public static int createFCMap(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath copSource,
			CIMObjectPath copTarget, CIMObjectPath copFcGroup, int copyRate) {
		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();

		CIMObjectPath[] copSrcs = { copSource };
		CIMObjectPath[] coptgts = { copTarget };

		String srcDevid = getStringValue(copSource, "DeviceID");
		String tgtDevid = getStringValue(copTarget, "DeviceID");

		CIMArgument ca_SourceElements = new CIMArgument("SourceElements",
				new CIMValue(copSrcs, new CIMDataType(
						30)));
		CIMArgument ca_TargetElements = new CIMArgument("TargetElements",
				new CIMValue(coptgts, new CIMDataType(
						30)));
		CIMArgument ca_CopyType = new CIMArgument("CopyType", new CIMValue(
				new UnsignedInt16(4),
				new CIMDataType(2)));
		// The default rate is 50, replaced only when copyRate is non-negative. Values above 65535
		// wrap in UnsignedInt16.
		CIMArgument ca_bcr = new CIMArgument("BackgroundCopyRate",
				new CIMValue(new UnsignedInt16(50), new CIMDataType(
						2)));

		if (copFcGroup != null) {
			CIMArgument ca_cnstGrp = new CIMArgument("Set", new CIMValue(
					copFcGroup, new CIMDataType(14)));
			inParam.add(ca_cnstGrp);
		}

		if (copyRate >= 0) {
			ca_bcr = new CIMArgument("BackgroundCopyRate", new CIMValue(
					new UnsignedInt16(copyRate), new CIMDataType(
							2)));
		}

		inParam.add(ca_SourceElements);
		inParam.add(ca_TargetElements);
		inParam.add(ca_CopyType);
		inParam.add(ca_bcr);

		log.printDebug("Invoke AttachReplicas on storage for [" + srcDevid + "]=>["
				+ tgtDevid + "]", "info");
		CIMValue returnValue = cimClient.invokeMethod(copStgCfgSvc,
				"AttachReplicas", inParam, outParam);
		int ret = Integer.parseInt(returnValue.toString());
		log.printDebug("Create FC returned: " + ret, "info");
		if (ret != 0) {
			log.printDebug("Create FC failed, CIMOM return code : " + ret
					+ " please refer to SVC documents for details", "warn");
		}
		return ret;
	}

	/**
	 * This method will prepare Flash Copy.
	 * 
	 * @param cop
	 *            - CIM Object Path of flash copy pair or consistency group.
	 * @return 0 if success. Otherwise error code.
	 */
	public int prepareFlashCopy(CIMObjectPath cop) {
		return prepareFlashCopy(cimClient, copStorageConfigService, cop);
	}

	/**
	 * This method will prepare Flash Copy.
	 * 
	 * @param cop
	 *            - CIM Object Path of flash copy pair or consistency group.
	 * @return 0 if success. Otherwise error code.
	 */
	public static int prepareFlashCopy(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath cop) {
		String clsName = cop.getObjectName();
		String objName = "Synchronization";
		String method = "ModifySynchronization";
		String prompt = "Flash Copy";
		if (clsName.contains("StorageSynchronizedSet")) { // FC CG
															// (Consistency
															// Group)
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
			prompt = "FC Consistency Group";
		}

		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		CIMArgument ca_Operation = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(6),
				new CIMDataType(2)));

		CIMArgument ca_grp = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_grp);
		inParam.add(ca_Operation);

		CIMValue grpRetValue = cimClient.invokeMethod(copStgCfgSvc, method,
				inParam, outParam);
		int retVal = Integer.parseInt(grpRetValue.toString());
		waitFCStableState(cimClient, cop);

		if (retVal == 0) {
			log.printDebug("Prepare " + prompt + " successful: " + retVal,
					"verbose");
		} else {
			log.printDebug("Prepare " + prompt + " failed: " + retVal, "warn");
		}
		return retVal;
	}

	public void waitRCToCopy(CIMObjectPath cop) {
		int retry = 0;
		// Waits up to 100 polls 300 ms apart, about 30 s, for NativeState 8, 2 or 5. Timing out is
		// silent.
		while (retry++ < 100) {
			CIMInstance cin = cimClient.getInstance(cop);
			int syncState = getIntValue(cin, "NativeState");
			if (syncState == Constant.RC_STATE_CONSISTENT_COPYING || syncState == Constant.RC_STATE_CONSISTENT_SYNCHRONIZED  
					|| syncState == Constant.RC_STATE_INCONSISTENT_COPYING) {
				break;
			}
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Wait until fcmap copying started
	 * 
	 * @param cop
	 */
	public void waitFCToCopy(CIMObjectPath cop) {
		int syncState = 2;
		int retry = 0;
		while (retry++ < 100) {
			CIMInstance cin = cimClient.getInstance(cop);
			syncState = getIntValue(cin, "SyncState");
			if (syncState == -1) { // fall back to Status when SyncState is missing
				syncState = getIntValue(cin, "Status");
			}

			// States 3 and 4 keep polling. 5, 6 and 11 count as done. Anything else logs and
			// stops. Up to 100 polls 300 ms apart.
			if (syncState == 3
					|| syncState == 4
					|| syncState == 5
					|| syncState == 6
					|| syncState == 11) {
				if (syncState == 5
						|| syncState == 6
						|| syncState == 11) {
					log.printDebug("fcmap [" + cop + "] is in state: ["
							+ syncState + "]", "Info");
					break;
				} // End if Copying, break;
				else {
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
				}
			} else {
				log.printDebug(
						"Unexpect SyncState while waiting for fcmap to be prepared:"
								+ syncState, "warn");
				break;
			}
		}
	}

	/**
	 * Wait until fcmap state is no longer currentState
	 * 
	 * @param cop
	 */
	public static int waitFCStableState(CIMClient cimClient, CIMObjectPath cop,
			int currentState, int endState) {
		// Polls until the state leaves currentState. No sleep precedes the first read, and there
		// is no limit, so a state stuck at currentState loops for ever.
		int syncState = currentState;
		boolean firsttime = true;
		do {
			CIMInstance cin = cimClient.getInstance(cop);
			syncState = getIntValue(cin, "SyncState");
			if (syncState == -1) { // fall back to Status when SyncState is missing
				syncState = getIntValue(cin, "Status");
			}

			if ((syncState != currentState) && (syncState != endState))
				log.printDebug(
						"Unexpect SyncState while waiting for fcmap to be prepared:"
								+ syncState, "warn");

			if (!firsttime) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {}
			}
			firsttime = false;
		} while (syncState == currentState);

		return syncState;
	}

	/**
	 * Wait until fcmap leaves state 3, expecting state 4.
	 * 
	 * @param cop
	 */
	public static int waitFCStableState(CIMClient cimClient, CIMObjectPath cop) {
		int state = waitFCStableState(cimClient, cop,
				3, 4);
		return state;
	}

	public int stopFlashCopy(CIMObjectPath cop) {
		return stopFlashCopy(cimClient, copStorageConfigService, cop);
	}

	/**
	 * This method will stop flash copy.
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStgCfgSvc
	 *            - StorageConfiguration service
	 * @param cop
	 *            - Path of Flash Copy Relationship or Flash Copy Consistent
	 *            Group
	 */

	public static int stopFlashCopy(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath cop) {
		log.printDebug("Stop Flash copies start ...", "verbose");
		String clsName = cop.getObjectName();
		String objName = "Synchronization";
		String method = "ModifySynchronization";
		String prompt = "Flash Copy";
		CIMInstance fccin = cimClient.getInstance(cop);
		String fcid = getStringValue(fccin, "ElementName") + "-"
				+ getStringValue(fccin, "Name");

		if (clsName.contains("StorageSynchronizedSet")) { // FC CG
															// (Consistency
															// Group)
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
			prompt = "FC Consistency Group";
			fcid = getStringValue(cop, "InstanceID");
		}

		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		int syncState = waitFCStableState(cimClient, cop);

		int opCode = -1;
		// State 5 uses operation 8 and state 4 uses 7. In any other state no stop is sent and 0 is
		// returned.
		if (syncState == 5) {
			opCode = 8;
		} else if (syncState == 4) {
			opCode = 7;
		}

		int retVal = 0;
		if (opCode > 0) {
			// set call argument
			CIMArgument ca_Operation = new CIMArgument("Operation",
					new CIMValue(new UnsignedInt16(opCode), new CIMDataType(
							2)));
			CIMArgument ca_bool = new CIMArgument("Force", new CIMValue(
					new Boolean(true), new CIMDataType(9)));
			CIMArgument ca_grp = new CIMArgument(objName, new CIMValue(cop,
					new CIMDataType(14)));
			inParam.add(ca_grp);
			inParam.add(ca_Operation);
			inParam.add(ca_bool);

			// excute call on cimom
			CIMValue grpRetValue = cimClient.invokeMethod(copStgCfgSvc,
					method, inParam, outParam);
			retVal = Integer.parseInt(grpRetValue.toString());
			if (retVal == 0) {
				log.printDebug("Stop " + prompt + " [" + fcid
						+ "] successful: " + retVal, "verbose");
			} else {
				log.printDebug("Stop " + prompt + " [" + fcid + "] failed: "
						+ retVal, "warn");
			}
		}

		// Up to 90 polls of 2 s, about 3 minutes, waiting for a settled state. Timing out is not
		// reported.
		for (int i = 90; i > 0; i--) { // poll up to 90 times, 2 seconds apart
			CIMInstance ins = cimClient.getInstance(cop);
			syncState = getIntValue(ins, "SyncState");
			if (syncState == -1) { // fall back to Status when SyncState is missing
				syncState = getIntValue(ins, "Status");
			}

			if (syncState == 2
					|| syncState == 9
					|| syncState == 11
					|| syncState == 6
					|| syncState == 32769) {
				break;
			} else {
				try {
					log.printDebug(fcid + " syncState: " + syncState
							+ " wait: " + i, "trivia");
					Thread.sleep(2000);
				} catch (Exception e) {
				}

			}
		}

		return retVal;
	}

	public int deleteFlashCopy(CIMObjectPath cop) {
		return deleteFlashCopy(cimClient, copStorageConfigService, cop);
	}

	/**
	 * This method will delete flash copy.
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStgCfgSvc
	 *            - StorageConfiguration service
	 * @param cop
	 *            - Path of Flash Copy Relationship or Flash Copy Consistent
	 *            Group
	 */
	public static int deleteFlashCopy(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath cop) {
		log.printDebug("Delete flash copies start ...", "verbose");
		String clsName = cop.getObjectName();
		String objName = "Synchronization";
		String method = "ModifySynchronization";
		String prompt = "Flash Copy";
		CIMInstance fccin = cimClient.getInstance(cop);
		String fcid = getStringValue(fccin, "ElementName") + "-"
				+ getStringValue(fccin, "Name");

		// A pair is deleted through ModifySynchronization operation 2. A group uses
		// DeleteSynchronizedSet with no operation argument, hence opCode -1.
		int opCode = 2;
		if (clsName.contains("StorageSynchronizedSet")) { // FC CG
															// (Consistency
															// Group)
			objName = "Set";
			method = "DeleteSynchronizedSet";
			prompt = "FC Consistency Group";
			fcid = getStringValue(cop, "InstanceID");
			opCode = -1;
		}

		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		waitFCStableState(cimClient, cop);

		int retVal = 0;
		if (opCode > 0) {
			// set call argument
			CIMArgument ca_Operation = new CIMArgument("Operation",
					new CIMValue(new UnsignedInt16(opCode), new CIMDataType(
							2)));
			inParam.add(ca_Operation);
		}
		CIMArgument ca_bool = new CIMArgument("Force", new CIMValue(new Boolean(
				true), new CIMDataType(9)));
		CIMArgument ca_grp = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_grp);
		inParam.add(ca_bool);

		// excute call on cimom
		CIMValue grpRetValue = cimClient.invokeMethod(copStgCfgSvc, method,
				inParam, outParam);
		retVal = Integer.parseInt(grpRetValue.toString());
		if (retVal == 0) {
			log.printDebug("Delete " + prompt + " [" + fcid + "] successful: "
					+ retVal, "verbose");
		} else {
			log.printDebug("Delete " + prompt + " [" + fcid + "] failed: "
					+ retVal, "warn");
		}

		return retVal;
	}

	public int startFlashCopy(CIMObjectPath cop) {
		return startFlashCopy(cimClient, copStorageConfigService, cop);
	}

	/**
	 * This method will start flash copy.
	 * 
	 * @param cimClient
	 *            - CIM client
	 * @param copStgCfgSvc
	 *            - StorageConfiguration service
	 * @param cop
	 *            - Path of Flash Copy Relationship or Flash Copy Consistent
	 *            Group
	 */
	public static int startFlashCopy(CIMClient cimClient,
			CIMObjectPath copStgCfgSvc, CIMObjectPath cop) {

		String clsName = cop.getObjectName();
		String objName = "Synchronization";
		String method = "ModifySynchronization";
		String prompt = "Flash Copy";
		CIMInstance fccin = cimClient.getInstance(cop);
		String fcid = getStringValue(fccin, "ElementName") + "-"
				+ getStringValue(fccin, "Name");

		if (clsName.contains("StorageSynchronizedSet")) { // FC CG
															// (Consistency
															// Group)
			objName = "SynchronizedSet";
			method = "ModifySynchronizedSet";
			prompt = "FC Consistency Group";
			fcid = getStringValue(cop, "InstanceID");
		}

		Vector<CIMArgument> inParam = new Vector<CIMArgument>();
		Vector<CIMArgument> outParam = new Vector<CIMArgument>();
		CIMArgument ca_Operation = new CIMArgument("Operation", new CIMValue(
				new UnsignedInt16(4),
				new CIMDataType(2)));
		CIMArgument ca_grp = new CIMArgument(objName, new CIMValue(cop,
				new CIMDataType(14)));
		inParam.add(ca_grp);
		inParam.add(ca_Operation);

		CIMValue grpRetValue = cimClient.invokeMethod(copStgCfgSvc, method,
				inParam, outParam);
		int retVal = Integer.parseInt(grpRetValue.toString());
		if (retVal == 0) {
			log.printDebug("Start " + prompt + "[" + fcid + "] returned: "
					+ retVal, "verbose");
		}

		// 4096 means an asynchronous job. Its path is the first out parameter.
		if (retVal == 4096) {
			log.printDebug(prompt + " started... waiting for job status...  ", "verbose");
			CIMObjectPath jCOP = (CIMObjectPath) outParam.get(0).getValue()
					.getValue();
			String syncState = "99";
			int msgCount = 0;
			// poll the job every 2 seconds, up to 90 times, until it reports state 5 or 6, or is gone
			while (msgCount < 90) {
				if (msgCount == 0) {
					log.printDebug("Job starting ...", "Info");
				}

				msgCount++;
				try {
					CIMInstance jCIN = cimClient.getInstance(jCOP);
					if (jCIN == null) {
						syncState = "6";
					} else {
						syncState = jCIN.getProperty("SyncState").getValue().getValue().toString();
					}
				} catch (CIMException ce) {
					if (ce.getMessage().compareToIgnoreCase("CIM_ERR_NOT_FOUND") == 0) {
						log.printDebug("Job not present, assuming it started successfully.", "Info");
						syncState = "6";
					}
				}

				if (syncState.compareToIgnoreCase("5") == 0
						|| syncState.compareToIgnoreCase("6") == 0) {
					log.printDebug("Job started successfully...", "Info");
					retVal = 0;
					break;
				}
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}

		// An unsettled job leaves 4096 as retVal. The loop above sets 0 once the job settles.
		if (retVal != 0 && retVal != 4096) {
			log.printDebug("Start " + prompt + "[" + fcid + "] returned: "
					+ retVal, "Info");
		}

		return retVal;
	}
	
	/**
	 * Lookup hosts of all volumes
	 * 
	 * @param recache
	 * @return
	 */
	public Map<String, Set<String>> queryLunHostMap(boolean recache) {
		return SVCService.queryLunHostMap(cimClient, recache);
	}

	public List<FlashCopy> createFC(Vector<String> inVec, String mdiskGroupId, int volType, boolean isPreconfig) {
		Vector<String> outVec = new Vector<String>();
		this.createFC(cimClient, copStorageConfigService, inVec,
				outVec, mdiskGroupId, volType, isPreconfig);

		if (outVec.isEmpty()) {
			log.printDebug(
					"Error occurred or no flash copy found or created!", "Warn");
			return new ArrayList<FlashCopy>();
		}

		Vector<String> targetLuns = new Vector<String>();
		for(int i=0;i<outVec.size();i++)
		{
			String tmpStr = outVec.get(i);
			// Takes the text between the two "tgtVdisk" markers. For example
			// "srcVdisk5srcVdisktgtVdisk9tgtVdisk" gives "9".
			String tgtStr = tmpStr.substring(tmpStr.indexOf("tgtVdisk") + 8,tmpStr.lastIndexOf("tgtVdisk"));
			targetLuns.add(tgtStr);
		}

		Map<String, Lun> mapLuns = queryVolumes(0);

		List<FlashCopy> flashcopies = queryFlashCopies(mapLuns);
		for (int i = 0; i < flashcopies.size(); i++) {
			FlashCopy fc = (FlashCopy) flashcopies.get(i);
			if (!targetLuns.contains(fc.getTargetLun().getDevid())) {
				// i-- keeps the index right after removing from the list being walked.
				flashcopies.remove(i);
				i--;
			}
		}
		return flashcopies;
	}

	/**
	 * Create flash copies. If Flash copy already exists for input, it will be
	 * restarted directly.
	 * 
	 * @param cli
	 *            - CIM client
	 * @param copService
	 *            - Storage configuration service
	 * @param inVec
	 *            - Flash copy input Source and target logical units.
	 * @param outVec
	 *            - List to store the output flash copies
	 * @param mdiskGroupId
	 *            - MDisk group ID (nullable if flashcopy already exists)
	 * @param volType
	 *            - Volume type, used only when new flash copies are created.
	 * @param isPreconfig
	 *            - True will stop existing flash copies before restarting them.
	 * @return Error code new create and start flash copy operation
	 */

	public int createFC(CIMClient cli, CIMObjectPath copService, Vector<String> inVec, Vector<String> outVec, 
			String mdiskGroupId, int volType, boolean isPreconfig) {
		// Each inVec entry is "volid" or "volid;rcGroupId". Output entries use the
		// srcVdisk…srcVdisk tgtVdisk…tgtVdisk format.
		String srcStr, tgtStr;

		// Linked, so existing maps are refreshed in discovery order. The key is the FC group path,
		// or the map path when it has no group.
		Map<CIMObjectPath, Vector<String>> fcGroups = new LinkedHashMap<CIMObjectPath, Vector<String>>();

		// Find all existing FC first
		Vector<String> fcVols = new Vector<String>();
		int ret = 0;
		Map<CIMObjectPath, String> mapCopFcMsg = new HashMap<CIMObjectPath, String>();
		log.printDebug("failover::IBMTSSVC_LocalStorageSynchronized", "verbose");
		CIMObjectPath fcCOP = new CIMObjectPath(
				"IBMTSSVC_LocalStorageSynchronized");
		Enumeration fcEN = cli.enumerateInstances(fcCOP, false);
		Set<String> foundFCs = new HashSet<String>();
		Map<String, CIMObjectPath> mapRCGrpFCGrp = new HashMap<String, CIMObjectPath>();
		while (fcEN.hasMoreElements()) {
			CIMInstance fcCIN = (CIMInstance) fcEN.nextElement();
			srcStr = getStringValue(fcCIN, "SystemElementID");
			tgtStr = getStringValue(fcCIN, "SyncedElementID");
			
			boolean rcControlled = getBooleanValue(fcCIN, "RCControlled");
			if(rcControlled){
				continue;
			}

			for (int i = 0; i < inVec.size(); i++) {
				String tmpStr = (String) inVec.get(i);

				String[] ids = tmpStr.split(";");
				String volid = ids[0];

				String grpid = null;
				if (ids.length > 1 && !ids[1].trim().equals("")) // if
																	// rcGroup
																	// id is
																	// specified.
					grpid = ids[1];
				/** If rcGroup and fcGroup match ot neither is set */
				if (volid.compareToIgnoreCase(srcStr) == 0
						&& !foundFCs.contains(srcStr)
						&& ((fcCIN.getProperty("SynchronizedSetID").getValue() != null 
								&& grpid != null) || (fcCIN.getProperty("SynchronizedSetID").getValue() == null && grpid == null))) {
					// foundFCs is never filled, so the guard above never excludes anything.
					CIMObjectPath copfc = getCOPValue(fcCIN, "SynchronizedSet");
					if (copfc == null)
						copfc = fcCIN.getObjectPath();
					else {
						mapRCGrpFCGrp.put(grpid, copfc);
					}
					Vector<String> srcVols = (Vector<String>) fcGroups
							.get(copfc);
					if (srcVols == null) {
						srcVols = new Vector<String>();
					}

					// put in this format for run cmd code

					String inStr = "srcVdisk" + srcStr
							+ "srcVdisk"
							+ "tgtVdisk" + tgtStr
							+ "tgtVdisk";
					srcVols.add(inStr);
					fcGroups.put(copfc, srcVols);
					fcVols.add(tmpStr);
					String fcGrpId = getStringValue(fcCIN, "SynchronizedSetID");
					String fcGrpName = getStringValue(fcCIN, "SynchronizedSetName");
					String srcLuName = getStringValue(fcCIN, "SystemElementName");
					String tgtLuName = getStringValue(fcCIN, "SyncedElementName");
					String fcId = getStringValue(fcCIN, "Name");
					String fcName = getStringValue(fcCIN, "ElementName");
					String msg = "flash copy [" + fcName + " " + fcId+ "] [" 
							+ srcLuName + " " + srcStr + "]=>[" 
							+ tgtLuName + " " + tgtStr + "]";
						

					if (fcGrpId != null) {
						msg += " in consistency group: ["
								+ fcGrpName + " " + fcGrpId + "]";
					}
					
					log.printDebug("Found existing " + msg, "Info");
					
					if (fcGrpId != null) {
						msg = "consistency group: ["+ fcGrpName + " " + fcGrpId + "]";
					}
					mapCopFcMsg.put(copfc, msg);
					break;

				}
			} // End for each inVec
		} // End for each FC mapping

		
		
		// Finish setting for all existing FCs.
		Vector<String> fcToCreate = new Vector<String>();
		for (int i = 0; i < inVec.size(); i++) {
			boolean found = false;
			String volstr = (String) inVec.get(i);
			for (int j = 0; j < fcVols.size(); j++) {
				if (volstr.equalsIgnoreCase((String) fcVols.get(j))) {
					found = true;
					break;
				}

			}
			if (!found) {
				fcToCreate.add(volstr);
			}
		}

		// New targets need a pool. -1 is returned before anything is created.
		if (!fcToCreate.isEmpty() && mdiskGroupId == null) {
			log.printDebug(
					"No Mdisk Group defined to create backup volumes and flash copies.",
					"warn");
			return -1;
		}

		Map<String, Lun> mapLuns = null;
		if (!fcToCreate.isEmpty()) {
			// Query volume cache
			mapLuns = queryVolumes(cli,	0);// <Luid,LUN>

			// Create flash copy pairs
			// If no consistency group, create copy mapping.
			Map<String, CIMObjectPath> mapFCGroup = new LinkedHashMap<String, CIMObjectPath>(); //Consistency group
			Map<CIMObjectPath, Vector<CIMObjectPath>[]> mapCopGrpVol = new HashMap<CIMObjectPath, Vector<CIMObjectPath>[]>();
			Vector<CIMObjectPath>[] volPairs = new Vector[] { new Vector<CIMObjectPath>(), new Vector<CIMObjectPath>() };
			Vector<String> targetDevices = new Vector<String>();
			for (int i = 0; i < fcToCreate.size(); i++) {
				String volstr = (String) fcToCreate.get(i);
				String[] ids = volstr.split(";");
				String volid = ids[0];
				CIMObjectPath copGroup = null;
				// One FC consistency group is created per RC group ID and reused for later volumes
				// with the same ID.
				if (ids.length > 1) { //in consistency group
					String grpid = ids[1];
					copGroup = (CIMObjectPath) mapFCGroup.get(grpid);
					if (copGroup == null) {
						copGroup = createFCConsistGroup(cli, copService);
						if (copGroup == null) {
							log.printDebug("Failed to create FC Consistency Group for RC group: [" + grpid + "] + volume[" + volid + "]", "warn");
							continue;
						}
						log.printDebug("Create FC Consistency Group for RC group: [" + grpid + "] + volume[" + volid + "]", "Info");
						mapFCGroup.put(grpid, copGroup);
					}
					//Vector matching consistency group
					Vector<CIMObjectPath>[] vcop = (Vector<CIMObjectPath>[]) mapCopGrpVol
							.get(copGroup);
					if (vcop == null) {
						vcop = new Vector[] { new Vector<CIMObjectPath>(),new Vector<CIMObjectPath>() };
						mapCopGrpVol.put(copGroup, vcop);
					}
				}

				// A volid missing from the volume cache gives null and throws on getCapacity.
				Lun lun = (Lun) mapLuns.get(volid);
				// The target copies the source's capacity and IO group and goes into the given
				// pool. The capacity is in 512-byte blocks, the size of createVolume in bytes.
				Lun newLun = this.createVolume(cli, copService, lun.getCapacity().multiply(BigInteger.valueOf(512)).toString(), volType, mdiskGroupId, lun.getIogroup());

				if (newLun == null) {
					log.printDebug("Failed to create FC target volume" 
							+ "  for volume[" + volid + "]", "warn");
				} else {
					log.printDebug("Create volume [" + newLun.getName() + " " + newLun.getDevid()+"] to backup volume[" 
							+ lun.getName() + " " + lun.getDevid() + "]", "warn");
					if (copGroup != null) {
						Vector<CIMObjectPath>[] vcop = (Vector<CIMObjectPath>[]) mapCopGrpVol.get(copGroup);
						vcop[0].add(lun.getCimObjectPath());
						vcop[1].add(newLun.getCimObjectPath());
					} else {
						volPairs[0].add(lun.getCimObjectPath());
						volPairs[1].add(newLun.getCimObjectPath());
					}
					targetDevices.add(newLun.getDevid());
				}

			}

			// Create volume mapping.
			this.createFCMaps(cli, copService, volPairs[0], volPairs[1], null);

			/**
			 * Only started consistency groups are valid consistrency list.
			 */
			Set<String> validGrps = new HashSet<String>();

			Iterator<Map.Entry<CIMObjectPath, Vector<CIMObjectPath>[]>> imecopvcop = mapCopGrpVol.entrySet().iterator();
			while (imecopvcop.hasNext()) {
				Map.Entry<CIMObjectPath, Vector<CIMObjectPath>[]> mecopvcop = imecopvcop
						.next();

				Vector<CIMObjectPath>[] vcop = (Vector<CIMObjectPath>[]) mecopvcop
						.getValue();

				// Crate FC relationships for FC group above if not exists.
				this.createFCMaps(cli, copService, vcop[0], vcop[1],
						mecopvcop.getKey());

				/**
				 * Start new Flash copies
				 */

				this.prepareFlashCopy(cli, copService, mecopvcop.getKey());
				ret = this.startFlashCopy(cli, copService, mecopvcop.getKey());

				String instId = getStringValue(mecopvcop.getKey(), "InstanceID");
				
				// Codes 5 and 6 are accepted alongside 0. Any other code stops the whole run and
				// returns it, leaving later groups untouched.
				if (ret != 0 && ret != 5 && ret != 6){
					log.printDebug("Start FC Consistency Group [" + instId + "] failed, error code: " + ret, "warn");
					return ret;
				}

				/** Start consistency group and mark this consistency group as valid */
				String id = instId.substring(instId.indexOf(":") + 1);
				validGrps.add(id);

				log.printDebug("Start FC Consistency Group ["+ instId + "] successfully", "Info");
			}

			// Targets that failed to create are absent, so their sources produce no output entry.
			Vector<FlashCopy> flashcopies = getFlashCopies(cli, targetDevices, null, false);
			for (int i = 0; i < flashcopies.size(); i++) {
				FlashCopy fc = (FlashCopy) flashcopies.get(i);
				if (!fc.isInConsistencyGroup()) {
					this.prepareFlashCopy(cli, copService, fc.getCimObjectPath());
					ret = this.startFlashCopy(cli, copService, fc.getCimObjectPath());
					if (ret != 0 && ret != 5 && ret != 6) {
						log.printDebug("Create and start Flash Copy ["
								+ fc.getName() + "-" + fc.getId() + "] ["
								+ fc.getSourceLun().getName() + " "
								+ fc.getSourceLun().getDevid() + "]=>["
								+ fc.getTargetLun().getName() + " "
								+ fc.getTargetLun().getDevid()
								+ "] failed, error code: " + ret, "warn");
						return ret;
					}

					String inStr = "srcVdisk"
								+ fc.getSourceLun().getDevid()
								+ "srcVdisk"
								+ "tgtVdisk"
								+ fc.getTargetLun().getDevid()
								+ "tgtVdisk";
						outVec.add(inStr);
					
					log.printDebug("Create and start Flash Copy [" + fc.getName() + "-" + fc.getId() + "] ["
							+ fc.getSourceLun().getName() + " "
							+ fc.getSourceLun().getDevid() + "]=>["
							+ fc.getTargetLun().getName() + " "
							+ fc.getTargetLun().getDevid()
							+ "] successfully", "Info");
				} else {
					// Grouped maps are reported only when their group started. The group start
					// covers the members.
					if (validGrps.contains(fc.getConsistencyGroupId())) { //Already been force started from consistency group.
						String inStr = "srcVdisk"
								+ fc.getSourceLun().getDevid()
								+ "srcVdisk"
								+ "tgtVdisk"
								+ fc.getTargetLun().getDevid()
								+ "tgtVdisk";
						outVec.add(inStr);
						
						log.printDebug("Create and start Flash Copy [" + fc.getName()
								+ " " + fc.getId() + "] ["
								+ fc.getSourceLun().getName() + " "
								+ fc.getSourceLun().getDevid() + "]=>["
								+ fc.getTargetLun().getName() + " "
								+ fc.getTargetLun().getDevid()
								+ "] in consistency group ["
								+ fc.getConsistencyGroupName() 
								+ " "
								+ fc.getConsistencyGroupId()
								+ "] successfully", "Info");			
					}
				}

			}
		}

		Iterator<Map.Entry<CIMObjectPath, Vector<String>>> icop = fcGroups.entrySet().iterator();
		while (icop.hasNext()) {

				/**
				 * Start existing Flash copies.
				 */
				Map.Entry<CIMObjectPath, Vector<String>> mecvs = icop.next();
				CIMObjectPath copGroup = mecvs.getKey();
				
				// With isPreconfig set, existing maps are stopped first so the prepare and start
				// below refresh them.
				if (isPreconfig) {
					this.stopFlashCopy(cli, copService, copGroup);
				}
				
				// The prepare result is overwritten, and only the start result is checked.
				ret = this.prepareFlashCopy(cli, copService, copGroup);
				ret = this.startFlashCopy(cli, copService, copGroup);
								
				if (ret != 0 && ret != 5 &&  ret != 6) {
					log.printDebug("Refresh " + mapCopFcMsg.get(copGroup)	+ " failed: " + ret, "warn");
					return ret;
				}
				outVec.addAll(mecvs.getValue());
				log.printDebug("Refresh " + mapCopFcMsg.get(copGroup) + " successfully", "Info");
							
		}
		return 0;
	}

	public boolean isCompressedVolumeSuppported(){
		Enumeration<CIMInstance> enFeatures = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_Features"), false, false, false, false,
				new String[] { "CompressedVDisk" });
		// Only the first Features instance is read. With none, the flag keeps its current value.
		if(enFeatures.hasMoreElements()){
			CIMInstance ci = (CIMInstance)enFeatures.nextElement();
			this.checkCompressSupport = getBooleanValue(ci, "CompressedVDisk");
			return checkCompressSupport;
		}
		return false;
	}
	
	public void getSVCModelVersion(){
		
		Enumeration<CIMInstance> enChassis = cimClient.enumerateInstances(
				new CIMObjectPath("IBMTSSVC_Chassis"), false, false, false, false,
				new String[] { "Model", "Version" });
		
		if(enChassis.hasMoreElements()){
			CIMInstance cich = (CIMInstance)enChassis.nextElement();
			this.svcModel = getStringValue(cich, "Model");
			this.svcVersion = getStringValue(cich, "Version");
			
			log.printDebug("SVC Model: "+svcModel+" version: "+svcVersion,"info");
		}
	}
	
	public void getLunSHIDMap(boolean refresh){
		getLunSHIDMap(cimClient, refresh);
	}

	public Map getMDGExtSizeMap(){
		CIMObjectPath copCSP = new CIMObjectPath("IBMTSSVC_ConcreteStoragePool");
		String[] properties = { "ExtentSize", "PoolID"};
		Map<CIMObjectPath, Long> mdgesmap = new HashMap<CIMObjectPath, Long>();
		try {
			Enumeration<CIMInstance> enCSP = cimClient.enumerateInstances(copCSP, false, false, false, false, properties );
			while(enCSP.hasMoreElements()){
				CIMInstance cCSP = (CIMInstance)enCSP.nextElement();
				CIMObjectPath copMDG = (CIMObjectPath) cCSP.getObjectPath();
				// getLongValue unwraps the CIMValue. A pool without an ExtentSize value gets 0.
				long extentSize = getLongValue(cCSP, "ExtentSize", 0L);
				mdgesmap.put(copMDG, extentSize);
			}
			return mdgesmap;
		} catch (CIMException cime){
		
		}
		return mdgesmap;
	}

	public Map<Integer, BigInteger> getMdiskGroupFreeSpaceMap(){
		//Cache mdiskgroup RemainingManagedSpace
		if(mapMdiskGroupFreeSpace != null){
			return mapMdiskGroupFreeSpace;
		}
		log.printDebug("Enter cacheMdiskGroupFreeSpaceMap()","info");

		mapMdiskGroupFreeSpace = new HashMap<Integer, BigInteger>();
		try{
			CIMObjectPath copCSP = new CIMObjectPath("IBMTSSVC_ConcreteStoragePool");
			String[] properties = { "RemainingManagedSpace", "PoolID", "InstanceID" };
			Enumeration<CIMInstance> enCSP = cimClient.enumerateInstances(copCSP, false, false, false, false, properties);
			log.printDebug("Local storage pool free space list:","info");
			
			while(enCSP.hasMoreElements()){
				CIMInstance cin = (CIMInstance)enCSP.nextElement();
				int poolId = getIntValue(cin, "PoolID");
				
				// Values wider than the default come through the UnsignedInt64 branch.
				BigInteger freeCapacity = getBigIntValue(cin, "RemainingManagedSpace", 0);
				
				mapMdiskGroupFreeSpace.put(poolId, freeCapacity);
				log.printDebug(poolId + "     "+freeCapacity,"info");
			}
		} catch (CIMException cime) {
			log.printDebug("CIM_ERR_FAILED: The CIMOM may not be functioning correctly.", "error");
			cime.printStackTrace();
		} catch(Exception e) {
		}
		return mapMdiskGroupFreeSpace;
	}
	
	
	/**
	 * This method determine if the required CIM class exists or not.
	 * 
	 * @param cimClient
	 * @param clsName
	 */
	public static boolean isClassExists(CIMClient cimClient, String clsName){
		String name = null;
		String ln = clsName.toLowerCase();
		// enumerateInstanceNames can also return subclasses. Matching on the class name's suffix,
		// ignoring case, counts any one of them as a hit.
		Enumeration<CIMInstance> ensvc = cimClient.enumerateInstanceNames(new CIMObjectPath(clsName));
		while (ensvc.hasMoreElements()) {
			name = ensvc.nextElement().getClassName();
			log.printDebug("Name:[" + name + "]", "Info", "isClassExists");
			if(name.toLowerCase().endsWith(ln)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method will read String property of CIMInstance with null as
	 * defaultValue
	 * 
	 * @param cin
	 * @param property
	 * @return String property value. null will be returned if given property
	 *         not found.
	 */
	public static String getStringValue(CIMInstance cin, String property) {
		return getStringValue(cin, property, null);
	}


	/**
	 * This method will read String key of CIMObjectPath with null as
	 * defaultValue
	 * 
	 * @param cop
	 * @param property
	 * @return String property value. null will be returned if given property
	 *         not found.
	 */
	public static String getStringValue(CIMObjectPath cop, String property) {
		return getStringValue(cop, property, null);
	}

	/**
	 * This method will read String property of CIMInstance
	 * 
	 * @param cin
	 * @param property
	 * @param defaultValue
	 * @return String property value. defaultValue will be returned if given
	 *         property not found.
	 */
	public static String getStringValue(CIMInstance cin, String property,
			String defaultValue) {
		return getStringValue(cin.getProperty(property), defaultValue);
	}

	/**
	 * This method will read String property of CIMObjectPath
	 * 
	 * @param cop
	 * @param property
	 * @param defaultValue
	 * @return String property value. defaultValue will be returned if given
	 *         property not found.
	 */
	public static String getStringValue(CIMObjectPath cop, String property,
			String defaultValue) {
		return getStringValue(cop.getKey(property), defaultValue);
	}

	/**
	 * This method will read String property of CIMProperty
	 * 
	 * @param cp
	 * @param defaultValue
	 * @return String property value. defaultValue will be returned if given
	 *         property not found.
	 */
	public static String getStringValue(CIMProperty cp, String defaultValue) {
		// Null property, null value or null object each give defaultValue. Otherwise the result is
		// toString of the raw value.
		String value = defaultValue;
		if (cp != null) {
			CIMValue cv = (CIMValue) cp.getValue();
			if (cv != null) {
				Object o = cv.getValue();
				if (o != null)
					value = o.toString();
			}
		}
		return value;
	}

	/**
	 * This method will read Integer property of CIMInstance with -1 as default
	 * value
	 * 
	 * @param cin
	 * @param property
	 * @return Integer property value. defaultValue will be returned if given
	 *         property not found.
	 */
	public static int getIntValue(CIMInstance cin, String property) {
		return getIntValue(cin, property, -1);
	}

	/**
	 * This method will read Integer property of CIMInstance
	 * 
	 * @param cin
	 * @param property
	 * @param defaultValue
	 * @return Integer property value. defaultValue will be returned if given
	 *         property not found.
	 */
	public static int getIntValue(CIMInstance cin, String property,
			int defaultValue) {
		int val = defaultValue;

		try {
			CIMProperty cpise = cin.getProperty(property);
			if (cpise == null)
				return val;
			CIMValue cimVal = cpise.getValue();
			if (cimVal != null) {
				Object obj = cimVal.getValue();
				if (obj != null) {
					// UInt16 falls through to parseInt of the same text. UInt32 returns at once.
					// Other types are parsed from their text, and parse failures keep the default.
					if (obj instanceof UnsignedInt16)
						val = ((UnsignedInt16) obj).intValue();
					if (obj instanceof UnsignedInt32) {
						val = ((UnsignedInt32) obj).intValue();
						return val;
					}
					val = Integer.parseInt(obj.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return val;
	}

	/**
	 * This method will read Integer property of CIMProperty with 0 as default
	 * value
	 * 
	 * @param cp
	 * @return Integer property value. 0 will be returned if given property not
	 *         found.
	 */
	public static int getIntValue(CIMProperty cp) {
		return getIntValue(cp, 0);
	}

	/**
	 * This method will read Integer property
	 * 
	 * @param cp
	 * @param defaultValue
	 * @return Integer property value. defaultValue will be returned if
	 *         given property not found.
	 */
	public static int getIntValue(CIMProperty cp, int defaultValue) {
		int value = defaultValue;
		try {
			if (cp != null) {
				CIMValue cv = (CIMValue) cp.getValue();
				if (cv != null) {
					// Reads cp.getValue() again, which is the CIMValue and not its content, so the
					// Unsigned checks never match and the default is returned.
					Object obj = cp.getValue();
					if (obj != null) {
						if (obj instanceof UnsignedInt16)
							value = ((UnsignedInt16) obj).intValue();
						else if (obj instanceof UnsignedInt32)
							value = ((UnsignedInt32) obj).intValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * This method will read BigInteger property
	 * 
	 * @param cin
	 * @param property
	 * @param defaultValue
	 * @return BigInteger property value. defaultValue will be returned if
	 *         given property not found.
	 */
	public static BigInteger getBigIntValue(CIMInstance cin, String property, int defaultValue) {
		CIMProperty cpise = cin.getProperty(property);
		// int default only. A negative value becomes a negative BigInteger.
		BigInteger bi = BigInteger.valueOf(defaultValue);
		if (cpise != null) {
			// A property with a null CIMValue throws NullPointerException here. There is no catch
			// in this method.
			Object obj = cpise.getValue().getValue();
			if (obj != null) {
				if (obj instanceof UnsignedInt16)
					bi = BigInteger.valueOf(((UnsignedInt16) obj).intValue());
				else if (obj instanceof UnsignedInt32)
					bi = BigInteger.valueOf(((UnsignedInt32) obj).intValue());
				else if(obj instanceof UnsignedInt64)
					bi = ((UnsignedInt64) obj).bigIntValue();
			}
		}
		return bi;
	}

	/**
	 * This method will read a boolean value from CIM instance
	 * 
	 * @param cin
	 * @param property
	 * @return boolean value of given property. false will be returned if given
	 *         property not found.
	 */
	public static boolean getBooleanValue(CIMInstance cin, String property) {
		return getBooleanValue(cin, property, false);
	}

	/**
	 * This method will read a boolean value from CIM instance
	 * 
	 * @param cin
	 * @param property
	 * @param defaultValue
	 * @return boolean value of given property. defaultValue will be returned if
	 *         given property not found.
	 */
	public static boolean getBooleanValue(CIMInstance cin, String property,
			boolean defaultValue) {
		return getBooleanValue(cin.getProperty(property), defaultValue);
	}

	/**
	 * This method will read a boolean value from CIM property. By default,
	 * false will be returned if given property not found.
	 * 
	 * @param cp
	 * @return boolean value of given property. defaultValue will be returned if
	 *         given property not found.
	 */
	public static boolean getBooleanValue(CIMProperty cp) {
		return getBooleanValue(cp, false);
	}

	/**
	 * This method will read a long value from CIM instance with -1 as default
	 * 
	 * @param cin
	 * @param property
	 * @return long value of given property. -1 will be returned if given
	 *         property not found.
	 */
	public static long getLongValue(CIMInstance cin, String property) {
		return getLongValue(cin, property, -1L);
	}

	/**
	 * This method will read a long value from CIM instance
	 * 
	 * @param cin
	 * @param property
	 * @return long value of given property. defaultValue will be returned if
	 *         given property not found.
	 */
	public static long getLongValue(CIMInstance cin, String property,
			long defaultValue) {
		CIMProperty cpise = cin.getProperty(property);
		long val = defaultValue;
		if (cpise != null) {
			CIMValue cv = cpise.getValue();
			Object obj = (cv != null) ? cv.getValue() : null;
			if (obj != null) {
				if (obj instanceof UnsignedInt16)
					val = ((UnsignedInt16) obj).intValue();
				if (obj instanceof UnsignedInt32)
					val = ((UnsignedInt32) obj).intValue();
				if (obj instanceof UnsignedInt64)
					val = ((UnsignedInt64) obj).bigIntValue().longValue();
			}
		}
		return val;
	}

	/**
	 * This method will read boolean from given property
	 * 
	 * @param cp
	 *            - CIMProperty
	 * @param defaultValue
	 * @return boolean value will be returned. defaultValue will be returned if
	 *         given property not found.
	 */
	public static boolean getBooleanValue(CIMProperty cp, boolean defaultValue) {
		boolean value = defaultValue;
		if (cp != null) {
			CIMValue cv = (CIMValue) cp.getValue();
			if (cv != null) {
				// obj is the CIMValue itself, so the result comes from parseBoolean of its text.
				// That is true only when the text reads "true", ignoring case.
				Object obj = cp.getValue();
				if (obj != null) {
					if (obj instanceof Boolean)
						value = ((Boolean) obj).booleanValue();
					else
						value = Boolean.parseBoolean(obj.toString());
				}
			}
		}
		return value;
	}

	/**
	 * This method will read long from given cv. 0 will be returned if given
	 * property not found.
	 * 
	 * @param cv
	 *            - Obj object to be converted
	 * @return long value returned. 0 will be returned if given property not
	 *         found.
	 */
	public static long getLongValue(Object cv) {
		return getLongValue(cv, 0L);
	}

	/**
	 * This method will read long from given obj.
	 * 
	 * @param obj
	 *            - Obj object to be converted
	 * @param defaultValue
	 * @return long value returned. defaultValue will be returned if given
	 *         property not found.
	 */
	public static long getLongValue(Object obj, long defaultValue) {
		long value = defaultValue;

		if (obj != null) {
			if (obj instanceof UnsignedInt16) {
				value = ((UnsignedInt16) obj).intValue();
			} else if (obj instanceof UnsignedInt32) {
				// intValue of a UInt32 above Integer.MAX_VALUE comes out negative. It is not
				// widened as unsigned.
				value = ((UnsignedInt32) obj).intValue();
			}
		}
		return value;
	}

	/**
	 * This method will read value and be converted to list of properties. Empty
	 * list will be returned if given property cannot be found or it is value is
	 * empty.
	 * 
	 * @param cin
	 *            - CIM instance from SVC
	 * @param prop
	 *            - property to read
	 * @return list
	 */

	public static List<?> getListValue(CIMInstance cin, String prop) {
		CIMProperty cp = cin.getProperty(prop);
		return getListValue(cp);
	}

	/**
	 * This method will read value and be converted to list of properties. Empty
	 * list will be returned if given property cannot be found or it is value is
	 * empty.
	 * 
	 * @param cp
	 *            - property to read
	 * @return list
	 */
	public static List<?> getListValue(CIMProperty cp) {
		List<Object> l = new ArrayList<Object>();

		if (cp == null)
			return l;

		CIMValue cimVal = (CIMValue) cp.getValue();
		if (cimVal == null)
			return l;

		if (cimVal.isArrayValue()) {
			// The array branch returns the library's list directly. Callers must not assume it is
			// a fresh ArrayList.
			return (List<?>) cimVal.getValue();
		} else if (!cimVal.isEmpty() && !cimVal.isNull()
				&& !cimVal.isNullValue()) {
			l.add(cimVal.getValue());
		}
		return l;
	}

	/**
	 * This method will read COP from given property.
	 * 
	 * @param cin
	 * @param property
	 * @return CIMObjectPath of property in given CIM instance. Null will be
	 *         returned if property not found.
	 */
	public static CIMObjectPath getCOPValue(CIMInstance cin, String property) {
		CIMProperty cpise = cin.getProperty(property);
		CIMObjectPath cop = null;
		if (cpise != null) {
			CIMValue cimVal = cpise.getValue();
			if (cimVal != null) {
				Object obj = cimVal.getValue();
				if (obj != null && obj instanceof CIMObjectPath)
					cop = (CIMObjectPath) obj;
			}
		}
		return cop;
	}

	/**
	 * This method will format UUID
	 * 
	 * @param uuid
	 * @return formatted UUID
	 */
	public static String formatUUID(String uuid) {
		// Input that already contains ':' is returned unchanged. Otherwise a ':' goes between each
		// pair, for example "a1b2c3" becomes "a1:b2:c3". An odd length throws on the last pair.
		if (uuid.indexOf(':') >= 0) {
			return uuid;
		}

		String fuuid = uuid.substring(0, 2);
		for (int i = 2; i < uuid.length(); i = i + 2) {
			fuuid += ":" + uuid.substring(i, i + 2);
		}
		return fuuid;
	}

	public static void main(String args[]) {
		try {
			SVCService cims = new SVCService("203.0.113.10", "5989", "superuser", "<password>");

			cims.isArraySupported();

			Vector<String> invec = new Vector<String>();
			invec.add("0;DV2-GM-CM");
			invec.add("1;DV2-GM-CM");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
