/*
 * Models a remote-copy relationship between a master lun and an auxiliary lun on two clusters, as
 * read from a CIM instance. The two static getRemoteCopy factories read named properties through
 * SVCService, build the master and aux luns, then call setPrimary to map them onto the inherited
 * source and target according to the replication direction. The cluster-keyed lookups pick a side
 * by comparing an array id, ignoring case, against the master and aux cluster ids. Validity
 * follows the error code, and failover state, warnings and cluster details are plain mutable
 * fields set by the factories or callers.
 */
package com.ibm.hsg.sra.ct.svc;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * RemoteCopy class represents a remote copy relationship.
 * In Metro Mirror mode and Global Mirror mode, the replication direction can be
 * either from master to auxiliary, or from auxiliary to master.
 */


public class RemoteCopy extends CopyPair implements IRemoteCopy {
	/**
	 * Values held in failoverState; a new copy starts at STATE_NORMAL and setTestFailovered or
	 * setFailovered move it to one of the other two.
	 */
	public static final int STATE_NORMAL = 0;

	public static final int STATE_TESTFAILOVERED = 1;

	public static final int STATE_FAILOVERED = 2;



	private RCConsistentGroup _consistentGroup = null;
	private boolean _valid = false;
	private int failoverState = STATE_NORMAL;
	private CIMObjectPath cop = null;
	/**
	 * Only 0 and 1 are mapped; any other value makes setPrimary null out source and target and
	 * makes the source/target cluster getters return null.
	 */
	private int primary = 0; // 0 - master remote copy replicating to aux, 1
								// aux remote copy replicating to master
	private int cyclingMode = 0;
	/**
	 * Nonzero start value, so a copy made with the three-argument constructor stays invalid; the
	 * lun constructor resets it to 0.
	 */
	private int errorCode = 77777; 

	private Lun masterLun = null;
	private Lun auxLun = null;
	private FlashCopy flashcopy = null;

	private String[] initiators = null;
	private String masterClusterId = null;
	private String auxClusterId = null;
	private String auxClusterName = null;
	private String masterClusterName = null;
	private boolean connected = true;
	private int status = -1;
	private String fcDevId = null;
	private String fcUuid = null;
	private String freezeTime = null; 
	/**
	 * A TreeSet keeps warning codes sorted and drops duplicates, so adding the same code twice
	 * stores it once.
	 */
	private Set<Integer> warnings = new TreeSet<Integer>();

	/**
	 * Sets no luns, so source, target, master and aux are not assigned here; _valid keeps its
	 * false default.
	 */
	public RemoteCopy(String clusterId, String id, String name) {
		super(id, name);
		this.setClusterId(clusterId);
	}

	/**
	 * Creates a valid RemoteCopy with the master as source and the auxiliary as target.
	 */
	public RemoteCopy(String id, String name, Lun src, Lun tgt, int copytype) {
		super(id, name);
		this._sourceLun = src;
		this._targetLun = tgt;
		this.masterLun = src;
		this.auxLun = tgt;
		// The cluster id comes from the source lun, so src must not be null or this line throws.
		this.setClusterId(this._sourceLun.getClusterId());
		this.setCopyType(copytype);
		this.errorCode = 0;
		this._valid = true;
	}

	@Override
	public int getType() {
		// Fixed constant for every remote copy, independent of copy type or direction.
		return 0;
	}

	public RCConsistentGroup getConsistentGroup() {
		return _consistentGroup;
	}

	public void setConsistentGroup(RCConsistentGroup consistentGroup) {
		this._consistentGroup = consistentGroup;
	}

	@Override
	public int getPrimary() {
		return primary;
	}

	@Override
	public boolean isMetroMirror() {
		// Copy type 3 counts as Metro Mirror and 2 as Global Mirror; any other value makes both
		// methods false.
		if (this.getCopyType() == 3)
			return true;
		return false;
	}

	@Override
	public boolean isGlobalMirror() {
		if (this.getCopyType() == 2)
			return true;
		return false;
	}

	/**
	 * Re-derives the inherited source and target from the master and aux luns, so the luns must be
	 * set first. For example, primary 1 makes aux the source and master the target, while 0 gives
	 * the same mapping the lun constructor starts with.
	 */
	public void setPrimary(int primary) {
		this.primary = primary;
		if (primary == 1) {
			this._sourceLun = this.auxLun;
			this._targetLun = this.masterLun;
		} else if (primary == 0) {
			this._sourceLun = this.masterLun;
			this._targetLun = this.auxLun;
		} else {
			this._sourceLun = null;
			this._targetLun = null;
		}
	}


	public int getCyclingMode() {
		return cyclingMode;
	}

	@Override
	public boolean isCyclingMode() {
		// Only the exact value 1 counts as cycling; any other stored mode reads as false.
		if (this.cyclingMode == 1)
			return true;
		return false;
	}

	public void setCyclingMode(int cyclingMode) {
		this.cyclingMode = cyclingMode;
	}

	@Override
	public CIMObjectPath getCIMObjectPath() {
		return cop;
	}

	public void setCIMObjectPath(CIMObjectPath cop) {
		this.cop = cop;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setErrorCode(int errorCode) {
		// Couples validity to the code: zero marks the copy valid, any other value invalid. A
		// later setValid call can still override this.
		if (errorCode != 0)
			_valid = false;
		else
			_valid = true;
		this.errorCode = errorCode;
	}

	/**
	 * compares this remote copy with the given remote copy 
	 * by their source and target luns.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || !(o instanceof RemoteCopy))
			return false;
		RemoteCopy rc = (RemoteCopy) o;
		// Equality compares only the current source and target luns, which follow primary, so the
		// same pair read with opposite primary values is not equal; hashCode is not overridden
		// here, so hash-based collections cannot rely on this equality. A copy without luns equals
		// only itself.
		if (sameLun(this.getSourceLun(), rc.getSourceLun()) && sameLun(this.getTargetLun(), rc.getTargetLun()))
			return true;
		return false;
	}

	/**
	 * Null-safe on the first argument only: a null lun never matches, not even another null.
	 */
	private static boolean sameLun(Object a, Object b) {
		return a != null && a.equals(b);
	}

	/**
	 * The two failover setters overwrite the same field, so calling setTestFailovered then
	 * setFailovered leaves only isFailovered true.
	 */
	public void setTestFailovered() {
		this.failoverState = STATE_TESTFAILOVERED;
	}

	public void setFailovered() {
		this.failoverState = STATE_FAILOVERED;
	}

	public boolean isTestFailovered() {
		if (this.failoverState == STATE_TESTFAILOVERED)
			return true;
		return false;
	}


	public boolean isFailovered() {
		if (this.failoverState == STATE_FAILOVERED)
			return true;
		return false;
	}

	public Lun getMasterLun() {
		return this.masterLun;
	}

	public Lun getAuxLun() {
		return this.auxLun;
	}

	@Override
	public int getNativeState() {
		// Returns the value stored by setStatus, which stays -1 until set.
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getFreezeTime() {
		return freezeTime;
	}

	@Override
	public void setFreezeTime(String freezeTime) {
		this.freezeTime = freezeTime;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public String getMasterClusterId() {
		return this.masterClusterId;
	}

	public void setMasterClusterId(String masterCluster) {
		this.masterClusterId = masterCluster;
	}

	@Override
	public String getAuxClusterId() {
		return this.auxClusterId;
	}

	@Override
	public String getPeerClusterId(String arrayId) {
		// arrayId must not be null or equalsIgnoreCase throws. Master is checked first, so with
		// master "A" and aux "B", "a" returns "B", "b" returns "A", and any other id returns null.
		// A null stored cluster id never matches.
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return this.auxClusterId;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return this.masterClusterId;
		return null;
	}

	@Override
	public String getPeerClusterName(String arrayId) {
		// Same side selection as getPeerClusterId, returning the opposite cluster's name.
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return this.auxClusterName;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return this.masterClusterName;
		return null;
	}

	public Lun getPeerLun(String arrayId) {
		// Returns the lun on the other cluster from arrayId, using the same case-insensitive,
		// master-first match.
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return this.auxLun;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return this.masterLun;
		return null;
	}

	public Lun getLun(String arrayId) {
		// Returns the lun on arrayId's own cluster; this does not depend on primary, unlike
		// getSourceLun and getTargetLun.
		if (arrayId.equalsIgnoreCase(this.masterClusterId))
			return this.masterLun;
		else if (arrayId.equalsIgnoreCase(this.auxClusterId))
			return this.auxLun;
		return null;
	}

	public void setAuxClusterId(String auxCluster) {
		this.auxClusterId = auxCluster;
	}

	@Override
	public String getAuxClusterName() {
		return auxClusterName;
	}

	public void setAuxClusterName(String auxClusterName) {
		this.auxClusterName = auxClusterName;
	}

	@Override
	public String getMasterClusterName() {
		return masterClusterName;
	}

	public void setMasterClusterName(String masterClusterName) {
		this.masterClusterName = masterClusterName;
	}



	@Override
	public String getSourceClusterName() {
		// Source and target cluster values follow primary: with primary 0 the master cluster is
		// the source and aux the target, with 1 they swap.
		if (this.primary == 1)
			return this.auxClusterName;
		else if(this.primary == 0)
			return this.masterClusterName;
		return null;
	}

	@Override
	public String getTargetClusterName() {
		if (this.primary == 0)
			return this.auxClusterName;
		else if (this.primary == 1)
			return this.masterClusterName;
		return null;
	}

	@Override
	public String getSourceClusterId() {
		if (this.primary == 1)
			return this.auxClusterId;
		else if(this.primary == 0)
			return this.masterClusterId;
		return null;
	}

	@Override
	public String getTargetClusterId() {
		if (this.primary == 0)
			return this.auxClusterId;
		else if (this.primary == 1)
			return this.masterClusterId;
		return null;
	}

	@Override
	public Set<Integer> getWarnings() {
		// Returns the live set, so changes made by a caller are seen by this copy.
		return this.warnings;
	}

	@Override
	public void addWarning(int warning) {
		this.warnings.add(warning);
	}

	@Override
	public void clearWarning() {
		this.warnings.clear();
	}

	public String getFcDevId() {
		return this.fcDevId;
	}

	public void setFcDevId(String fcDevId) {
		this.fcDevId = fcDevId;
	}

	public String getFcUuid() {
		return this.fcUuid;
	}

	public void setFcUuid(String fcUuid) {
		this.fcUuid = fcUuid;
	}

	public FlashCopy getFlashcopy() {
		return this.flashcopy;
	}

	public void setFlashcopy(FlashCopy flashcopy) {
		this.flashcopy = flashcopy;
	}

	public String[] getInitiators() {
		return initiators;
	}

	public void setInitiators(String[] initiators) {
		this.initiators = initiators;
	}

	public static RemoteCopy getRemoteCopy(CIMInstance cin) {
		// Reads every property by name through SVCService helpers; the system element fields
		// describe the master side and the synced element fields the aux side.
		String sysCluster = SVCService.getStringValue(cin, "SystemElementClusterID"); 
		String syncCluster = SVCService.getStringValue(cin, "SyncedElementClusterID"); 
		String sysClusterName = SVCService.getStringValue(cin, "SystemElementClusterName"); 
		String syncClusterName = SVCService.getStringValue(cin, "SyncedElementClusterName"); 
		String systemElementId = SVCService.getStringValue(cin,
				"SystemElementID");
		String syncElementId = SVCService.getStringValue(cin,
				"SyncedElementID");
		String id = SVCService.getStringValue(cin,
				"Name");
		String name = SVCService.getStringValue(cin,
				"ElementName");
		int copyType = SVCService.getIntValue(cin,
				"CopyType");
		int primary = SVCService.getIntValue(cin, "Primary");
		String consistentGroupName = SVCService.getStringValue(cin,
				"SynchronizedSetName");
		int status = SVCService.getIntValue(cin, "NativeState");

		// The constructor maps master to source and aux to target and marks the copy valid with
		// error code 0.
		RemoteCopy rc = new RemoteCopy(
				id, name,
				new Lun(sysCluster, systemElementId),
				new Lun(syncCluster, syncElementId), copyType);

		// The synchronized set name serves as both consistency group id and name
		rc.setConsistencyGroupId(consistentGroupName);
		// The synchronized set name is used as both consistency group id and name.
		rc.setConsistencyGroupName(consistentGroupName);

		// Must run after construction so the replication direction overrides the constructor's
		// master-to-aux mapping. With Primary 1, the synced element lun becomes the source.
		rc.setPrimary(primary);
		rc.setCIMObjectPath(cin.getObjectPath());
		rc.setCyclingMode(SVCService.getIntValue(cin, "CyclingMode"));
		rc.setStatus(status);
		// The cluster ids set here are the ones every cluster-keyed lookup compares against.
		rc.setMasterClusterId(sysCluster);
		rc.setAuxClusterId(syncCluster);
		rc.setMasterClusterName(sysClusterName);
		rc.setAuxClusterName(syncClusterName);
		rc.setConnected(SVCService.getBooleanValue(cin, "Connected"));
		rc.setFreezeTime(SVCService.getStringValue(cin, "FreezeTime"));
		rc.setProgress(SVCService.getIntValue(cin, "Progress"));
		return rc;
	}

	/**
	 * Reads the same properties and builds the copy step by step in the same order as the
	 * single-argument factory.
	 */
	public static RemoteCopy getRemoteCopy(CIMInstance cin, Map<String, Lun> lunMap) {

		String sysCluster = SVCService.getStringValue(cin, "SystemElementClusterID"); 
		String syncCluster = SVCService.getStringValue(cin, "SyncedElementClusterID"); 
		String sysClusterName = SVCService.getStringValue(cin, "SystemElementClusterName"); 
		String syncClusterName = SVCService.getStringValue(cin, "SyncedElementClusterName"); 
		String systemElementId = SVCService.getStringValue(cin,
				"SystemElementID");
		String syncElementId = SVCService.getStringValue(cin,
				"SyncedElementID");
		String id = SVCService.getStringValue(cin,
				"Name");
		String name = SVCService.getStringValue(cin,
				"ElementName");
		int copyType = SVCService.getIntValue(cin,
				"CopyType");
		int primary = SVCService.getIntValue(cin, "Primary");
		String consistentGroupName = SVCService.getStringValue(cin,
				"SynchronizedSetName");
		int status = SVCService.getIntValue(cin, "NativeState");

		RemoteCopy rc = new RemoteCopy(
				id, name,
				new Lun(sysCluster, systemElementId),
				new Lun(syncCluster, syncElementId), copyType);

		// The synchronized set name serves as both consistency group id and name
		rc.setConsistencyGroupId(consistentGroupName);
		rc.setConsistencyGroupName(consistentGroupName);

		// Applies the direction after construction, as in the other factory.
		rc.setPrimary(primary);
		rc.setCIMObjectPath(cin.getObjectPath());
		rc.setCyclingMode(SVCService.getIntValue(cin, "CyclingMode"));
		rc.setStatus(status);
		rc.setMasterClusterId(sysCluster);
		rc.setAuxClusterId(syncCluster);
		rc.setMasterClusterName(sysClusterName);
		rc.setAuxClusterName(syncClusterName);
		rc.setConnected(SVCService.getBooleanValue(cin,
				"Connected"));
		rc.setFreezeTime(SVCService.getStringValue(cin,
				"FreezeTime"));
		rc.setProgress(SVCService.getIntValue(cin,
				"Progress"));
		return rc;
	}

	@Override
	public String toString() {
		// Prints the current source and target, so the output reflects primary; a missing lun
		// prints as null.
		String info = "RemoteCopy:" + _sourceLun + "=" + _targetLun; 
		if (_consistentGroup != null)
			info += " consistency group: " + _consistentGroup.getId();
		return info;
	}


} // end class RemoteCopy
