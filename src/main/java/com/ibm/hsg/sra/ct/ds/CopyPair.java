/*
 * Models one copy relationship between a source Lun and a target Lun. Each pair carries a copy
 * type code, a session and a peer session number (NO_SESSION until set), and an invalid flag that
 * starts true. Equality and hashing look only at the two Luns, while ordering first compares copy
 * type and session, so two pairs that are equal can still compare as non-zero.
 */
package com.ibm.hsg.sra.ct.ds;

import java.util.Set;
import java.util.TreeSet;

public class CopyPair implements Comparable<CopyPair> {
	public static final int COPY_TYPE_MM 		= 0;
	public static final int COPY_TYPE_GM 		= 1;
	public static final int COPY_TYPE_MGM 		= 2;
	public static final int COPY_TYPE_FC 		= 3;
	public static final int COPY_TYPE_UNKNOWN 	= -1;
	/**
	 * Indexed by copy type; UNKNOWN (-1) has no valid index and is shown by the last entry.
	 */
	public static final String copyTypeName[] = {"Metro Mirror", "Global Mirror", "Metro Global Mirror", "Flash Copy", "Unknown"};
	public static final int NO_SESSION = 9999;
	
	protected Lun sourceLun = null;
	protected Lun targetLun = null;
	protected int copyType;
	protected int session = NO_SESSION;
	protected int peerSession = NO_SESSION;
	private boolean _invalid = true;
	private int errorCode = 77777;
	private Set<Integer> warnings = new TreeSet<Integer>();

	public Lun getSourceLun() {
		return sourceLun;
	}
	
	public void setSourceLun (Lun _sourceVol) {
		this.sourceLun = _sourceVol;
	}	
	
	public Lun getTargetLun() {
		return targetLun;
	}

	public void setTargetLun (Lun _targetVol) {
		this.targetLun = _targetVol;
	}
	
	public int getCopyType() {
		return copyType;
	}
	
	public void setCopyType(int _copyType) {
		this.copyType = _copyType;
	}
	
	public int getSession() {
  	  return session;
	}

	public void setSession(int session) {
  	  this.session = session;
	}
	
	public int getPeerSession() {
		return peerSession;
	}
	
	public void setPeerSession(int peerSession) {
		this.peerSession = peerSession;
	}
	
	public boolean isInvalid() {
		return _invalid;
	}

	public void setInvalid(boolean invalid) {
		this._invalid = invalid;
	}	

	public String toString() {
		// Any type code outside -1 to 3 throws ArrayIndexOutOfBoundsException, and a null source
		// or target Lun throws NullPointerException.
		return (copyType == COPY_TYPE_UNKNOWN ? copyTypeName[copyTypeName.length - 1] : copyTypeName[copyType]) + " [" + sourceLun.getDevId() + "]:[" +
		targetLun.getDevId() + "]:SessionId[" + session + "]:PeerSessionId[" +
		peerSession + "]";
	}

	/**
	 * Equality and hashCode look only at source and target.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof CopyPair)) {
			return false;
		}
		CopyPair rc = (CopyPair) o;
		if (getSourceLun().equals(rc.getSourceLun())
				&& getTargetLun().equals(rc.getTargetLun())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the string sourceDevId:targetDevId, so both Luns must be set.
		String t = getSourceLun().getDevId() + ":" + getTargetLun().getDevId();
		return t.hashCode();
	}
	
	/**
	 * Pairs of different type are ordered by their copy type.
	 */
	public int compareTo (CopyPair o) {
		// A null argument sorts this pair after it.
		int cmp = 1;
		if (o == null)
			return cmp; 
		if (this.copyType != o.getCopyType())
			return this.copyType < o.getCopyType() ? -1 : 1;
		// The lower session sorts first; for example sessions 1 against 2 give -1 and 2 against 1
		// give 1.
		if (o.getSession() > this.getSession())
			cmp = -1;
		else if (o.getSession() == this.getSession())
			cmp = 0;
		
		// With the same type and session, the order falls back to the source Lun, then to the
		// target Lun.
		if (cmp == 0) {
			cmp = this.getSourceLun().compareTo(o.getSourceLun());
			if (cmp == 0) {
				cmp = this.getTargetLun().compareTo(o.getTargetLun());
			}
		}
		
		return cmp;
	}
}
