/*
 * Holds descriptive data about one storage system through plain getters and setters: its id, model
 * and vendor, image name and vendor, replication software name and version, plus a list of peer
 * storage system ids that only grows.
 */
package com.ibm.hsg.sra.ct.ds;

import java.util.Vector;

public class ArrayInfo {
	/**
	 * Public as well as exposed through accessors, so it can be written without going through
	 * setArrayId.
	 */
	public String arrayId;
	private String  modelName;
	private String modelVendor;	  //vendor of this Storage System.
	private String name;		  //image name
	private String vendor;        //vendor of the image
	private String replicatoinSWName;
	private String replicationSWVersion;

	/**
	 * Starts empty rather than null, so getPeerArrayIds never returns null; Vector.add does not
	 * check for duplicates, so a repeated id is stored twice.
	 */
	private Vector<String> peerArrayIds=new Vector<String>();
	
	public String getArrayId() {
		return arrayId;
	}
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String model) {
		this.modelName = model;
	}
	public String getModelVendor() {
		return modelVendor;
	}
	public void setModelVendor(String vendor) {
		this.modelVendor = vendor;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getReplicatoinSWName() {
		return replicatoinSWName;
	}
	public void setReplicatoinSWName(String replicatoinSWName) {
		this.replicatoinSWName = replicatoinSWName;
	}
	public String getReplicationSWVersion() {
		return replicationSWVersion;
	}
	public void setReplicationSWVersion(String replicationSWVersion) {
		this.replicationSWVersion = replicationSWVersion;
	}
	
	/**
	 * Returns the live vector held by this object, so changes a caller makes to it show up here.
	 */
	public Vector<String> getPeerArrayIds() {
		return peerArrayIds;
	}
	
	public void addPeerArrayId(String peerArrayId)
	{
		this.peerArrayIds.add(peerArrayId);
	}
}
