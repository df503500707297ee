package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.resource.NIAuxVolumeImpl;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;

/**
 * Makes new resources to hand to the configuration services' create requests.
 */
public final class NIResourceFactory {

	/**
	 * Only static factory methods; the class is never instantiated.
	 */
	private NIResourceFactory() {
	}

	/**
	 * A new volume, not yet on the storage image.
	 *
	 * @param capacity in 512-byte blocks
	 */
	public static NIVolume newVolume(NILSSID lss, int volumeNumber, String userName, NIExtentPoolID extentPool,
			NIDataType dataType, NIVolumeType volumeType, long capacity, int storageAllocationMethod,
			int extentAllocationMethod) {
		// LSS number goes in the high byte, volume number in the low byte: LSS 0x1A with volume 5
		// gives "1A05". A volume number over 255 overlaps the LSS bits.
		String number = Integer.toHexString((lss.getLSSNumber() << 8) | volumeNumber).toUpperCase();
		// Pads to four hex digits: LSS 0 with volume 0x0F gives "000F". Longer results are kept as
		// they are.
		while (number.length() < 4) {
			number = "0" + number;
		}
		return new NIVolumeImpl(new NIVolumeID(lss.getESS(), number), userName, extentPool, dataType, volumeType,
				capacity, storageAllocationMethod, extentAllocationMethod);
	}

	/**
	 * A new auxiliary volume, not yet on the storage image.
	 *
	 * @param requestedCapacity in the units of the type's extents: cylinders for CKD, 512-byte
	 *            blocks for fixed block
	 */
	public static NIAuxVolume newAuxVolume(int number, String userName, NIExtentPoolID extentPool, NIAuxVolumeType type,
			long requestedCapacity) {
		// The id takes its storage image from the extent pool, so the volume is made on the pool's
		// image.
		return new NIAuxVolumeImpl(new NIAuxVolumeID(extentPool.getESS(), number), userName, extentPool, type, requestedCapacity,
				0, 0, -1, 0, 0, 0);
	}

	/**
	 * A new SCSI host port, not yet on the storage image.
	 */
	public static NISCSIHostPort newSCSIHostPort(NIESSID ess, long wwpn, String hostType, String name,
			String description) {
		return new NISCSIHostPortImpl(ess, wwpn, hostType, name, description);
	}

	/**
	 * A new, empty volume group, not yet on the storage image.
	 */
	public static NIVolumeGroup newVolumeGroup(NIESSID ess, String name, NIVolumeGroupType type) {
		return new NIVolumeGroupImpl(ess, name, type);
	}
}
