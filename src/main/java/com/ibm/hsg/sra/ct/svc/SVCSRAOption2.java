/*
 * Holds the same option set as SVCSRAOption kept as raw strings. The three flag getters turn their
 * text into a boolean on each call, while the other getters return the stored text unchanged.
 */
package com.ibm.hsg.sra.ct.svc;

public class SVCSRAOption2 {
	
	private String preconfig;
	private String testMdiskGrp;
	private String volumeType;
	private String protectSource;
	private String protectTarget;
	private String localProtectMdiskGrp;
	private String peerProtectMdiskGrp;

	
	/**
	 * True only for the text true in any letter case; any other text, such as yes or 1, gives
	 * false, and an unset field throws NullPointerException because the comparison is called on
	 * it.
	 */
	public boolean isPreconfig() {
		if (preconfig.compareToIgnoreCase("true")==0)
			return true;
		else
			return false;
	}
	public void setPreconfig(String preconfig) {
		this.preconfig = preconfig;
	}
	public String getTestMdiskGrp() {
		return testMdiskGrp;
	}
	public void setTestMdiskGrp(String testMdiskGrp) {
		this.testMdiskGrp = testMdiskGrp;
	}
	public String getVolumeType() {
		return volumeType;
	}
	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}
	/**
	 * Same rule as isPreconfig: only true in any case counts, and null throws.
	 */
	public boolean isProtectSource() {
		if (protectSource.compareToIgnoreCase("true")==0)
			return true;
		else
			return false;
	}
	public void setProtectSource(String protectSource) {
		this.protectSource = protectSource;
	}
	/**
	 * Same rule as isPreconfig: only true in any case counts, and null throws.
	 */
	public boolean isProtectTarget() {
		if (protectTarget.compareToIgnoreCase("true")==0)
			return true;
		else
			return false;
	}
	public void setProtectTarget(String protectTarget) {
		this.protectTarget = protectTarget;
	}
	public String getLocalProtectMdiskGrp() {
		return localProtectMdiskGrp;
	}
	public void setLocalProtectMdiskGrp(String localProtectMdiskGrps) {
		this.localProtectMdiskGrp = localProtectMdiskGrps;
	}
	public String getPeerProtectMdiskGrp() {
		return peerProtectMdiskGrp;
	}
	public void setPeerProtectMdiskGrp(String peerProtectMdiskGrps) {
		this.peerProtectMdiskGrp = peerProtectMdiskGrps;
	}

	
}
