package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;

/**
 * Settings recommended for the host ports of one host type.
 */
public class NIPortProfile {

	private final String portProfile;

	private final int recommendedAddressDiscovery;

	private final int recommendedLogicalBlockSize;

	private final NIVolumeGroupType volumeGroupType;

	public NIPortProfile(String portProfile, int recommendedAddressDiscovery, int recommendedLogicalBlockSize,
			NIVolumeGroupType volumeGroupType) {
		this.portProfile = portProfile;
		this.recommendedAddressDiscovery = recommendedAddressDiscovery;
		this.recommendedLogicalBlockSize = recommendedLogicalBlockSize;
		this.volumeGroupType = volumeGroupType;
	}

	/**
	 * @return the host type name of the profile
	 */
	public String getPortProfile() {
		return portProfile;
	}

	/**
	 * One of the ADDRESS_DISCOVERY constants of NIConfigurationAdvisor.
	 */
	public int getRecommendedAddressDiscovery() {
		return recommendedAddressDiscovery;
	}

	/**
	 * Bytes per logical block: 512 or 520 in the shown profiles.
	 */
	public int getRecommendedLogicalBlockSize() {
		return recommendedLogicalBlockSize;
	}

	/**
	 * @return the kind of volume group the host type works with
	 */
	public NIVolumeGroupType getVolumeGroupType() {
		// Matched by identity in getCompatibleHostTypes.
		return volumeGroupType;
	}
}
