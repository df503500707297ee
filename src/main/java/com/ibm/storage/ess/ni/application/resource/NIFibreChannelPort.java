package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;

/**
 * A fibre channel I/O port of a storage image.
 */
public interface NIFibreChannelPort extends NIResource {

	public String getLocation();

	public long getWWPN();

	public int getDestinationID();

	public int getPortMaskBitIndex();

	public String getLogicalName();

	public NIFabricTopology getTopology();

	public boolean isAnonymousSCSIAccess();

	public boolean isAnonymousFICONEnabled();

	public int getAnonymousFICONPortGroup();

	public NIVolumeGroupID getAnonymousFICONVolumeGroup();
}
