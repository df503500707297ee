/*
 * Holds the state of one remote-copy consistency group, usually built from a CIM instance by
 * getRCConsistentGroup, plus the RemoteCopy members added to it. The primary field decides which
 * of the master and auxiliary clusters counts as source and which as target, for both ids and
 * names. errorCode and valid are meant to move together: the constructor sets them by whether an
 * auxiliary cluster is known, and setErrorCode keeps valid in step afterwards. Warnings gather in
 * a sorted set until clearWarning empties it.
 */
package com.ibm.hsg.sra.ct.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * Remote Copy Consistent Group related information.
 */
public class RCConsistentGroup implements IRemoteCopy {
	/**
	 *  Remote Copies in this group
	 */
	private List<RemoteCopy> remoteCopies = new ArrayList<RemoteCopy>();
	/**
	 * ID of the group (using ElementName)
	 */
	private String id;
	/**
	 * ID of the peer group
	 */
	private String peerId;
	/**
	 * Name of the group
	 */
	private String name;
	/**
	 * ClusterId of the master
	 */
	private String masterClusterId;
	/**
	 * ClusterId of the auxiliary
	 */
	private String auxClusterId;
	/**
	 * ClusterName of the master
	 */
	private String masterClusterName;
	/**
	 * ClusterName of the auxiliary
	 */
	private String auxClusterName;
	/**
	 * Established, Inconsistent Stopped, Inconsistent Copying, Consistent Synchronised, Consistent Stopped etc...
	 */
	private int nativeState = 99;
	/**
	 * 0 = Master, 1 = Auxiliary as Primary
	 */
	private int primary = -1;
	/**
	 * 1 = cycling mode on
	 */
	private int cyclingMode = 0;
	/**
	 * true if RCCG is connected
	 */
	private boolean connected = true;
	/**
	 * 2 = Global Mirror, 3 = Metro Mirror
	 */
	private int copyType = 3;
	/**
	 * CIMObjectPath of the ConsistentGroup
	 */
	private CIMObjectPath cimObjectPath = null;
	/**
	 * True if the error code is 0
	 */
	private boolean valid = false;
	/**
	 * String that represents the freeze time
	 */
	private String freezeTime = null;
	/**
	 * Set of warnings if any are found
	 */
	private Set<Integer> warnings = new TreeSet<Integer>();
	/**
	 * Error code; 77777 until an auxiliary cluster is known
	 */
	private int errorCode = 77777;
	/**
	 * Copy progress
	 */
	private int progress = 0;

	private int status = 0;
	
	/**
	 * With a null auxClusterId, errorCode stays 77777 and valid stays false. Any non-null id, even
	 * an empty string, gives 0 and true.
	 */
	public RCConsistentGroup (String id, String name, String masterClusterId, String auxClusterId) {
		setId(id);
		setName(name);
		setMasterClusterId(masterClusterId);
		setAuxClusterId(auxClusterId);
		if (auxClusterId != null) {
			this.errorCode = 0;
			this.valid = true;
		}
	}

	/**
	 * Returns the constant 1 for every instance of this class.
	 */
	public int getType() { return 1; }
	
	/**
	 * contains relies on RemoteCopy.equals, so a copy equal to one already held is not added
	 * twice. The check scans the whole list each time.
	 */
	public void addRemoteCopy(RemoteCopy remoteCopy) {
		if (!remoteCopies.contains(remoteCopy))
			remoteCopies.add(remoteCopy);
	}
	
	/**
	 * Removes only the first element equal to the argument and does nothing when none is held.
	 */
	public void removeRemoteCopy(RemoteCopy remoteCopy) {
		if (remoteCopies.contains(remoteCopy))
			remoteCopies.remove(remoteCopy);
	}
	
	/**
	 * Returns the list itself, so a caller's changes to it change this group's members.
	 */
	public List<RemoteCopy> getRemoteCopies() {
		return remoteCopies;
	}

	public void setRemoteCopies(List<RemoteCopy> remoteCopies) {
		this.remoteCopies = remoteCopies;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMasterClusterId() {
		return masterClusterId;
	}

	public void setMasterClusterId(String masterClusterId) {
		this.masterClusterId = masterClusterId;
	}

	public String getAuxClusterId() {
		return auxClusterId;
	}

	public void setAuxClusterId(String auxClusterId) {
		this.auxClusterId = auxClusterId;
	}

	public int getNativeState() {
		return nativeState;
	}

	public void setNativeState(int nativeState) {
		this.nativeState = nativeState;
	}

	/**
	 * Primary 0 gives the master, 1 gives the auxiliary, and anything else, including the initial
	 * -1, gives null. getTargetClusterId below uses the reverse mapping.
	 */
	public String getSourceClusterId() {
		if (primary == 0)
			return masterClusterId;
		else if (primary == 1)
			return auxClusterId;
		else 
			return null;
	}
	
	public String getTargetClusterId() {
		if (primary == 1)
			return masterClusterId;
		else if (primary == 0)
			return auxClusterId;
		else 
			return null;
	}

	/**
	 * Uses the same primary mapping as getSourceClusterId, but returns cluster names.
	 */
	public String getSourceClusterName() {
		if (primary == 0)
			return masterClusterName;
		else if (primary == 1)
			return auxClusterName;
		else 
			return null;
	}
	
	@Override
	public String getTargetClusterName() {
		if (primary == 1)
			return masterClusterName;
		else if (primary == 0)
			return auxClusterName;
		else 
			return null;		
	}
	
	public String getMasterClusterName() {
		return masterClusterName;
	}

	public void setMasterClusterName(String masterClusterName) {
		this.masterClusterName = masterClusterName;
	}

	public String getAuxClusterName() {
		return auxClusterName;
	}

	/**
	 * arrayId is compared ignoring case, and master is checked first, so a group whose two ids
	 * match returns the auxiliary. A null arrayId throws NullPointerException.
	 */
	@Override
	public String getPeerClusterId(String arrayId) {
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return auxClusterId;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return masterClusterId;
		else
			return null;
	}

	@Override
	public String getPeerClusterName(String arrayId) {
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return auxClusterName;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return masterClusterName;
		else
			return null;
	}

	public void setAuxClusterName(String auxClusterName) {
		this.auxClusterName = auxClusterName;
	}

	@Override
	public String getFreezeTime() {
		return freezeTime;
	}

	public void setFreezeTime(String freezeTime) {
		this.freezeTime = freezeTime;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getPrimary() {
		return primary;
	}

	public void setPrimary(int primary) {
		this.primary = primary;
	}

	public String getPeerId() {
		return peerId;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public int getCopyType() {
		return copyType;
	}

	/**
	 * Only copyType 3 counts; the factory's -1 makes both this and isGlobalMirror false.
	 */
	public boolean isMetroMirror() {
		if (copyType == 3)
			return true;
		else
			return false;
	}

	public boolean isGlobalMirror() {
		if (copyType == 2)
			return true;
		else
			return false;
	}

	/**
	 * Gives the same answer as isGlobalMirror, since copyType 2 is the only async type.
	 */
	public boolean isAsync() {
		if (copyType == 2) //global mirror is the async type
			return true;
		else
			return false;
	}

	public int getCyclingMode() {
		return cyclingMode;
	}

	/**
	 * Only the value 1 counts; other non-zero values read as off.
	 */
	public boolean isCyclingMode() {
		if (cyclingMode == 1)
			return true;
		else
			return false;
	}
	
	public void setCyclingMode(int cyclingMode) {
		this.cyclingMode = cyclingMode;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * valid follows the code, so setErrorCode(5) makes it false and setErrorCode(0) makes it true.
	 * A later setValid call can still make the two disagree.
	 */
	public void setErrorCode(int errorCode) {
		if (errorCode != 0)
			this.valid = false;
		else
			this.valid = true;
		this.errorCode = errorCode;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setCopyType(int copyType) {
		this.copyType = copyType;
	}

	public CIMObjectPath getCIMObjectPath() {
		return cimObjectPath;
	}

	public void setCimObjectPath(CIMObjectPath cimObjectPath) {
		this.cimObjectPath = cimObjectPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the live TreeSet, which holds ascending order and collapses repeats, so adding 7
	 * twice keeps one 7.
	 */
	public Set<Integer> getWarnings() {
		return this.warnings;
	}
	
	public void addWarning(int warning) {
		this.warnings.add(warning);
	}
	
	public void clearWarning() {
		this.warnings.clear();
	}


	/**
	 * Static creation method
	 */
	public static RCConsistentGroup getRCConsistentGroup(CIMInstance cin) {
		// ElementName supplies both the id and the name. A missing AuxiliaryID leaves the group
		// invalid with error code 77777, as set in the constructor.
		String id = SVCService.getStringValue(cin, "ElementName");
		String masterId = SVCService.getStringValue(cin, "MasterID");
		String auxId = SVCService.getStringValue(cin, "AuxiliaryID");
		String masterName = SVCService.getStringValue(cin, "MasterName");
		String auxName = SVCService.getStringValue(cin, "AuxiliaryName");

		RCConsistentGroup rccg = new RCConsistentGroup(id, id, masterId, auxId);

		rccg.setCyclingMode(SVCService.getIntValue(cin, "CyclingMode", 0));
		rccg.setPrimary(SVCService.getIntValue(cin,  "Primary", -1));
		rccg.setNativeState(SVCService.getIntValue(cin,  "NativeState", -1));
		rccg.setConnected(SVCService.getBooleanValue(cin, "Connected"));
		// The -1 passed here is not 2 or 3, so if it is used, both mirror checks return false.
		rccg.setCopyType(SVCService.getIntValue(cin, "CopyType", -1));
		rccg.setFreezeTime(SVCService.getStringValue(cin, "FreezeTime"));
		rccg.setCimObjectPath(cin.getObjectPath());
		rccg.setMasterClusterName(masterName);
		rccg.setAuxClusterName(auxName);
		

		return rccg;
	}

	/**
	 * Hashes the text "Consistent Group-", master id, auxiliary id and name, joined by "-", so
	 * master "A", auxiliary "B" and name "g" hash "Consistent Group-A-B-g". Null parts show up as
	 * "null".
	 */
	public int hashCode() {
		return (new StringBuilder("Consistent Group-").append(this.masterClusterId).append("-").append(this.auxClusterId).append("-").append(this.name)).toString().hashCode();
	}

}
