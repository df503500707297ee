package com.ibm.storage.ess.ni.converters;

import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupSCSIMapImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupSCSIMaskImpl;

/**
 * Reads structured values the console's resource manager sends as text or bytes.
 */
public class NIMiscConverter {

	/** A LUN entry of a volume map that holds no volume. */
	private static final int NO_VOLUME = 0xFFFF;

	public static NIArraySiteConfiguration toNIArraySiteConfiguration(String configuration) {
		return new NIArraySiteConfiguration(configuration);
	}

	/**
	 * Reads a volume map: two bytes per LUN id, from LUN 0 up, each the volume number (LSS and
	 * volume in it) at that LUN, or 0xFFFF for none.
	 */
	public static NIVolumeGroupVolumeList toNIVolumeGroupVolumeList(NIESSID ess, byte[] map) {
		NIVolumeGroupSCSIMapImpl list = new NIVolumeGroupSCSIMapImpl();
		// A trailing odd byte is ignored, since each LUN needs both its bytes.
		for (int lun = 0; 2 * lun + 1 < map.length; lun++) {
			// High byte first: bytes 0x01 0x23 give volume 0x0123, read as "0123". Bytes 0xFF 0xFF
			// at a LUN are skipped.
			int volume = (map[2 * lun] & 0xFF) << 8 | map[2 * lun + 1] & 0xFF;
			if (volume != NO_VOLUME) {
				list.add(new NIVolumeID(ess, hex4(volume)), lun);
			}
		}
		return list;
	}

	/**
	 * Reads a volume bit map: bit N, counted from the leftmost bit of the first byte, set for the
	 * volume of number N (LSS and volume in it).
	 *
	 * @param type the type of the group the volumes are in
	 */
	public static NIVolumeGroupVolumeList toNIVolumeGroupVolumeList(NIESSID ess, byte[] bits, NIVolumeGroupType type) {
		NIVolumeGroupSCSIMaskImpl list = new NIVolumeGroupSCSIMaskImpl();
		for (int n = 0; n < bits.length * 8; n++) {
			// Bit N lies in byte N / 8 under mask 0x80 >>> (N % 8). For N = 10 that is byte 1,
			// mask 0x20, volume "000A".
			if ((bits[n / 8] & (0x80 >>> (n % 8))) != 0) {
				list.add(new NIVolumeID(ess, hex4(n)));
			}
		}
		return list;
	}

	/** The library keeps the smart tier mode as the code the server sends. */
	public static int toNISmartTierMode(int code) {
		return code;
	}

	/** The library keeps the smart tier monitoring mode as the code the server sends. */
	public static int toNISmartTierMonitoringMode(int code) {
		return code;
	}

	/** The library keeps the I/O priority management mode as the code the server sends. */
	public static int toNiIoPriorityManagementMode(int code) {
		return code;
	}

	private static String hex4(int number) {
		String hex = Integer.toHexString(number).toUpperCase();
		// Pads to four hex digits in upper case: 0x1A gives "001A".
		return "0000".substring(hex.length()) + hex;
	}
}
