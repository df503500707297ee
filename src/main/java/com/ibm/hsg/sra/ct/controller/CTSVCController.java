/*
 * Runs a configuration check for a storage replication setup. It reads options from a config XML,
 * binds them and the array services into a JavaScript engine, and runs the .js scripts of fixed
 * folders under ctscripts/svc. run() drives the stages in order: SRA config scripts, connecting to
 * the local and peer arrays, common scripts, then checkRemoteCopies, which walks each consistency
 * group and each relationship on the source and target sides, rebinding "rccg" and "rc" before
 * each script folder. Every message goes both to log4j and to each registered ICTLogger listener.
 */
package com.ibm.hsg.sra.ct.controller;

import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.hsg.sra.ct.svc.FlashCopy;
import com.ibm.hsg.sra.ct.svc.Lun;
import com.ibm.hsg.sra.ct.svc.RCConsistentGroup;
import com.ibm.hsg.sra.ct.svc.RemoteCopy;
import com.ibm.hsg.sra.ct.svc.SVCCluster;
import com.ibm.hsg.sra.ct.svc.SVCSRAOption;
import com.ibm.hsg.sra.ct.svc.SVCSRAStatus;
import com.ibm.hsg.sra.ct.svc.SVCService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.sblim.wbem.cim.CIMTransportException;

/**
 * Holds the state of one check. run() fills the engine, options, LUN mapping and local array id in
 * order, and the private check methods read them, so none of those methods works before run() has
 * set them.
 */
public class CTSVCController implements ICTController {

	private static Logger logger = Logger.getLogger(CTSVCController.class);
	private CTOption ctOption;
	private SVCSRAOption sraOption;
	/**
	 * Stays null until run() creates it. runScriptsInFolder and checkRemoteCopies call it without
	 * a null check.
	 */
	private ScriptEngine engine = null;
	private IArrayService localArray;
	private IArrayService peerArray;
	/**
	 * Set in run() from the local cluster. checkFlashCopy skips any relationship whose target is
	 * on a cluster with a different id.
	 */
	private String localArrayId;
	private String localArrayName;
	private String userName;
	private String password;
	/**
	 * When true, only consistency groups and devices named by the last SRM operation are checked,
	 * and group contents are compared with SRM's input. The flag is also passed to the scripts.
	 */
	private boolean troubleshooting = false;
	/**
	 * Listeners get every message in the order they were added, after log4j has it.
	 */
	private List<ICTLogger> logEventListeners = new ArrayList<ICTLogger>();
	/**
	 * Keys are device ids of volumes mapped to hosts. checkFlashCopy only checks whether a key is
	 * present, and the map stays empty until run() queries the local array.
	 */
	private Map<String, Set<String>> lunMapping = new HashMap<String, Set<String>>();
	/**
	 * A relative path, so it resolves against the working directory. run() and checkRemoteCopies
	 * use the subfolders sra_config, common, source_consistgrp, source_relationship and
	 * target_relationship.
	 */
	public final static String SCRIPT_ROOT_PATH = "ctscripts/svc";
	/**
	 * Set to each script's name before that script is evaluated, so after a failure it names the
	 * script that failed.
	 */
	private String lastScript = null;
	private SVCSRAStatus sraStatus = null;
	/**
	 * Used by run() to build CTOption. A non-null configXml in the three-argument constructor
	 * replaces it.
	 */
	private String cfgFile = "ct.xml";

	/**
	 * Leaves every field at its default: the config stays ct.xml, and user name and password stay
	 * null until their setters are called.
	 */
	public CTSVCController(String configXml) {

	}

	public CTSVCController(String userName, String password, String configXml) {
		if (configXml != null)
			this.cfgFile = configXml;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Each failing stage reports an error and returns early. A peer connection failure only warns.
	 * The finally block calls completed() on every path, including those early returns, so
	 * listeners always get exactly one completed() per call.
	 */
	public void run() {
		ScriptEngineManager factory = new ScriptEngineManager();
		SVCService localSVCService = null;
		SVCService peerSVCService = null;
		try {

			// A missing or unreadable config ends up in the outer SRAException or
			// FileNotFoundException handlers.
			ctOption = new CTOption(cfgFile);

			// getEngineByName returns null when no JavaScript engine is installed. The put on the
			// next line would then throw, and the NullPointerException handler below reports it.
			engine = factory.getEngineByName("JavaScript");
			engine.put("ctOption", ctOption);
			engine.put("troubleshooting", troubleshooting);

			sraStatus = SVCSRAStatus.getInstance();
			sraOption = SRAOptionFactory
					.getSVCSRAOption(this);
			engine.put("sraOption", sraOption);
			engine.put("sraStatus", SVCSRAStatus.getInstance());
			// Binds the controller itself as "logger", so scripts that report through it reach the
			// listeners as well as log4j.
			engine.put("logger", this);
			// A missing sra_config folder counts as passed. doneScript() is sent before the result
			// is checked, so listeners see it on both outcomes.
			boolean passed = runScriptsInFolder(SCRIPT_ROOT_PATH + "/sra_config");
			doneScript();
			if (!passed) {
				log("Found SRA Configuration error, checking aborted.");
				return;
			}

			try {
				localSVCService = ArrayServiceFactory
						.getSVCService(ctOption.getLocalArrayIP(),
								this.getUserName(), this.getPassword());
				// Replaces the empty default map. checkFlashCopy later reads it through the field,
				// not through the script binding.
				lunMapping = localSVCService.queryLunHostMap(true);
				Map<Integer, BigInteger> localPoolFreeSpace = localSVCService
						.getMdiskGroupFreeSpaceMap();
				// check test MDisk group id
				if (!sraOption.isPreconfig()
						&& !localPoolFreeSpace.containsKey(sraOption
								.getTestMdiskGrp())) {
					error("The \"Test MDisk Group ID\" [" +  sraOption.getTestMdiskGrp()
							+ "] is not found on local storage ["
							+ localArrayName + "]. Please verify and set an existing MDisk Group.");
					return;
				}
				if (sraOption.isProtectTarget()
						&& !localPoolFreeSpace.containsKey(sraOption
								.getLocalProtectMdiskGrp())) {
					error("The \"Tgt. MDisk Group ID\" [" +  sraOption.getLocalProtectMdiskGrp()
							+ "] is not found on local storage ["
							+ localArrayName + "]. Please verify and set an existing MDisk Group.");
					return;
				}
				engine.put("lunMapping", lunMapping);
				engine.put("localPoolFreeSpace", localPoolFreeSpace);
				// With a pre-configured SRA the test group may be absent, and then Map.get binds
				// null here.
				engine.put("testPoolFreeSpace",
						localPoolFreeSpace.get(sraOption.getTestMdiskGrp()));
				// This binding exists only when target protection is on, so scripts must not
				// expect it otherwise.
				if (sraOption.isProtectTarget()) {
					engine.put("localProtectPoolFreeSpace", localPoolFreeSpace
							.get(sraOption.getLocalProtectMdiskGrp()));
				}
			} catch (CIMTransportException cte) {
				logger.fatal(cte);
				// A failure to connect and any other transport error (a refused login) each get a
				// user-facing message, then the run ends.
				if (cte.getID().equalsIgnoreCase("EXT_ERR_UNABLE_TO_CONNECT")) {
					this.error("Unable to connect to local array("
							+ ctOption.getLocalArrayIP()
							+ "), please check IP setting, network and storage status!");
				} else {
					this.error("Failed to initialize local array("
							+ ctOption.getLocalArrayIP()
							+ ") connection, pleae check IP/username/password setting, network and storage status!");
				}
				return;
			} catch (SRAException srae) {
				logger.warn(srae);
				this
						.error("Failed to initialize local array("
								+ ctOption.getLocalArrayIP()
								+ ") connection, pleae check IP/username/password setting, network and storage status!");
				return;
			} catch (Exception srae) {
				logger.warn(srae);
				this
						.error("Failed to initialize local array("
								+ ctOption.getLocalArrayIP()
								+ ") connection, pleae check IP/username/password setting, network and storage status!");
				return;
			}
			// Unlike the local array, a peer failure only warns: peerSVCService stays null and the
			// check goes on.
			try {
				peerSVCService = ArrayServiceFactory.getSVCService(
						ctOption.getPeerArrayIP(), this.getUserName(), this
								.getPassword());

			} catch (CIMTransportException cte) {
				logger.warn(cte);
				this
						.warn("Unable to connect to peer array("
								+ ctOption.getPeerArrayIP()
								+ "), pleae check IP/username/password setting, network and storage status!");
			} catch (SRAException srae) {
				logger.warn(srae);
				this
						.warn("Failed to initialize peer array("
								+ ctOption.getPeerArrayIP()
								+ ") connection, pleae check IP/username/password setting, network and storage status!");
			} catch (Exception srae) {
				logger.warn(srae);
				this
						.warn("Failed to initialize peer array("
								+ ctOption.getPeerArrayIP()
								+ ") connection, pleae check IP/username/password setting, network and storage status!");
			}

			// Check common status
			localArrayId = localSVCService.getSVCCluster().getId();
			// localSVCService is non-null here, since every failure in the previous block returns.
			localArrayName = localSVCService.getSVCCluster().getName();

			// Without a peer connection, the peer id configured in CTOption is used instead of one
			// read from the array.
			String peerArrayId = peerSVCService != null ? peerSVCService.getSVCCluster()
					.getId() : ctOption.getPeerArrayID();

			engine.put("localArrayId", localArrayId);
			engine.put("localArrayName", localArrayName);
			engine.put("peerArrayId", peerArrayId);

			engine.put("localArray", localSVCService);
			// May bind null when the peer connection failed, so scripts using peerArray must allow
			// for that.
			engine.put("peerArray", peerSVCService);
			SVCCluster localCluster = localSVCService
					.getSVCCluster();
			localSVCService.getClusterFeatures(localCluster);
			engine.put("localCluster", localCluster);
			log("Checking common status....");
			logger.debug("Checking common status....");

			// Unlike sra_config, a failed common script ends the check. doneScript() is sent on
			// both paths.
			if (!runScriptsInFolder(SCRIPT_ROOT_PATH + "/common")) {
				this.doneScript();
				return;
			}
			this.doneScript();
			// check remote copies

			if (this.ctOption.getNameFilter().isEmpty()
					&& this.ctOption.getMapDeviceGroup().isEmpty()
					&& this.ctOption.getMapDevInitiators().isEmpty()
					&& this.ctOption.getMapGroupDevices().isEmpty()) {
				this
						.error("Neither Name Filter is set in SRA nor failover/testfailover performed. No Remote Copy will be checked. Please set Name Filter option when add/modify array in SRM or select the troubleshooting option in check tool after failover/testfailover.");
				return;
			}
			// Second gate: without a name filter, relationships are only checked in
			// troubleshooting mode.
			if (this.ctOption.getNameFilter().isEmpty()
					&& !this.troubleshooting) {
				this
						.error("Neither Name Filter is set in SRA nor troubleshooting is checked. No Remote Copy will be checked. Please set Name Filter option when add/modify array in SRM or select the troubleshooting option in check tool.");
				return;
			}

			checkRemoteCopies(localSVCService, peerSVCService, ctOption);
		} catch (SRAException e) {
			logger.error(e);
			this.error(e.getLocalizedMessage()
					+ ". Please configura SRA and add to SRM before run Check Tool.");
			return;
		} catch (ScriptException e) {
			logger.error(e);
			this.error("Check stopped by an unexpected error: " + e);
		} catch (java.io.FileNotFoundException e) {
			logger.error(e);
			this.error("Check stopped by an unexpected error: " + e);
		} catch (NullPointerException npe) {
			logger.error(npe);
			this.error("Check stopped by an unexpected error: " + npe);
			return;
		} catch (Exception e) {
			logger.error(e);
			this.error("Check stopped by an unexpected error: " + e);
		} finally {
			this.completed();
		}
	}

	/**
	 * The listener list is a plain ArrayList. Adding or removing while a check is sending messages
	 * is not coordinated.
	 */
	public void addLogEventListener(ICTLogger ictel) {
		logEventListeners.add(ictel);
	}

	public void removeLogEventListener(ICTLogger ictel) {
		logEventListeners.remove(ictel);
	}

	/**
	 * Queries relationships filtered by the name prefixes into source-side and target-side group
	 * maps, and indexes Flash Copies by source device. It then checks named groups and standalone
	 * relationships on each side, running the matching script folders once per group or
	 * relationship. In both maps, the key "" holds the standalone relationships.
	 */
	private void checkRemoteCopies(SVCService localArrayService,
			SVCService peerArrayService, CTOption ctOption)
			throws java.io.FileNotFoundException, ScriptException {
		Map<String, Lun> mapDevidLun = localArrayService.queryVolumes(0);
		// LinkedHashMap keeps the groups in the order getFilteredRemoteCopies adds them, and they
		// are checked in that order.
		Map<String, RCConsistentGroup> mapTargetRC = new LinkedHashMap<String, RCConsistentGroup>();
		Map<String, RCConsistentGroup> mapSourceRC = new LinkedHashMap<String, RCConsistentGroup>();
		
		String localArrayId = localArrayService.getSVCCluster().getId();
		// Stays null when no name filter is set, which is how getFilteredRemoteCopies receives "no
		// filter".
		String[] opaquelist = null;
		if (!ctOption.getNameFilter().isEmpty()) {
			opaquelist = ctOption.getNameFilter().toArray(
					new String[ctOption.getNameFilter().size()]);
		}

		log("Query remote copy with prefix start...");
		int rcCount = localArrayService.getFilteredRemoteCopies(ctOption
				.getLocalArrayID(), ctOption.getPeerArrayID(), mapDevidLun,
				mapSourceRC, mapTargetRC, opaquelist, this);
		// Sent before any checking, so listeners know how many doneRelationship() calls to expect.
		this.setRelationshipCount(rcCount);
		log("Query remote copy with prefix complete.");

		if (mapTargetRC.isEmpty() && mapSourceRC.isEmpty()) {
			error("No Remote Copy found, please check Storage setting and Name Filter value: "
					+ ctOption.getNameFilter() + ".");
			return;
		}

		// group the flash copies by source device id

		Map<String, List<String>> mapGroupDevices = ctOption
				.getMapGroupDevices();
		// Note that the binding name "mapgroupDevices" has a lower-case g, which scripts must
		// match.
		engine.put("mapgroupDevices", mapGroupDevices);
		RCConsistentGroup rccg = null;
		log("Query flash copy start...");
		List<FlashCopy> flashCopies = localArrayService
				.queryFlashCopies(mapDevidLun);
		log("Query flash copy complete.");
		// Groups Flash Copies by source device id. For example, two copies from device "5" give
		// the entry "5" → [fc1, fc2].
		Map<String, List<FlashCopy>> mapDevFC = new HashMap<String, List<FlashCopy>>();
		for (FlashCopy fc : flashCopies) {
			List<FlashCopy> lfc = mapDevFC.get(fc.getSourceLun().getDevid());
			if (lfc == null) {
				lfc = new ArrayList<FlashCopy>();
				mapDevFC.put(fc.getSourceLun().getDevid(), lfc);
			}
			lfc.add(fc);
		}
		boolean passed = true;

		// check master side
		log("Check consistency groups with source volume on local site (started).");
		// True when any key other than "" exists. {"":x} skips this block, while {"cg1":y} or
		// {"":x,"cg1":y} enters it.
		if ((mapSourceRC.size() > 1)
				|| (mapSourceRC.containsKey("") == false && mapSourceRC.size() > 0)) {

			Iterator<Entry<String, RCConsistentGroup>> irccgs = mapSourceRC
					.entrySet().iterator();
			while (irccgs.hasNext()) {
				Entry<String, RCConsistentGroup> merccg = irccgs.next();
				// The standalone entry is handled separately after this loop.
				if (merccg.getKey().equals("")) {
					continue;
				}
				rccg = merccg.getValue();
				// In troubleshooting mode, groups not named by the last SRM operation are only
				// logged, not checked.
				if (troubleshooting
						&& !ctOption.getGroupIds().contains(merccg.getKey())) {
					log("Consitency group ["
							+ rccg.getId()
							+ "] is not in last "
							+ ctOption.getLastOperation()
							+ " operation, ignore.");

					continue;
				}

				if (troubleshooting)
					checkRelationShipsInConsistencyGroup(rccg);
				List<RemoteCopy> rcs = rccg.getRemoteCopies();
				// Source-side groups go through the in-group Flash Copy checks too. checkFlashCopy
				// itself skips relationships whose target is not on this array.
				checkFlashCopy(rcs, mapDevFC, true);
				// 0 marks source-side groups. Target-side groups get 1 before their scripts run.
				rccg.setStatus(0);
				log("Checking " + rccg.getName()
						+ " with source volume on local site (started).");
				engine.put("rccg", rccg);
				runScriptsInFolder(SCRIPT_ROOT_PATH + "/source_consistgrp");
				log("Checking " + rccg.getName()
						+ " with source volume on local site (completed).");
				// Group-level scripts run once per group, then relationship scripts once per
				// member. doneRelationship() follows each member to advance listener progress.
				for (RemoteCopy rc : rcs) {

					log("Checking " + rc.getId() + " in " + rccg.getName()
							+ " with target volume on local site (started).");
					engine.put("rc", rc);
					runScriptsInFolder(SCRIPT_ROOT_PATH + "/source_relationship");
					this.doneRelationship();
					log("Checking " + rc.getId() + " in " + rccg.getName()
							+ " with target volume on local site (completed).");
				}
			}
		}

		log("Check consistency groups with source volume on local site (completed).");
		log("Check relationships with source volume on local site (started).");
		// Standalone source relationships get neither the troubleshooting filter nor Flash Copy
		// checks, only the source_relationship scripts.
		rccg = mapSourceRC.get("");
		if (rccg != null) {
			List<RemoteCopy> remoteCopies = rccg.getRemoteCopies();
			for (RemoteCopy rc : remoteCopies) {
				log("Checking " + rc
						+ " with source volume on local site (started).");
				engine.put("rc", rc);
				runScriptsInFolder(SCRIPT_ROOT_PATH + "/source_relationship");
				this.doneRelationship();
				log("Checking " + rc
						+ " with source volume on local site (completed).");
			}

		}
		log("Check relationships with source volume on local site (completed).");

		// check target side
		log("Check consistency groups with target volume on local start...");
		// Same entry rule as the source side: at least one named group must exist.
		if (mapTargetRC != null
				&& (mapTargetRC.size() > 1 || (mapTargetRC
						.containsKey("") == false && mapTargetRC.size() > 0))) {

			Iterator<Entry<String, RCConsistentGroup>> irccgs = mapTargetRC
					.entrySet().iterator();
			while (irccgs.hasNext()) {

				Entry<String, RCConsistentGroup> merccg = irccgs.next();
				if (merccg.getKey().equals("")) {
					continue;
				}
				
				rccg = merccg.getValue();
				if (troubleshooting
						&& !ctOption.getGroupIds().contains(merccg.getKey())) {
					this.info("Consitency group ["
							+ rccg.getId()
							+ "] is not in last "
							+ ctOption.getLastOperation()
							+ " operation, ignore.");
					continue;
				}
				rccg = merccg.getValue();
				// Unlike the source side, no group-level script folder runs here, only
				// target_relationship for each member.
				rccg.setStatus(1);

				log("Checking " + rccg.getName()
						+ " with target volume on local site (started).");
				engine.put("rccg", rccg);
				if (troubleshooting)
					checkRelationShipsInConsistencyGroup(rccg);
				List<RemoteCopy> rcs = rccg.getRemoteCopies();
				checkFlashCopy(rcs, mapDevFC, true);
				for (RemoteCopy rc : rcs) {
					log("Checking " + rc.getId() + " in " + rccg.getName()
							+ " with target volume on local site (started).");
					engine.put("rc", rc);
					runScriptsInFolder(SCRIPT_ROOT_PATH + "/target_relationship");
					this.doneRelationship();
					log("Checking " + rc.getId() + " in " + rccg.getName()
							+ " with target volume on local site (completed).");
				}

				log("Checking " + rccg.getName()
						+ "with target volume on local site (completed).");
			}
		}
		log("Check consistency groups with target volume on local site (completed).");
		log("Check standalone relationships with target volume on local site (started).");
		// Standalone targets get checkFlashCopy with inGroup false, so only Flash Copy existence
		// and host mapping are checked. The troubleshooting filter here uses SRM device ids, not
		// group ids.
		rccg = mapTargetRC.get("");
		if (rccg != null) {
			List<RemoteCopy> remoteCopies = rccg.getRemoteCopies();
			checkFlashCopy(remoteCopies, mapDevFC, false);
			log("Standalone device ids:" + ctOption.getDeviceIds());

			for (RemoteCopy rc : remoteCopies) {
				if (troubleshooting
						&& !ctOption.getDeviceIds().contains(
								rc.getTargetLun().getDevid())) {
					this.info("Remote copy [" + rc + "] is not in last "
							+ ctOption.getLastOperation() + " operation, ignore.");
					continue;
				}
				log("Checking " + rc
						+ ", with target volume on local site (started).");
				engine.put("rc", rc);
				runScriptsInFolder(SCRIPT_ROOT_PATH + "/target_relationship");
				this.doneRelationship();
				log("Checking " + rc
						+ ", with target volume on local site (completed).");
			}
		}
		log("Check standalone relationships with target volume on local site (completed).");

	}

	/**
	 * Returns null, not an empty array, when the folder is missing, and callers treat that as a
	 * pass. Arrays.sort orders Files by pathname, so run order is lexicographic: "01_a.js" runs
	 * before "10_b.js", but "2_x.js" runs after "10_y.js".
	 */
	private File[] getScriptsInFolder(String folderName) {
		File folder = new File(folderName);
		if (!folder.isDirectory()) {
			System.out.println("Script folder not found: [" + folderName + "]");
			return null;
		}

		File[] scripts = folder.listFiles(new CTScriptNameFilter("js"));
		if (scripts != null)
			Arrays.sort(scripts);
		return scripts;

	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Reports the troubleshooting flag that setTroubleshooting sets.
	 */
	public boolean isForLastSRMOperation() {
		return troubleshooting;
	}

	public void setTroubleshooting(boolean troubleshooting) {
		this.troubleshooting = troubleshooting;
	}

	/**
	 * Every script in the folder runs even after an earlier one fails. Any exception from opening
	 * or evaluating a script is logged and only turns the result false, so a single failure marks
	 * the whole folder failed.
	 */
	private boolean runScriptsInFolder(String folderName)
			throws FileNotFoundException, ScriptException {
		File[] scripts = getScriptsInFolder(folderName);
		if (null == scripts)
			return true;
		Reader reader;
		boolean passed = true;
		for (File script : scripts) {
			try {
				lastScript = script.getName();
				log("running script [" + script.getName() + "] ...");
				logger.debug("running script [" + script.getName() + "] ...");
				// Setting ScriptEngine.FILENAME lets script error messages name the file being
				// evaluated.
				this.engine.put(ScriptEngine.FILENAME, script.getName());
				reader = new FileReader(script);
				this.engine.eval(reader);
			} catch (Exception e) {
				logger.error(e);
				passed = false;
			}

		}

		return passed;
	}

	/**
	 * Checks that each local-target relationship has a Flash Copy from its target volume, that the
	 * first copy's target is host-mapped, and, when inGroup is set, that all of them share one
	 * Flash Copy consistency group with no extra members. A missing copy or mapping is always an
	 * error for a pre-configured SRA, but only for test-failovered relationships otherwise.
	 */
	private void checkFlashCopy(List<RemoteCopy> rcs,
			Map<String, List<FlashCopy>> mapdevFc, boolean inGroup) {
		Map<String, List<String>> mapFCGrpDev = new HashMap<String, List<String>>();
		Map<String, String> mapFCdevGrp = new HashMap<String, String>();
		// Builds two indexes from every Flash Copy in a consistency group: group id to its source
		// device ids, and source device id to group id. Copies with a null group id are left out.
		for (List<FlashCopy> flashCopies : mapdevFc.values()) {
			for (FlashCopy fc : flashCopies) {
				if (fc.isInConsistencyGroup()) {
					String fcGrpId = fc.getConsistencyGroupId();
					if (fcGrpId == null) {
						continue;
					}
					List<String> devIds = mapFCGrpDev.get(fcGrpId);
					if (devIds == null) {
						devIds = new ArrayList<String>();
						mapFCGrpDev.put(fcGrpId, devIds);
					}
					devIds.add(fc.getSourceLun().getDevid());
					mapFCdevGrp.put(fc.getSourceLun().getDevid(), fcGrpId);
				}
			}
		}
		// Holds the Flash Copy group of the first relationship that has one. Later relationships
		// are compared against it.
		String fcgrp = null;
		for (RemoteCopy rc : rcs) {
			// Only this array's Flash Copies are known here: a target on the peer array is checked
			// when the check runs there.
			if (!rc.getTargetLun().getClusterId().equalsIgnoreCase(localArrayId))
				continue;
			// The map is keyed by Flash Copy source device, so a relationship's target volume is
			// expected to be the source of its Flash Copy.
			List<FlashCopy> fcs = mapdevFc.get(rc.getTargetLun().getDevid());
			if (fcs == null || fcs.isEmpty()) {
				if (sraOption.isPreconfig()) {
					error("No Flash copy found for " + rc
							+ ", configure the flash copy for pre-configured SRA.");
				} else {
					if (rc.isTestFailovered()) {
						error("No Flash copy found for "
							+ rc
							+ ", check storage status for non-preconfigured SRA.");
					}
				}
				continue;
			} else {
				if (fcs.size() > 1) {
					if (sraOption.isPreconfig()) {
						this
								.warn("More than one  Flash copy found for "
										+ rc
										+ ", pre-configured SRA will chooese one of the flash copy for test failover or resync during failover.");
					}

				}

				// Only the first Flash Copy's target is checked for a host mapping, even when
				// several exist.
				boolean ismapped = lunMapping.containsKey(fcs.get(0)
						.getTargetLun().getDevid());
				if (ismapped == false) {
					if (sraOption.isPreconfig()) {
						error("Target volume of  Flash copy "
							+ fcs.get(0)
							+ " is not mapped to host for "
							+ rc
							+ ", configure the host mapping for pre-configured SRA.");
					} else {
						if (rc.isTestFailovered()) {
							error("Target volume of  Flash copy "
								+ fcs.get(0)
								+ " is not mapped to host for "
								+ rc
								+ ", configure the host mapping for pre-configured SRA or check user priviledge for the storage for non-preconfigured SRA.");
						}	
					}

				}
				// Example: targets A and B map to group fcg1 and C maps to fcg2, so fcgrp becomes
				// fcg1 and C is reported as differing from fcg1.
				if (inGroup) { // check in consistency group
					String rcTgtDevId = rc.getTargetLun().getDevid();
					String tmpfcgrp = mapFCdevGrp.get(rcTgtDevId);
					if (tmpfcgrp == null) {
						if (sraOption.isPreconfig()) {
							error("Remote Copy "
								+ rc
								+ " is in consistency group"
								+ rc.getConsistencyGroupName()
								+ " but corresponding Flash Copy is not in consistency group for pre-configured SRA. Please configure the Flash Copy consigency group on storage.");
						} else {
							if (rc.isTestFailovered()) {
							error(" No Flash Copy consistency group created for Remote Copy " + rc + " for non-preconfigured SRA. "
									+ "Check volume and flash copy status on storage system.");
							}
						}
					} else {
						if (fcgrp == null) {
							fcgrp = tmpfcgrp;
						} else {
							if (!fcgrp.equalsIgnoreCase(tmpfcgrp)) {
								error("Consistency group ["
										+ tmpfcgrp
										+ "] of Flash Copy for ["
										+ rc
										+ "] is different from others group "
										+ fcgrp
										+ ". Check flash copy on storage system.");
							}
						}
					}
				}
			}
		}
		// Reverse check: every source device in the chosen Flash Copy group must be the target of
		// some relationship in rcs. With fcg1 holding A, B and D but rcs targeting only A and B, D
		// is warned about. The lookup is non-null because fcgrp came from the paired index.
		if (fcgrp != null && inGroup) {
			List<String> fcDevIds = mapFCGrpDev.get(fcgrp);
			for (String devId : fcDevIds) {
				boolean found = false;
				for (RemoteCopy rc : rcs) {
					if (rc.getTargetLun().getDevid().equalsIgnoreCase(devId)) {
						found = true;
						break;
					}
				}
				if (!found) {
					this.warn("It's invalid that Flash Copy for device ["
							+ devId
							+ "] is in consistency group ["
							+ fcgrp
							+ "]. Check the FlashCopy on the storage system.");
				}
			}
		}
	}

	/**
	 * Compares a group's relationship targets with the device list SRM gave for that group name,
	 * in both directions, and reports each extra relationship and each missing device. Returns
	 * true only when both sets match.
	 */
	private boolean checkRelationShipsInConsistencyGroup(RCConsistentGroup rccg) {
		List<RemoteCopy> rcs = rccg.getRemoteCopies();
		List<String> devIds = this.ctOption.getMapGroupDevices().get(
				rccg.getName());
		List<RemoteCopy> extraRC = new ArrayList<RemoteCopy>();
		for (RemoteCopy rc : rcs) {
			if (!devIds.contains(rc.getTargetLun().getDevid())) {
				extraRC.add(rc);
			}
		}

		for (RemoteCopy rc : extraRC) {
			this
					.error("Target Volume of "
							+ rc
							+ " in "
							+ rccg.getName()
							+ " is not included the input parameter from SRM! Ensure that the devices in SRM protection group are consistent with the storage system.");
		}

		Vector<String> extraDevIds = new Vector<String>();
		for (String devId : devIds) {
			boolean found = false;
			for (RemoteCopy rc : rcs) {
				if (devId.equalsIgnoreCase(rc.getTargetLun().getDevid())) {
					found = true;
					break;
				}

			}
			if (!found) {
				extraDevIds.add(devId);
			}
		}
		for (String devId : extraDevIds) {
			this
					.error("Device "
							+ devId
							+ " is not in consistency group "
							+ rccg.getName()
							+ "! Ensure that the devices in SRM protection group are consistent with the storage system.");
		}

		if (!extraDevIds.isEmpty() || !extraRC.isEmpty()) {
			return false;
		}

		return true;
	}

	// Filter the relationship to contain the specified name only
	private void nameFilter(Map<String, RCConsistentGroup> mapRC,
			String[] opaqueList, boolean getSourceLun) {
		// Keeps a named group whole when its name starts with any prefix. Otherwise one member
		// whose source or target volume name (chosen by getSourceLun) matches no prefix drops the
		// whole group. In the "" entry, non-matching relationships are dropped one by one, and the
		// entry goes when it empties. Example: prefixes ["PRD"], group "DB" with volumes PRD1 and
		// TST2 is removed. Removals are collected first and applied after iterating, so the map is
		// never changed while iterated.
		List<String> removelist = new ArrayList<String>();
		List<RemoteCopy> removeRClist = new ArrayList<RemoteCopy>();
		Iterator<Entry<String, RCConsistentGroup>> i = mapRC.entrySet()
				.iterator();
		while (i.hasNext()) {
			Entry<String, RCConsistentGroup> pairs = i.next();

			Iterator<RemoteCopy> irc = pairs.getValue().getRemoteCopies()
					.iterator();
			String grpName = pairs.getKey();
			boolean containCG = false;
			if (!grpName.isEmpty()) {
				for (int j = 0; j < opaqueList.length; j++) {
					if (grpName.startsWith(opaqueList[j])) {
						containCG = true;
						break;
					}

				}
				if (containCG) { // whole consistency group contains
					continue;
				}
			}

			while (irc.hasNext()) {
				RemoteCopy remoteCopy = irc.next();
				String sourceLun = (getSourceLun) ? remoteCopy.getSourceLun()
						.getName() : remoteCopy.getTargetLun().getName();
				boolean containVal = false;
				for (int j = 0; j < opaqueList.length; j++) {
					if (sourceLun.startsWith(opaqueList[j])) {
						containVal = true;
						break;
					}
				}
				if (!containVal) {
					if (grpName.isEmpty()) {
						removeRClist.add(remoteCopy);
					} else {
						removelist.add(grpName);
						break;
					}
				}
			}
		}
		RCConsistentGroup rccg = mapRC.get("");
		if (rccg != null) {
			rccg.getRemoteCopies().removeAll(removeRClist);
			if (rccg.getRemoteCopies().isEmpty()) {
				mapRC.remove("");
			}
		}
		for (int k = 0; k < removelist.size(); k++) {
			mapRC.remove(removelist.get(k));
		}
	}

	// logger message section
	public void setRelationshipCount(int rcCount) {
		// The count goes to log4j at debug level, and each listener gets it for progress tracking.
		logger.debug("Total relationships: " + rcCount);
		for (ICTLogger ictl : logEventListeners) {
			ictl.setRelationshipCount(rcCount);
		}
	}

	/**
	 * Called once per checked relationship, after its scripts, so listeners can count progress
	 * against setRelationshipCount.
	 */
	public synchronized void doneRelationship() {
		for (ICTLogger ictl : logEventListeners) {
			ictl.doneRelationship();
		}
	}

	/**
	 * log4j gets this at debug level, while listeners get it through their own log method.
	 */
	public void log(String msg) {
		logger.debug(msg);
		for (ICTLogger ictl : logEventListeners) {
			ictl.log(msg);
		}
	}

	public void info(String msg) {
		logger.info(msg);
		for (ICTLogger ictl : logEventListeners) {
			ictl.info(msg);
		}
	}

	public void warn(String msg) {
		logger.warn(msg);
		for (ICTLogger ictl : logEventListeners) {
			ictl.warn(msg);
		}
	}

	public void error(String msg) {
		logger.error(msg);
		for (ICTLogger ictl : logEventListeners) {
			ictl.error(msg);
		}
	}

	public synchronized void doneScript() {
		for (ICTLogger ictl : logEventListeners) {
			ictl.doneScript();
		}
	}

	/**
	 * The info message goes out before listeners are told the check is complete.
	 */
	public synchronized void completed() {
		this
				.info("Check configuration completed. Please refer to file 'ct.log' for details.");
		for (ICTLogger ictl : logEventListeners) {
			ictl.completed();
		}
	}

	/**
	 * Returns the script root as given, not resolved to an absolute path.
	 */
	public String getScriptFolder() {
		return SCRIPT_ROOT_PATH;
	}
}
