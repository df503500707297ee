/*
 * Runs the DS8000 CheckTool. run() reads the CheckTool config, connects to the local and peer
 * arrays, and hands them to a JavaScript engine together with the config and the SRA option and
 * status objects. It then checks the user's SRA settings. After that it checks either every
 * filtered remote-copy relationship or only those used by the last SRM command, running the sorted
 * scripts of the ctscripts/ds8k folder that matches each relationship's state. Messages, progress
 * and completion go only to registered ICTLogger listeners, so listeners must be added before
 * run(); run() also sets rootPath before any script folder is built.
 */
package com.ibm.hsg.sra.ct.controller;

import com.ibm.hsg.sra.ct.ds.Constant;
import com.ibm.hsg.sra.ct.ds.DS8KSRAOption;
import com.ibm.hsg.sra.ct.ds.DS8KSRAStatus;
import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.Lun;
import com.ibm.hsg.sra.ct.ds.RemoteCopy;
import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.storage.ess.ni.exception.NIServerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.log4j.Logger;

/**
 * 
 * CTDS8KController implements ICTController interface.
 * 
 * This class is used to initiate the CheckTool application and the CT GUI.
 * To initiate the GUI, the controller use the Observer/Observable pattern. 
 * An ICTLogger interface is defined and all the GUI components must implement this interface if they're trying to receive log event.
 * 
 * @see ICTLogger
 * @see ICTController
 * @see CTOption
 */
public class CTDS8KController implements ICTController{	
	/**
	 * Log4j logger used for debug traces and caught exceptions; user-facing messages go to the
	 * listeners instead.
	 */
	private static Logger logger = Logger.getLogger(CTDS8KController.class);
	
	/**
	 * Parsed CheckTool config; run() replaces it on each call and keeps an earlier one only when
	 * parsing fails.
	 */
	private CTOption ctOption = null;
	/**
	 * Set only by init(); run() connects through its own local variables and never reads these two
	 * fields.
	 */
	private DS8KService localDS8KService = null;
	private DS8KService peerDS8KService = null;
	/**
	 * Shared by the check methods, which bind "remoteCopy" here before running scripts, so run()
	 * or init() must create it first.
	 */
	private ScriptEngine engine = null;
	
	private String localArrayId;
	
	/**
	 * Default script root that setRootPath() overwrites at the start of run(); it must end with a
	 * separator because folder names are appended directly.
	 */
	private String rootPath = "C:/Program Files/VMware/VMware vCenter Site Recovery Manager/storage/sra/IBM DS8000/";
	private String userName = "admin";
	private String password = "<password>";
	
	/**
	 * Every notification method loops over this list, so with no listeners all messages and
	 * progress events are dropped.
	 */
	private List <ICTLogger>logEventListeners = new ArrayList<ICTLogger>();
	/**
	 * True makes run() check only the relationships of the last SRM command instead of all
	 * filtered ones.
	 */
	private boolean troubleshooting = false;
	/**
	 * Updated before each eval, so after a script error it names the script that failed.
	 */
	private String lastScript = null;
	private String cfgFile = "ct.xml";
	
	/**
	 * Creates the controller with the array credentials and the CheckTool config file path.
	 * @param userName
	 * @param password
	 * @param configXml
	 */
	public CTDS8KController(String userName,String password,String configXml){
		this.userName = userName;
		this.password = password;
		cfgFile = configXml;
		// The listener list is still empty when the constructor runs, so this message reaches no
		// one.
		log("CheckTool config file path:" + configXml);
	}
	/**
	 * Builds an engine like run() does, but also binds a ResultCollector and connects with the
	 * given credentials rather than the fields; failures are only printed to stderr, leaving the
	 * engine without array bindings.
	 */
	public void init(String userName,String password){
		//get script engine
		ScriptEngineManager factory = new ScriptEngineManager();
		engine = factory.getEngineByName("JavaScript");
		try{
			//put objects into the engine
			ctOption = new CTOption(cfgFile);
			
			engine.put("ctOption", ctOption);
			engine.put("resultCollector", new ResultCollector());
			
			// Array services and SRA objects are bound only for the DS8000 storage type.
			if ( ctOption.getStorageType() == Gui.STORAGE_TYPE_DS8000 ){
				engine.put("sraOption", new DS8KSRAOption());
				engine.put("sraStatus", new DS8KSRAStatus());
				localDS8KService = new DS8KService(ctOption.getLocalArrayIP(), userName, password);
				peerDS8KService = new DS8KService(ctOption.getPeerArrayIP(), userName, password);
				engine.put("localArray", localDS8KService);
				engine.put("peerArray", peerDS8KService);
			}
			
		}catch(SRAException e){
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * CheckRemoteCopies is used to check the remotecopy status 
	 * and find the appropriate checkscripts for the current remote copy status
	 * 
	 * @param localArrayService
	 * @param peerArrayService
	 * @param ctOption
	 * @throws FileNotFoundException
	 * @throws ScriptException
	 */
	private void checkRemoteCopies(DS8KService localArrayService,DS8KService peerArrayService,CTOption ctOption) 
	throws FileNotFoundException, ScriptException{
		DS8KSRAStatus rcFileInfo = new DS8KSRAStatus();
		DS8KSRAOption sraOption = new DS8KSRAOption();
		log("InstallPath:" + Constant.INSTALL_PATH);
		log("RcFilePath:" + Constant.SRA_RC_INFO_FILE);
		log("start to get filter pprcs...");
		List<RemoteCopy> rcList = getPPRCs(localArrayService, peerArrayService, ctOption);
		log("Get " +rcList.size() + " RemoteCopies..");
		// This first pass only logs each relationship; the checking happens in the second loop.
		for (int i = 0; i < rcList.size(); i++) {
			RemoteCopy RC = rcList.get(i);
			log("Type:"
					+ RC.getCopyType()
					+ " "
					+ RC.getSourceLun().getDevId()
					+ "->"
					+ RC.getTargetLun().getDevId()
					+ " session:"
					+ RC.getSession()
					+ " peerSession:"
					+ RC.getPeerSession());
		}

		// The total is announced before the loop so listeners can track progress as
		// doneRelationship() is called once per relationship.
		setRelationshipCount(rcList.size());
		for (int i = 0;i < rcList.size(); i++) {
			RemoteCopy rc = rcList.get(i);
			Lun srcLun = rc.getSourceLun();
			Lun tgtLun = rc.getTargetLun();
			// The source volume's recorded state is tested first, and the target's only when the
			// source has none of the three states. Example: a failovered source runs the
			// failovered scripts; a clean source with a test-failovered target runs the
			// testfailovered scripts; both clean runs the common scripts.
			if (rcFileInfo.isVolumeFailovered(srcLun.getDevId())
					|| rcFileInfo.isVolmeTestFailovered(srcLun.getDevId())
					|| rcFileInfo.isVolumePrepareReversed(srcLun.getDevId())) {
				
				// A source that is test-failovered, or only prepare-reversed, runs no scripts here
				// but is still counted as done below.
				if (!rcFileInfo.isVolmeTestFailovered(srcLun.getDevId())){
					if (rcFileInfo.isVolumeFailovered(srcLun.getDevId())) {
						log("Start to check remoteCopy failovered state...");
						// Bound before the folder runs so that every script in it sees this
						// relationship as remoteCopy.
						engine.put("remoteCopy", rc);
						// The preconfigured SRA option selects the preconfig subfolder, otherwise
						// nonepreconfig; every branch makes the same choice.
						if (sraOption.isPreconfigured())
							runScriptsInFolder(getRootFolder()
									+ "ctscripts/ds8k/failovered/preconfig");
						else
							runScriptsInFolder(getRootFolder()
									+ "ctscripts/ds8k/failovered/nonepreconfig");
					} else if (rcFileInfo
							.isVolumePrepareReversed(srcLun.getDevId())) {
					}
				}
				
			} else if (rcFileInfo.isVolumeFailovered(tgtLun.getDevId())
					|| rcFileInfo.isVolmeTestFailovered(tgtLun.getDevId())
					|| rcFileInfo.isVolumePrepareReversed(tgtLun.getDevId())) {
				// On the target side, test-failover is checked before failover, so it wins when
				// both are recorded.
				if (rcFileInfo.isVolmeTestFailovered(tgtLun.getDevId())) {
					log("Start to check remoteCopy testFailovered state...");
					engine.put("remoteCopy", rc);
					if (sraOption.isPreconfigured())
						runScriptsInFolder(getRootFolder()
								+ "ctscripts/ds8k/testfailovered/preconfig");
					else
						runScriptsInFolder(getRootFolder()
								+ "ctscripts/ds8k/testfailovered/nonepreconfig");
				} else if (rcFileInfo.isVolumeFailovered(tgtLun.getDevId())) {
					log("Start to check remoteCopy failovered state...");
					engine.put("remoteCopy", rc);
					if (sraOption.isPreconfigured())
						runScriptsInFolder(getRootFolder()
								+ "ctscripts/ds8k/failovered/preconfig");
					else
						runScriptsInFolder(getRootFolder()
								+ "ctscripts/ds8k/failovered/nonepreconfig");
				} else if (rcFileInfo
						.isVolumePrepareReversed(tgtLun.getDevId())) {
				}
			} else {
				log("Start to check remoteCopy common state for remoteCopy:"
							+ rc.getSourceLun().getDevId()
							+ " -> "
							+ rc.getTargetLun().getDevId());
				engine.put("remoteCopy", rc);
				if (sraOption.isPreconfigured())
					runScriptsInFolder(getRootFolder()
							+ "ctscripts/ds8k/common/preconfig");
				else
					runScriptsInFolder(getRootFolder()
							+ "ctscripts/ds8k/common/nonepreconfig");
			}
			
			// Called for every relationship, including those that ran no scripts, so the done
			// count reaches the total announced above.
			this.doneRelationship();
		}
		log("Check RemoteCopy end...");
	}
	
	/**
	 * Needs ctOption's local and peer array IDs, which run() fills from the connected services
	 * before any check.
	 */
	public List<RemoteCopy> getPPRCs(DS8KService localArrayService,DS8KService peerArrayService,CTOption ctOption){
		String nameFilter = "";
		List<RemoteCopy> finalResults = new ArrayList<RemoteCopy>();
		if ( ctOption.getNameFilter() == null || ctOption.getNameFilter().isEmpty() ) {
			log("Name filter is none, CheckTool will get all remotecopies");
		}
		else{
			List<String> nameFilters = ctOption.getNameFilter();
			StringBuffer nf = new StringBuffer();
			// Joins the filters with commas and no trailing comma, e.g. [a, b] gives "a,b"; with
			// no filters an empty string is passed on.
			for ( int i  = 0; i < nameFilters.size(); i++ ) {
				nf.append(nameFilters.get(i));
				if ( i != nameFilters.size() - 1 ) nf.append(",");
			}
			nameFilter = nf.toString();
			info("NameFilter:"+nameFilter);
		}
		// Local relationships are queried toward the peer array's ID.
		List<RemoteCopy> localResults = localArrayService.getFilteredPPRCs(localArrayService.getPPRCs(ctOption.getPeerArrayID()), nameFilter, false);
		DS8KSRAStatus rcFileInfo = new DS8KSRAStatus();
		for ( int i = 0; i < localResults.size(); i++ ){
			RemoteCopy rc = localResults.get(i);
			// Copy type 0 is kept unconditionally; type 1 only when it is not suspended and its
			// source is on the local array; any other type is dropped.
			if ( rc.getCopyType() == 0 ) finalResults.add(rc);
			else{
				if ( rc.getCopyType() == 1){
					if ( !rc.isSuspended() && rc.getSourceLun().getArrayId().equalsIgnoreCase(ctOption.getLocalArrayID())){
						finalResults.add(rc);						
					}
				}
			}
		}
		
		// With the peer down (disaster recovery mode) the local array's relationships stand alone.
		if (peerArrayService == null)
			return finalResults;
		// From the peer, only type 1 relationships are kept whose session is not 9999 and whose
		// source is on the peer array.
		List<RemoteCopy> peerResults = peerArrayService.getFilteredPPRCs(peerArrayService.getPPRCs(ctOption.getLocalArrayID()), nameFilter, false);
		for ( int i = 0; i < peerResults.size(); i++ ){
			RemoteCopy rc = peerResults.get(i);
			if ( rc.getSession() != 9999 && rc.getCopyType() == 1) {
				if ( rc.getSourceLun().getArrayId().equalsIgnoreCase(ctOption.getPeerArrayID())){
					finalResults.add(rc);					
				}
			}
		}
		return finalResults;
	}
	
	/**
	 * Only reports to listeners; nothing found here stops the checks that run() performs next.
	 */
	private void checkUserConfiguration(DS8KService localArrayService,DS8KService peerArrayService,CTOption ctOption){
		log("Start to check user configuration...");
		
		if ( ctOption.getNameFilter() == null || ctOption.getNameFilter().isEmpty() ) {
			warn("NameFilter is empty, CheckTool will check all remotecopies.");
		}
		else{
			List<String> nf = ctOption.getNameFilter();
			StringBuffer msg = new StringBuffer();
			// Every filter is followed by a comma, e.g. [a, b] logs "a,b,".
			for ( int i = 0; i < nf.size(); i++) msg.append(nf.get(i) + ",");
			log("Filter PPRC with namefilter:" + msg.toString());
		}
		
		// A missing local service is an error but a missing peer is only a warning, matching the
		// disaster recovery mode that run() allows.
		if ( localArrayService == null )
			error("Cannot connect to localArray: " + ctOption.getLocalArrayIP() + ", Check the IP address and Password. Make sure that they are correct.");
		if ( peerArrayService == null )
			warn("Cannot connect to peerArray: "+ ctOption.getPeerArrayIP() +" ,Check the IP address and Password. Make sure that they are correct.");
		// Exact string comparison, so the same address written two different ways is not caught.
		if ( ctOption.getLocalArrayIP().equals(ctOption.getPeerArrayIP()) )
			warn("The local array and the peer array IP address is the same. Check the configuration.");
		DS8KSRAOption sraOption = new DS8KSRAOption();
		info("Reading Current SRA configuration...");
		info("isPreconfiged:"+ sraOption.isPreconfigured());
		{
			try{
				// A pool name is validated by parsing everything after its first character as an
				// integer: "P3" gives 3 and passes, while "3" leaves "" and "Px" leaves "x". Both
				// of those throw and reach the error branch; the parsed value itself is not used.
				if ( !sraOption.getTestExtPool().equals("")){
					info("TestExtPool:"+ sraOption.getTestExtPool());
					Integer test = Integer.parseInt(sraOption.getTestExtPool().substring(1));
				}
				else
					info("TestExtentPool is empty. SRA will create a snapshot volume from the extentpool of the recovery volume");
			}catch(Exception e){
				error("Wrong TestExtPool format:["+ sraOption.getTestExtPool() +"] Enter the testextpool name in the following format:[P3]");
			}
			
			info("isBackUpTargetVolume:"+ sraOption.isBackupTargetVolume());
			// The recovery pool is validated only when target backup is enabled, using the same
			// first-character-then-integer rule.
			if ( sraOption.isBackupTargetVolume() ) {
				try{
					if ( sraOption.getRecoveryExtPool().equals(""))
						warn("Protect Target is checked, BackupTargetPool is empty. SRA will create a flashcopy target volume from the extentpool of the recovery volume. The flashcopy target volume must be removed manually.");
					else{
						info("BackUpTgtExtPool:"+sraOption.getRecoveryExtPool());
						Integer test = Integer.parseInt(sraOption.getRecoveryExtPool().substring(1));
						info("Protect Target is checked. SRA will create a flashcopy target volume for the target volume. The flashcopy target must be removed manually.");
					}
				}catch(Exception e){
					error("Wrong RecoveryExtPool format:["+sraOption.getRecoveryExtPool()+"] Use the following format:[P3].");
				}
			}			
		}
		log("User configuration check end...");
	}
	/**
	 * CheckLastCommand is used to find and check the pprcs which used in last srm command
	 * @param localArrayService
	 * @param peerArrayService
	 * @param ctOption
	 * @throws FileNotFoundException
	 * @throws ScriptException
	 */
	public void checkLastCommand(DS8KService localArrayService,DS8KService peerArrayService,CTOption ctOption)
	throws FileNotFoundException,ScriptException{
		// One script folder is chosen for all relationships from the last operation's name:
		// "testFailoverStart" selects testfailovered, "failover" selects failovered, and any other
		// value selects common. Each choice is split again on the preconfigured option.
		info("Start to check last SRM command...");
		
		DS8KSRAOption sraOption = new DS8KSRAOption();
		
		List<RemoteCopy> results = getLastCommandPPRCs(localArrayService, peerArrayService, ctOption);
		log("Get " + results.size() +" RemoteCopies in lastCommand");
		for ( int i = 0; i < results.size(); i++){
			RemoteCopy rc = results.get(i);
			log(rc.getSourceLun().getDevId()+"->"+rc.getTargetLun().getDevId());
		}
		// The count is announced before the loops, and each loop reports doneRelationship() once
		// per relationship.
		setRelationshipCount(results.size());
		String lastCommand = ctOption.getLastOperation();
		info("Last Command:"+lastCommand);
		if ( lastCommand.equals("testFailoverStart")){
			log("Start to check remotecopy testfailover state...");
			for ( int i = 0; i < results.size(); i++){
				RemoteCopy rc = results.get(i);
				engine.put("remoteCopy", rc);
				if ( sraOption.isPreconfigured() ) runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/testfailovered/preconfig");
				else runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/testfailovered/nonepreconfig");
				this.doneRelationship();
			}
		}
		else if ( lastCommand.equals("failover")){
			log("Start to check remoteCopy failovered state...");
			for ( int i = 0;i < results.size(); i++){
				RemoteCopy rc = results.get(i);
				engine.put("remoteCopy", rc);
				if ( sraOption.isPreconfigured() ) runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/failovered/preconfig");
				else runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/failovered/nonepreconfig");
				this.doneRelationship();
			}
		}
		else{
			log("Start to check PPRC common state...");
			for ( int i = 0; i < results.size(); i++){
				RemoteCopy rc = results.get(i);
				engine.put("remoteCopy", rc);
				if ( sraOption.isPreconfigured() ) runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/common/preconfig");
				else runScriptsInFolder(getRootFolder() + "ctscripts/ds8k/common/nonepreconfig");
				this.doneRelationship();
			}
		}
	}
	
	/**
	 * Narrows getPPRCs() to relationships that touch any device ID recorded in ctOption, matching
	 * either the source or the target volume; e.g. IDs {X} keep X->Y and Y->X but not Y->Z.
	 */
	public List<RemoteCopy> getLastCommandPPRCs(DS8KService localArrayService, DS8KService peerArrayService,
			CTOption ctOption) {
		List<RemoteCopy> results = new ArrayList<RemoteCopy>();
		Vector<String> deviceIDs = ctOption.getDeviceIds();
		List<RemoteCopy> allPPRCs = getPPRCs(localArrayService, peerArrayService, ctOption);
		for (int i = 0; i < allPPRCs.size(); i++) {
			RemoteCopy rc = allPPRCs.get(i);
			if (deviceIDs.contains(rc.getSourceLun().getDevId())
					|| deviceIDs.contains(rc.getTargetLun().getDevId()))
				results.add(rc);
		}
		return results;
	}
	/**
	 * Get pprc comparison scripts for current remotecopy relationship
	 * 
	 * @param folderName
	 * @return the compare scripts array for current relationship situation 
	 */
	private File[] getScriptsInFolder(String folderName){
		// A missing folder returns null, which runScriptsInFolder() treats as nothing to run.
		File folder = new File(folderName);
		if ( !folder.isDirectory() ){
			System.out.println("Script folder not found: ["+folderName+"]");
			return null;
		}
		File[] scripts = folder.listFiles(new CTScriptNameFilter("js")); 
		// Sorting File objects orders them by pathname, so scripts run in name order, e.g. 01_a.js
		// before 02_b.js.
		if ( scripts != null )
			Arrays.sort(scripts);
		return scripts;
	}
	
	
	public String getRootFolder(){
		return rootPath;
	}
	
	/**
	 * Derives the root from the install path: a path ending in \lib\ loses its last four
	 * characters, e.g. C:\sra\lib\ becomes C:\sra\. The trailing backslash is kept so the script
	 * folder names appended later stay valid.
	 */
	public void setRootPath(){
		String projectPath = Constant.INSTALL_PATH;

		if(projectPath.endsWith("\\lib\\")){
			rootPath = projectPath.substring(0, projectPath.length() - 4);
		}
		else{
			rootPath = projectPath;
		}
	
		log("Root Path:"+rootPath);
	}
	
	/**
	 * Evaluates the scripts one at a time in sorted order; a ScriptException stops the remaining
	 * scripts and propagates to run(), which reports it. The method returns true whenever it
	 * returns normally.
	 */
	private boolean runScriptsInFolder(String folderName) throws FileNotFoundException, ScriptException{
		File[] scripts = getScriptsInFolder(folderName);
		if ( scripts == null ) return true;
		for ( File script:scripts){
			lastScript = script.getName();
			log("running script ["+script.getName() + "] ...");
			logger.debug("running script ["+script.getName() + "] ...");
			// Setting the standard FILENAME key lets the engine name this script in its error
			// messages.
			engine.put(ScriptEngine.FILENAME, script.getName());
			engine.eval(new FileReader(script));
			// One progress event is sent per script evaluated.
			this.doneScript();
		}
		return true;
	}

	/**
	 * completed() is sent to listeners in every case through finally, including the early return
	 * when no config can be read.
	 */
	public void run() {
		info("#  Welcome to CheckTool for IBM DS8000 Storage Replication Adapter #");
		setRootPath();
		ScriptEngineManager factory = new ScriptEngineManager();
		DS8KService localDS8KService = null;
		DS8KService peerDS8KService = null;
		try {
			try {
				ctOption = new CTOption(cfgFile);
			} catch (SRAException e) {
				info("Cannot read the CheckTool configuration file. If this is the first time you use CheckTool, enable array peers in SRM and then run CheckTool again.");
				log("Failed to read checktool config file.");
				// ctOption can be left over from an earlier init() or run(); the check stops only
				// when none exists.
				if (ctOption == null) {
					return;
				}
			}
			// A new manager and engine are created on each run, replacing any engine that init()
			// set up.
			engine = factory.getEngineByName("JavaScript");
			engine.put("ctOption", ctOption);
			// Scripts report through this controller's log, info, warn and error methods.
			engine.put("logger", this);
			if (ctOption.getStorageType() == Gui.STORAGE_TYPE_DS8000) {
				engine.put("sraOption", new DS8KSRAOption());
				engine.put("sraStatus", new DS8KSRAStatus());
				DS8KSRAStatus  sraStatus = new DS8KSRAStatus();
				log(sraStatus.printRemoteCopyInfoString());
				info("Connecting to Local array:"+ctOption.getLocalArrayIP()+" ...");
				try{
					localDS8KService = new DS8KService(ctOption.getLocalArrayIP(), userName, password);
					info("Connecting to Local array:"+ctOption.getLocalArrayIP()+" success");
				}
				catch(Exception e){
					localDS8KService = null;
					error("Failed to connect to Local Array:" +ctOption.getLocalArrayIP()+" check the username, password, and storage address");
				}
				
				info("Connecting to Peer array:"+ ctOption.getPeerArrayIP() + " ...");
				
				try{
					peerDS8KService = new DS8KService(ctOption.getPeerArrayIP(), userName, password);
					info("Connecting to Peer array:"+ ctOption.getPeerArrayIP() + " success");
				}
				catch(Exception e){
					peerDS8KService = null;
					// A peer failure is only a warning while the local array is connected. That is
					// the disaster recovery mode, in which peerArray is bound as null and
					// getPPRCs() returns the local relationships alone.
					if ( localDS8KService != null && localDS8KService.isConnected() ) 
						warn("Failed to connect to Peer Array:" +ctOption.getPeerArrayIP()+" CheckTool will enter Disaster Recovery Mode.");
					else
						error("Failed to connect to Peer array:" +ctOption.getPeerArrayIP()+", check the username, password, and storage address");
						
				}
				
				if ( localDS8KService == null || !localDS8KService.isConnected() )
					error("Local storage:" + ctOption.getLocalArrayIP() + " unavailable, check end");
				else{
					engine.put("localArray", localDS8KService);
					engine.put("peerArray", peerDS8KService);
					// Array IDs are taken from the live connections before any check, because
					// getPPRCs() filters on them.
					if ( localDS8KService != null && localDS8KService.isConnected() )
					 ctOption.setLocalArrayID(localDS8KService.getESSID().toString());
					if ( peerDS8KService != null && peerDS8KService.isConnected() )
					 ctOption.setPeerArrayID(peerDS8KService.getESSID().toString());
					
					// Both modes check the user configuration first; troubleshooting then narrows
					// the relationship check to the last SRM command.
					if (this.troubleshooting) {
						info("Entering troubleshooting mode, CheckTool will review the last SRM operation...");
						checkUserConfiguration(localDS8KService, peerDS8KService,
								ctOption);

						checkLastCommand(localDS8KService, peerDS8KService,
								ctOption);
					} else {
						checkUserConfiguration(localDS8KService, peerDS8KService,
								ctOption);
						checkRemoteCopies(localDS8KService, peerDS8KService,
								ctOption);
					}
				}
			}
		} catch (ScriptException e) {
			logger.error(e);
			this.error(e.toString());
		} catch (FileNotFoundException e) {
			logger.error(e);
			this.error("ct.xml not found, Set the SRM environment and then run CheckTool." );
		} catch (Exception e) {
			logger.error(e);
			this.error("Check stopped by an unexpected error: " + e);
		} finally {
			this.completed();
		}
	}
	/**
	 * Each level prefixes its own tag, e.g. log("x") sends "[log]=> x" to every listener.
	 */
	public void log(String msg) {
		for (ICTLogger ictl : logEventListeners) {
			ictl.log("[log]=> "+ msg);
			
		}
	}
	public void info(String msg) {
		for (ICTLogger ictl : logEventListeners) {
			ictl.info("[info]=> "+ msg);
		}
	}
	public void warn(String msg) {
		for (ICTLogger ictl : logEventListeners) {
			ictl.warn("[warn]=> "+ msg);
		}
	}
	public void error(String msg) {
		for (ICTLogger ictl : logEventListeners) {
			ictl.error("[error]=> "+ msg);
		}
	}

	/**
	 * The progress callbacks are synchronized on the controller, while the message methods are
	 * not.
	 */
	public synchronized void doneScript() {
		for (ICTLogger ictl : logEventListeners) {
			ictl.doneScript();
		}
	}

	public synchronized void completed() {
		for (ICTLogger ictl : logEventListeners) {
			ictl.completed();
		}
	}

	public void setTroubleshooting(boolean troubleshooting) {
		this.troubleshooting = troubleshooting;

	}

	public void addLogEventListener(ICTLogger ictel) {
		logEventListeners.add(ictel);
	}

	public void removeLogEventListener(ICTLogger ictel) {
		logEventListeners.remove(ictel);
	}

	/**
	 * The same base that the check methods append their state subfolders to.
	 */
	public String getScriptFolder() {
		return getRootFolder() + "ctscripts/ds8k/";
	}

	/**
	 * Also traced at debug level so the total appears in the log file as well as in the listeners.
	 */
	public void setRelationshipCount(int rcCount) {
		logger.debug("Total relationships: " + rcCount);
		for (ICTLogger ictl : logEventListeners) {
			ictl.setRelationshipCount(rcCount);
		}
	}

	public synchronized void doneRelationship() {
		for (ICTLogger ictl : logEventListeners) {
			ictl.doneRelationship();
		}
	}

}
