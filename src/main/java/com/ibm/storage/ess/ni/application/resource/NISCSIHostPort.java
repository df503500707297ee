package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;

/**
 * A SCSI host port defined on a storage image.
 */
public interface NISCSIHostPort extends NIResource {

	/**
	 * WWPN held as a 64-bit long.
	 */
	public long getWWPN();

	/**
	 * @return the user's name of the host the port belongs to
	 */
	public String getName();

	public String getHostType();

	public void setHostType(String hostType);

	public NIVolumeGroupID getVolumeGroup();

	public void setVolumeGroup(NIVolumeGroupID volumeGroup);

	/**
	 * I/O ports this host port may log in through; NIPortMask prints them as 48 bytes of hex.
	 */
	public NIPortMask getPortMask();

	public void setPortMask(NIPortMask portMask);

	public void setPortGroup(int portGroup);

	public void setAttachingPortTopology(NIFabricTopologyScsiFcp topology);

	public void setAddressDiscovery(int addressDiscovery);

	public void setLogicalBlockSize(int logicalBlockSize);
}
