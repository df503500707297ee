/*
 * Holds SRA option settings as typed fields: the flags default to false and the group and type
 * numbers to 0 until set. The accessors only store and return values, with no checks or
 * conversion.
 */
package com.ibm.hsg.sra.ct.svc;

public class SVCSRAOption {

	private boolean preconfig;
	private int testMdiskGrp;
	private int volumeType;
	private boolean protectSource;
	private boolean protectTarget;
	private int localProtectMdiskGrp;
	private int peerProtectMdiskGrp;
	
	public boolean isPreconfig() {
		return preconfig;
	}
	public void setPreconfig(boolean preconfig) {
		this.preconfig = preconfig;
	}
	public int getTestMdiskGrp() {
		return testMdiskGrp;
	}
	public void setTestMdiskGrp(int testMdiskGrp) {
		this.testMdiskGrp = testMdiskGrp;
	}
	public int getVolumeType() {
		return volumeType;
	}
	public void setVolumeType(int volumeType) {
		this.volumeType = volumeType;
	}
	public boolean isProtectSource() {
		return protectSource;
	}
	public void setProtectSource(boolean protectSource) {
		this.protectSource = protectSource;
	}
	public boolean isProtectTarget() {
		return protectTarget;
	}
	public void setProtectTarget(boolean protectTarget) {
		this.protectTarget = protectTarget;
	}
	public int getLocalProtectMdiskGrp() {
		return localProtectMdiskGrp;
	}
	public void setLocalProtectMdiskGrp(int localProtectMdiskGrps) {
		this.localProtectMdiskGrp = localProtectMdiskGrps;
	}
	public int getPeerProtectMdiskGrp() {
		return peerProtectMdiskGrp;
	}
	public void setPeerProtectMdiskGrp(int peerProtectMdiskGrps) {
		this.peerProtectMdiskGrp = peerProtectMdiskGrps;
	}
}
