package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * A volume group.
 */
public interface NIVolumeGroup extends NIResource {

	public String getName();

	public NIVolumeGroupType getType();

	public NIVolumeGroupVolumeList getVolumeGroupList();

	public void setVolumeGroupList(NIVolumeGroupVolumeList volumeList);
}
