/*
 * Holds one remote-copy logical path between a primary and a secondary LSS. It records the two LSS
 * and array ids, the port pairs the path uses, the remote WWNN, a state code and the NI path it
 * was read from. getPPRCPath fills every field from an NILogicalPPRCPath, and the setters let
 * callers build or adjust one by hand.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

import java.util.Vector;

/**
 * Used to keep remote copy (PPRC) logical paths information 
 *
 */
public class PPRCPath {
	private NIESSID primaryArrayId;
	private NIESSID secondArrayId;
	private NILSSID primaryLssId;
	private NILSSID secondaryLssId;
	/**
	 * Parallel to secondaryPorts: entry i in each vector comes from the same path data record.
	 */
	private Vector<NIHostPortID> primaryPorts;
	private Vector<NIHostPortID> secondaryPorts;
	private long remoteWWN;
	private NILogicalPPRCPath niLogicalPPRCPath;
	private int state;
	
	public NIESSID getPrimaryArrayId() {
		return primaryArrayId;
	}
	public void setPrimaryArrayId(NIESSID localArrayId) {
		this.primaryArrayId = localArrayId;
	}
	public NIESSID getSecondaryArrayId() {
		return secondArrayId;
	}
	public void setSecondaryArrayId(NIESSID remoteArrayId) {
		this.secondArrayId = remoteArrayId;
	}
	public NILSSID getPrimaryLssId() {
		return primaryLssId;
	}
	public void setPrimaryLssId(NILSSID primaryLssId) {
		this.primaryLssId = primaryLssId;
	}
	public NILSSID getSecondaryLssId() {
		return secondaryLssId;
	}
	public void setSecondaryLssId(NILSSID secondaryLssId) {
		this.secondaryLssId = secondaryLssId;
	}
	public Vector<NIHostPortID> getPrimaryPorts() {
		return primaryPorts;
	}
	public void setPrimaryPorts(Vector<NIHostPortID> primaryPorts) {
		this.primaryPorts = primaryPorts;
	}
	public Vector<NIHostPortID> getSecondaryPorts() {
		return secondaryPorts;
	}
	public void setSecondaryPorts(Vector<NIHostPortID> secondaryPorts) {
		this.secondaryPorts = secondaryPorts;
	}
	public long getRemoteWWN() {
		return remoteWWN;
	}
	public void setRemoteWWN(long remoteWWN) {
		this.remoteWWN = remoteWWN;
	}
	public NILogicalPPRCPath getNiLogicalPPRCPath() {
		return niLogicalPPRCPath;
	}
	public void setNiLogicalPPRCPath(NILogicalPPRCPath niLogicalPPRCPath) {
		this.niLogicalPPRCPath = niLogicalPPRCPath;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public static PPRCPath getPPRCPath(NILogicalPPRCPath niLogicalPPRCPath) {
		NILogicalPPRCPathData[] data = niLogicalPPRCPath.getPPRCPathData();
		
		PPRCPath pp = new PPRCPath();
		// Reads the first data record, so the path must carry at least one.
		pp.setState(data[0].getPPRCPathStatus().getPathState());

		Vector<NIHostPortID> pPorts = new Vector<NIHostPortID>();
		Vector<NIHostPortID> sPorts = new Vector<NIHostPortID>();
		for (int i = 0; i < data.length; i ++){
			pPorts.add(data[i].getPrimaryPortID());
			// Secondary port IDs are cast to NIHostPortID, so each record must hold one.
			sPorts.add((NIHostPortID)data[i].getSecondaryPortID());
		}
		pp.setPrimaryPorts(pPorts);
		pp.setSecondaryPorts(sPorts);
		pp.setNiLogicalPPRCPath(niLogicalPPRCPath);
		
		NIResourceIDPair rcidp = niLogicalPPRCPath.getResourcePair();
		// The pair's source is the primary LSS and its target the secondary; each LSS id also
		// supplies its array id.
		NILSSID slssid = (NILSSID)rcidp.getSource();
		NILSSID tlssid = (NILSSID)rcidp.getTarget();
		
		pp.setPrimaryLssId(slssid);
		pp.setSecondaryLssId(tlssid);
		
		pp.setPrimaryArrayId(slssid.getESS());
		pp.setSecondaryArrayId(tlssid.getESS());
		pp.setRemoteWWN(niLogicalPPRCPath.getTargetWWNN());
		// The state stored last comes from the logical path itself.
		pp.setState(niLogicalPPRCPath.getState());
		return pp;
	}
}
