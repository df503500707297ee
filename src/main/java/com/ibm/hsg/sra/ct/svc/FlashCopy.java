/*
 * Represents a FlashCopy relationship, always typed COPY_TYPE_FC. It adds auto-delete, change
 * recording, a sequence number, the raw sync state, and the CIM paths of the relationship and its
 * group. getFlashCopy builds one from a CIM instance: the SystemElement and SyncedElement
 * references become the source and target Luns, and the remaining properties fill the pair's
 * fields through the inherited setters.
 */
package com.ibm.hsg.sra.ct.svc;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

public class FlashCopy extends CopyPair {
	private boolean _changeRecordingEnabled = false;
	private boolean persistent = false;
	/**
	 * Stays -1 until setSequenceNumber is called; getFlashCopy does not set it.
	 */
	private long sequenceNumber = -1;
	private int state;
	private CIMObjectPath cimObjectPath;	
	private CIMObjectPath copGroup = null;	

	public FlashCopy(String id, String name, Lun src, Lun tgt) {
		super(id, name);
		this._sourceLun = src;
		this._targetLun = tgt;
		setCopyType(CopyPair.COPY_TYPE_FC);
	}

	public boolean isChangeRecordingEnabled() {
		return _changeRecordingEnabled;
	}
	public void setChangeRecordingEnabled(boolean changeRecordingEnabled) {
		this._changeRecordingEnabled = changeRecordingEnabled;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}	
	
	public boolean isPersistent() {
		return persistent;
	}
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

	public CIMObjectPath getCimObjectPath() {
		return cimObjectPath;
	}
	public void setCimObjectPath(CIMObjectPath cimObjectPath) {
		this.cimObjectPath = cimObjectPath;
	}

	public CIMObjectPath getCopGroup() {
		return copGroup;
	}

	public void setCopGroup(CIMObjectPath copGroup) {
		this.copGroup = copGroup;
	}	
	
	/**
	 * Each Lun is built from the SystemName and DeviceID keys of its reference path, and takes its
	 * name from the instance's SystemElementName or SyncedElementName property.
	 */
	public static FlashCopy getFlashCopy(CIMInstance cin) {
		String id = SVCService.getStringValue(cin, "Name");
		String name = SVCService.getStringValue(cin, "ElementName");
		CIMObjectPath tgtVolCop = SVCService.getCOPValue(cin, "SyncedElement");
		CIMObjectPath srcVolCop = SVCService.getCOPValue(cin, "SystemElement");
		String tgtLunId = SVCService.getStringValue(tgtVolCop, "DeviceID");
		String srcLunId = SVCService.getStringValue(srcVolCop, "DeviceID");

		Lun srcLun = new Lun(SVCService.getStringValue(srcVolCop, "SystemName"), srcLunId);
		Lun tgtLun = new Lun(SVCService.getStringValue(tgtVolCop, "SystemName"), tgtLunId);
		srcLun.setName(SVCService.getStringValue(cin, "SystemElementName"));
		tgtLun.setName(SVCService.getStringValue(cin, "SyncedElementName"));		
		srcLun.setCimObjectPath(srcVolCop);
		tgtLun.setCimObjectPath(tgtVolCop);

		String fcConsistencyGroup = SVCService.getStringValue(cin, "SynchronizedSetID");
		
		// A missing SynchronizedSetID becomes an empty string, so the group id is never null; the
		// membership check in CopyPair uses the group name instead.
		if (fcConsistencyGroup == null) 
			fcConsistencyGroup = "";
		
		FlashCopy fc = new FlashCopy(id, name, srcLun, tgtLun);
		// Persistent is the inverse of AutoDelete: a mapping that is not auto-deleted counts as
		// persistent.
		fc.setPersistent(!SVCService.getBooleanValue(cin, "AutoDelete"));
		// StartTime goes through the reformatting in CopyPair.setStartTime, while WhenSynced is
		// stored as received.
		fc.setStartTime(SVCService.getStringValue(cin, "StartTime"));
		fc.setFinishTime(SVCService.getStringValue(cin, "WhenSynced"));
		fc.setState(SVCService.getIntValue(cin, "SyncState"));
   	    fc.setConsistencyGroupId(fcConsistencyGroup);
   	    fc.setConsistencyGroupName(SVCService.getStringValue(cin, "SynchronizedSetName"));	
   	    
		fc.setCimObjectPath(cin.getObjectPath());	
		fc.setCopGroup(SVCService.getCOPValue(cin, "SynchronizedSet"));
		
		return fc;
	}

	/**
	 * Example output: "FlashCopy vol1, 12<=>vol2, 13 consistency group: 4 changevolume". The group
	 * part appears only for a non-blank id, and the suffix only when the target is a change
	 * volume.
	 */
	@Override
	public String toString() {
		String info = "FlashCopy " + _sourceLun.getName() + ", " 
			+ _sourceLun.getDevid() + "<=>" + _targetLun.getName() + ", " 
			+ _targetLun.getDevid();
		
		if (consistencyGroupId != null && !consistencyGroupId.trim().equals("")) {
			info += " consistency group: " + consistencyGroupId;
		}
		
		if (_targetLun.isChangeVolume()) {
			info += " changevolume";
		}
			
		return info;
	}

	@Override
	public boolean equals(Object o)
	{
		// Unlike CopyPair.equals, only another FlashCopy can match; the Luns are then compared the
		// same way.
		if (o == null || !(o instanceof FlashCopy))
			return false;
		
		FlashCopy rc = (FlashCopy)o;
		if (getSourceLun().equals(rc.getSourceLun()) &&
			getTargetLun().equals(rc.getTargetLun()))
		{
			return true;
		}
		return false;
	}
}
