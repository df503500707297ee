/*
 * Holds one storage cluster's id, name, code level and feature flags; all flags start false, and
 * each flag setter logs the new value with the cluster's name and id. Two instances are equal when
 * their ids match ignoring case, and hashCode is built to agree with that.
 */
package com.ibm.hsg.sra.ct.svc;

public class SVCCluster {
	private static IBMLogger log = new IBMLogger("SVCCluster");
	private String name;
	/**
	 * The constructor always overwrites this default, even with null.
	 */
	private String codeLevel = "unknown";
	private String id;
	private boolean globalMirror = false;
	private boolean metroMirror  = false;
	private boolean flashCopy    = false;
	private boolean spaceEfficientVDisk = false;
	private boolean compressedVDisk     = false;
	private boolean iSCSISupport = false;
	
	public SVCCluster(String id, String name, String codeLevel){
		this.name = name;
		this.id = id;
		this.codeLevel = codeLevel;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCodeLevel() {
		return codeLevel;
	}
	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isGlobalMirrorEnabled() {
		return globalMirror;
	}
	public void setGlobalMirrorEnabled(boolean globalMirror) {
		log.printDebug("Array " + name + " " + id + " global mirror enabled: " + globalMirror, "info");
		this.globalMirror = globalMirror;
	}
	public boolean isMetroMirrorEnabled() {
		return metroMirror;
	}
	public void setMetroMirrorEnabled(boolean metroMirror) {
		log.printDebug("Array " + name + " " + id + " metro mirror enabled: " + metroMirror, "info"); 
		this.metroMirror = metroMirror;
	}
	public boolean isFlashCopyEnabled() {
		return flashCopy;
	}
	public void setFlashCopyEnabled(boolean flashCopy) {
		log.printDebug("Array " + name + " " + id + " flash copy enabled: " + flashCopy, "info");
		this.flashCopy = flashCopy;
	}
	public boolean isSpaceEfficientVDiskEnabled() {
		return spaceEfficientVDisk;
	}
	public void setSpaceEfficientVDiskEnabled(boolean spaceEfficientVDisk) {
		log.printDebug("Array " + name + " " + id + " space efficient vdisk enabled: " + spaceEfficientVDisk, "info");
		this.spaceEfficientVDisk = spaceEfficientVDisk;
	}
	public boolean isCompressedVDiskEnabled() {
		return compressedVDisk;
	}
	public void setCompressedVDiskEnabled(boolean compressedVDisk) {
		log.printDebug("Array " + name + " " + id + " compressed vdisk enabled: " + compressedVDisk, "info");
		this.compressedVDisk = compressedVDisk;
	}
	public boolean isISCSISupportEnabled() {
		return iSCSISupport;
	}
	public void setISCSISupportEnabled(boolean isSCSISupport) {
		log.printDebug("Array " + name + " " + id + " ISCSI enabled: " + isSCSISupport, "info");
		this.iSCSISupport = isSCSISupport;
	}
	
	@Override
	public boolean equals(Object o) {
		// A null id on either side gives false, even when o is this object.
		if (!(o instanceof SVCCluster) || id == null || ((SVCCluster)o).getId() == null) return false;
		return id.equalsIgnoreCase(((SVCCluster)o).getId());
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		for (int i = 0; id != null && i < id.length(); i++) {
			// Folding each char through upper then lower case gives the same hash to ids that
			// equalsIgnoreCase treats as equal; for example ab and AB both give 31*97+98 = 3105. A
			// null id hashes to 0.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
		}
		return h;
	}
}
