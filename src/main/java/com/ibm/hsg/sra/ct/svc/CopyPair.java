/*
 * Models one copy relationship between a source and a target Lun, with its copy type, progress,
 * start and finish times, and consistency-group membership. Equality ignores copy type and
 * compares only the two Luns. Ordering puts copy type first, then the source Lun, then the target
 * Lun. toString, equals, hashCode and compareTo all dereference both Luns, so both must be set
 * before a pair is compared, hashed or printed.
 */
package com.ibm.hsg.sra.ct.svc;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CopyPair implements Comparable<CopyPair> {
	/**
	 * compareTo orders by these numeric values, so a sorted list runs MGM (0), FC (1), GM (2),
	 * then MM (3), with unknown (-1) first.
	 */
	public static final int COPY_TYPE_MM = 3;
	public static final int COPY_TYPE_GM = 2;
	public static final int COPY_TYPE_MGM = 0;
	public static final int COPY_TYPE_FC = 1;
	public static final int COPY_TYPE_UNKNOWN = -1;

	protected String id;
	protected String name;
	protected String clusterId;
	protected Lun _sourceLun = null; // source lun
	protected Lun _targetLun = null; // target lun
	protected int _copyType;
	protected int progress = 0;

	protected String startTime = null;
	protected String finishTime = null;

	protected String consistencyGroupId = null;
	protected String consistencyGroupName = null;

	public CopyPair(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Lun getSourceLun() {
		return _sourceLun;
	}
	public void setSourceLun(Lun _sourceVol) {
		this._sourceLun = _sourceVol;
	}
	
	public Lun getTargetLun() {
		return _targetLun;
	}

	public void setTargetLun(Lun _targetVol) {
		this._targetLun = _targetVol;
	}

	public int getCopyType() {
		return _copyType;
	}

	public void setCopyType(int _copyType) {
		this._copyType = _copyType;
	}

	public String getStartTime() {
		startTime = "2009-07-10T03:30:00.0";
		return startTime;
	}

	/**
	 * Converts a yyMMddHHmmss string into yyyy-MM-dd, a literal T, then HH:mm:ss.S. A null
	 * argument leaves the current value unchanged, and an unparsable one falls back to a fixed
	 * default timestamp.
	 */
	public void setStartTime(String startTime) {
		if (startTime == null) return; 
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		SimpleDateFormat vsdfy = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat vsdft = new SimpleDateFormat("HH:mm:ss.S");

		try {
			Date date = sdf.parse(startTime);
			this.startTime = vsdfy.format(date) + "T" + vsdft.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			this.startTime = "2009-07-10T03:30:00.0";
		}

	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getConsistencyGroupId() {
		return consistencyGroupId;
	}

	public void setConsistencyGroupId(String consistencyGroupId) {
		this.consistencyGroupId = consistencyGroupId;
	}

	public String getConsistencyGroupName() {
		return consistencyGroupName;
	}

	public void setConsistencyGroupName(String consistencyGroupName) {
		this.consistencyGroupName = consistencyGroupName;
	}

	/**
	 * Decided by the group name, not the id; a null, empty or whitespace-only name means no group.
	 */
	public boolean isInConsistencyGroup() {
		if (consistencyGroupName != null && !consistencyGroupName.trim().equals(""))
			return true;

		return false;
	}
	
	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String cluserId) {
		this.clusterId = cluserId;
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String toString(){
		return _copyType+":"+_sourceLun.getDevid()+":"+_targetLun.getDevid();
	}
	public boolean equals(Object o)
	{
		// Accepts any CopyPair, including subclasses such as FlashCopy, and compares only the two
		// Luns, so copy type does not affect the result.
		if (o == null || !(o instanceof CopyPair))
			return false;
		
		CopyPair rc = (CopyPair)o;
		if (getSourceLun().equals(rc.getSourceLun()) &&
			getTargetLun().equals(rc.getTargetLun()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Hashes a string built from the source Lun's cluster id and the device ids of the source and
	 * target Luns.
	 */
	public int hashCode()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CopyPair-")
			.append(getSourceLun().getClusterId()).append("-").append(getSourceLun().getDevid())
			.append(":").append(getSourceLun().getClusterId()).append("-").append(getTargetLun().getDevid());
		
		 return sb.toString().hashCode();
	}

	/**
	 * Give preference to source lun when compare 2 CopyPair objects
	 */
	@Override
	public int compareTo(CopyPair o) {
		// A null argument compares as greater; pairs of different copy types are ordered by copy type.
		if (o == null)
			return 1;
		if (this._copyType != o.getCopyType())
			return (this._copyType < o.getCopyType()) ? -1 : 1;
		
		int cmp = this.getSourceLun().compareTo(o.getSourceLun());
		if (cmp == 0) {
			cmp = this.getTargetLun().compareTo(o.getTargetLun());
		}
		return cmp;
	}
}
