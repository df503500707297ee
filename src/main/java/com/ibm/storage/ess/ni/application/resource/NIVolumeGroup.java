package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * A volume group.
 */
public interface NIVolumeGroup extends NIResource {

	public String getName();

	/**
	 * The name the user gave the group, as sent to the console; the same as getName.
	 */
	public String getUserName();

	/**
	 * Type of the group; the list from getVolumeGroupList may be a SCSI map or mask list.
	 */
	public NIVolumeGroupType getType();

	public NIVolumeGroupVolumeList getVolumeGroupList();

	public void setVolumeGroupList(NIVolumeGroupVolumeList volumeList);

	/**
	 * @return the volumes as applications before volume group lists named them, or null
	 */
	public NIVolumeMap getVolumeMap();
}
