/*
 * Declares the view of one remote-copy relationship: its id, name and type, the clusters on each
 * side by source/target and master/aux role, the primary side and the mirror mode. It also carries
 * mutable status as an error code, a set of warnings, progress and a freeze time, plus its CIM
 * object path.
 */
package com.ibm.hsg.sra.ct.svc;

import java.util.Set;

import org.sblim.wbem.cim.CIMObjectPath;

public interface IRemoteCopy {
	public String getId();
	public String getName();
	public int getType();
	public String getSourceClusterId();
	public String getTargetClusterId();
	public String getMasterClusterId();
	public String getAuxClusterId();
	public String getSourceClusterName();
	public String getTargetClusterName();
	public String getMasterClusterName();
	public String getAuxClusterName();
	public String getPeerClusterId(String clusterId);
	public String getPeerClusterName(String clusterName);
	public int getPrimary();
	public boolean isCyclingMode();
	public boolean isGlobalMirror();
	public boolean isMetroMirror();
	
	public int getNativeState();
	public void setErrorCode(int errorCode);
	public int getErrorCode();
	public void addWarning(int warning);
	public Set<Integer> getWarnings();
	public void setProgress(int percent);
	public void clearWarning();
	public int getProgress();
	public void setFreezeTime(String freezeTime);
	public String getFreezeTime();
	public CIMObjectPath getCIMObjectPath();
}
