package com.ibm.hsg.sra.ct.svc;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * LUN (i.e., CIM Logical Device) related information.
 */
public class Lun implements Comparable<Lun> {
	/**
	 * Name of the LUN
	 */
	private String name;
	/**
	 * DeviceID of the LUN
	 */
	private String devid;
	/*
	 * UniqueID of the LUN
	 */
	private String wwn;
	/**
	 * CIMObjectPath of the LUN
	 */
	private CIMObjectPath cimObjectPath;
	/**
	 * Size of LUN
	 */
	private BigInteger capacity;
	/**
	 * IOGroup that the LUN belongs to
	 */
	private String iogroup;
	/**
	 * ID of the SVC
	 */
	private String clusterId;
	/**
	 * used for referencing a volume (i.e. clusterId + devid)
	 */
	private String id;
	/**
	 * Host (aka Volume Map or Volume Group)
	 */
	private Set<String> hosts = new HashSet<String>();
	/**
	 * Host ports
	 */
	private Set<String> wwpns = new HashSet<String>();
	/*
	 * SCSI slot
	 */
	private int slot;
	/*
	 * was/will be swapped by this test/failover/fallback
	 */
	private boolean changeVolume = false;
	// peer lun information
	private String peerLunDevId = null;
	private String peerLunDevWWN = null;

	/**
	 * The id is built from the upper-cased devid, so for example cluster "0001" and device "a1"
	 * give the id "0001-A1". The deviceId must not be null, because setDevid upper-cases it.
	 */
	public Lun(String clusterId, String deviceId) {
		setDevid(deviceId);
		this.clusterId = clusterId;
		this.id = this.clusterId + "-" + this.devid;
	}

	/**
	 * @return the devid
	 */
	public String getDevid() {
		return devid;
	}

	/**
	 * @param devid
	 *            the devid to set
	 */
	public void setDevid(String devid) {
		// The devid is stored upper-case, so ids, hash codes and compareTo all see one spelling of
		// the same device.
		this.devid = devid.toUpperCase();
	}

	/**
	 * @return the clusterId
	 */
	public String getClusterId() {
		return clusterId;
	}

	/**
	 * @return the hosts
	 */
	public Set<String> getVolgrps() {
		return hosts;
	}

	/**
	 * @param volgrps
	 *            the hosts to set
	 */
	public void setVolgrps(Set<String> volgrps) {
		this.hosts = volgrps;
	}

	/**
	 * @return the wwpns
	 */
	public Set<String> getWwpns() {
		return wwpns;
	}

	/**
	 * @param wwpns
	 *            the wwpns to set
	 */
	public void setWwpns(Set<String> wwpns) {
		this.wwpns = wwpns;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the wwn
	 */
	public String getWWN() {
		return wwn;
	}

	/**
	 * @param uuid
	 *            the wwn to set
	 */
	public void setWWN(String uuid) {
		this.wwn = uuid;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the size
	 */
	public BigInteger getCapacity() {
		return capacity;
	}

	/**
	 * @param capacity
	 *            the size to set
	 */
	public void setCapacity(BigInteger capacity) {
		this.capacity = capacity;
	}

	/**
	 * @return the cimObjectPath
	 */
	public CIMObjectPath getCimObjectPath() {
		return cimObjectPath;
	}

	/**
	 * @param cimObjectPath
	 *            the cimObjectPath to set
	 */
	public void setCimObjectPath(CIMObjectPath cimObjectPath) {
		this.cimObjectPath = cimObjectPath;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public boolean isChangeVolume() {
		return changeVolume;
	}

	public void setChangeVolume(boolean changeVolume) {
		this.changeVolume = changeVolume;
	}

	public String getIogroup() {
		return iogroup;
	}

	public void setIogroup(String iogroup) {
		this.iogroup = iogroup;
	}

	public String getPeerLunDevid() {
		return peerLunDevId;
	}

	public void setPeerLunDevId(String peerLun) {
		this.peerLunDevId = peerLun;
	}

	public String getPeerLunWWN() {
		return peerLunDevWWN;
	}

	public void setPeerLunDevWWN(String peerLunDevWWN) {
		this.peerLunDevWWN = peerLunDevWWN;
	}

	/**
	 * @return -- to help debug
	 */
	public String toString() {
		return devid;
	}

	/**
	 * Static create function to return a Lun
	 */
	public static Lun getLun(CIMInstance cin) {
		String clusterId = SVCService.getStringValue(cin, "SystemName");
		String deviceId = SVCService.getStringValue(cin, "DeviceID");

		Lun lun = new Lun(clusterId, deviceId);
		lun.setCapacity(SVCService.getBigIntValue(cin, "NumberOfBlocks", 0));
		lun.setWWN(SVCService.getStringValue(cin, "UniqueID"));
		lun.setName(SVCService.getStringValue(cin, "ElementName"));
		lun.setIogroup(SVCService.getStringValue(cin, "GroupID"));
		lun.setCimObjectPath(cin.getObjectPath());

		return lun;
	}

	/**
	 * Two LUNs are equal when clusterId and devid match without regard to case. The devid is
	 * already upper-case, but the clusterId is not normalised, so equal LUNs whose cluster ids
	 * differ only in case get different hash codes.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof Lun) {
			Lun lun = (Lun) obj;
			if (this.getClusterId().equalsIgnoreCase(lun.getClusterId())
					&& this.getDevid().equalsIgnoreCase(lun.getDevid()))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * The order is by the "clusterId-devid" string and is case-sensitive, while equals ignores
	 * case. A null argument sorts this LUN after it.
	 */
	public int compareTo(Lun o) {
		if (o == null)
			return 1;
		if (o instanceof Lun) {
			Lun lun = o;

			return (this.getClusterId() + "-" + this.getDevid())
					.compareTo(lun.getClusterId() + "-" + lun.getDevid());
		} else
			return 1;
	}

	/**
	 * The hash uses the same two fields as equals, with a "LUN" prefix, so "0001" and "A1" hash
	 * the string "LUN0001-A1".
	 */
	public int hashCode() {
		return (new StringBuilder("LUN").append(this.getClusterId())
				.append("-").append(this.getDevid())).toString().hashCode();
	}

	/**
	 * Hosts, wwpns, slot and the peer LUN fields are not carried over, so the copy starts with
	 * empty sets, slot 0 and no peer. The CIM path and capacity objects are shared with the
	 * original.
	 */
	public Lun clone() {
		Lun metroLun = new Lun(this.clusterId, this.devid);
		metroLun.setWWN(this.wwn);
		metroLun.setName(this.name);
		metroLun.setCapacity(this.capacity);
		metroLun.setIogroup(this.iogroup);
		metroLun.setChangeVolume(this.changeVolume);
		metroLun.setCimObjectPath(this.cimObjectPath);
		return metroLun;
	}
}
