/*
 * Describes one volume by its dash-separated device id. Each time the id is set, the array id,
 * serial number, volume id and LSS number are derived from it. Other attributes come from setters
 * or, through setNIVolume, from an NI volume record, which also becomes the preferred source of
 * the NI volume ID. Equality, ordering and hashing all use the device id, with equality ignoring
 * case.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;

import java.util.Set;

/**
 * Represents a logical unit of communication network. If this represents a 
 * physical disk in a disk array, it contains the particulars for locating the 
 * requested disk in the disk array and the resources that enable access to 
 * that disk.
 *
 */

public class Lun implements Comparable<Lun> {

    private String devid;
   
	private String arrayId;
    
    private Set<String> volgrps;
    
    private Set<String> wwpns;

    private int extPoolNumber;
    
	private int lss;
    
    private String serialNumber;
    
    private long capacity;
    
    private NIVolume niVolume;
    
    private NIVolumeID niVolumeID;
    
    private String wwn;
    
    private String id;
    
    private String name;   

	private int slot ;
	
    public Lun(String deviceId) {
        setDevid(deviceId);
    }

    public String getDevId() {
        return devid;
    }
    
    public void setDevid(String devid) {
        // Upper-casing here keeps the case-sensitive hashCode and compareTo consistent with the
        // case-insensitive equals.
        this.devid = devid.toUpperCase();
        // Needs at least three dash-separated parts and a third part starting with two hex digits,
        // or the split or parse throws; for example "a-b-1f02" gives arrayId "A-B", serialNumber
        // "B1F02", id "1F02" and lss 0x1F = 31.
        String[] ids = this.devid.split("-");
        serialNumber = ids[1] + ids[2];
        id=ids[2];
       
        arrayId = ids[0] + "-" + ids[1];
        
        lss = Integer.parseInt(id.substring(0,2), 16);
    }

    public String getArrayId() {
        return arrayId;
    }

    
    public Set<String> getVolgrps() {
        return volgrps;
    }

    public void setVolgrps(Set<String> volgrps) {
        this.volgrps = volgrps;
    }

    public Set<String> getWwpns() {
        return wwpns;
    }

    public void setWwpns(Set<String> wwpns) {
        this.wwpns = wwpns;
    }
  

    public int getLss() {
		return lss;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getWWN() {
		return this.wwn;
	}

	public void setWWN(String uuid) {
		this.wwn = uuid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		// A missing or blank name is replaced by the serial number, and that value is kept for
		// later calls.
		if(name == null || name.trim().equals("")) {
			name = serialNumber;
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public int getExtPoolNumber() {
		return extPoolNumber;
	}

	public void setExtPoolNumber(int extPoolNumber) {
		this.extPoolNumber = extPoolNumber;
	}


	public NIVolume getNIVolume() {
		return niVolume;
	}

	public void setNIVolume(NIVolume niVolume) {
		this.niVolume = niVolume;
		this.name = niVolume.getUserName();
		if (this.name == null || this.name.trim().isEmpty()) {
			this.name = devid;
		}
		// Capacity and extent pool number are copied from the NI volume, so the volume and its
		// extent pool must both be non-null.
		this.capacity = niVolume.getCapacity();
		this.extPoolNumber = niVolume.getExtentPool().getExtentPoolNumber();
		this.name = niVolume.getUserName();
	}

	
    public NIVolumeID getNiVolumeID() {
    	// An attached NI volume takes priority over any ID given through setNiVolumeID.
    	if(niVolume != null)
			return (NIVolumeID) niVolume.getID();
		return niVolumeID;
	}

	public void setNiVolumeID(NIVolumeID niVolumeID) {
		this.niVolumeID = niVolumeID;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public String toString() {
        return devid;
    }

    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof Lun)) {
            Lun lun = (Lun)obj;
            return getDevId().equalsIgnoreCase(lun.getDevId());
        } else {
            return false;
        }
    }
    
    public int compareTo(Lun o) {
        // Device ids compare case-sensitively, but both are upper-cased, so the order agrees with
        // equals; against null this Lun sorts after.
        if ((o != null) && (o instanceof Lun)) {
            return getDevId().compareTo(o.getDevId());
        } else {
            return 1;
        } 
    }
    
    public int hashCode() {
    	// Use the devid as hashcode.
		return getDevId().hashCode();
    }

	public NIDataType getDataType() {
		if (niVolume == null)
			return null;
		return niVolume.getDataType();
	}

	// Return true if is TSE volume (storage allocation method 1, thin provisioning)
	public boolean isTSE() {
		if (niVolume == null)
			return false;
		if (niVolume.getStorageAllocationMethod() == 1)
			return true;
		return false;
	}

	public boolean isDataTypeBlock512() {
		// Compares the text form of the data type, so an NI volume must be attached before this is
		// called.
		if (this.getDataType().toString().equals("NIDataTypeBlock512")){
			return true;	
		}
		return false;
	}
}
