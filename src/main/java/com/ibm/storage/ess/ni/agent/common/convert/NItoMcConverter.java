package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIResourceGroupConverter;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.resource.NIResourceGroupImpl;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Writes Java values and library options as resource-manager attribute values, in the forms
 * NIfromMcConverter and the converters' option readers read back.
 */
public class NItoMcConverter {

	/** Device type as sent: "CKD" or "FB". */
	public static CtString fromDeviceType(NIDeviceType type) {
		return new CtString(type instanceof NIDeviceTypeCKD ? "CKD" : "FB");
	}

	/** Extent type as sent: 0 for CKD, 1 for fixed block. */
	public static CtDataType fromExtentType(NIExtentType type) {
		return new CtInt32(type instanceof NIExtentTypeCKD ? 0 : 1);
	}

	public static CtDataType fromInt(int value) {
		return new CtInt32(value);
	}

	/** A boolean is sent as 1 or 0. */
	public static CtDataType fromBoolean(boolean value) {
		return new CtInt32(value ? 1 : 0);
	}

	public static CtDataType fromString(String value) {
		return new CtString(value);
	}

	public static CtDataType fromPercentage(float value) {
		return new CtFloat32(value);
	}

	/** A capacity in bytes. */
	public static CtDataType fromRequestedCapacity(long bytes) {
		return new CtInt64(bytes);
	}

	/**
	 * @return the value as upper-case hex, left-padded with zeros to the given digits, e.g. 10 and
	 *         2 give "0A"
	 */
	public static CtString hexStringFromLong(long value, int digits) {
		// A value with more hex digits than asked for is not cut, e.g. 0x1234 with 2 digits stays
		// "1234". A negative value gives 16 digits.
		StringBuffer hex = new StringBuffer(Long.toHexString(value).toUpperCase());
		while (hex.length() < digits) {
			hex.insert(0, '0');
		}
		return new CtString(hex.toString());
	}

	/** The RAID level as text, e.g. "5". */
	public static CtDataType fromRaidType(NIRaidType type) {
		return new CtString(type.getLevel());
	}

	/**
	 * The library names no CKD base control unit type, so none is sent as 0.
	 */
	public static CtDataType fromCuBaseType(NICKDBaseCUType type) {
		// The argument is never read, so every type is sent as 0.
		return new CtInt32(0);
	}

	/** The code NIOptionConverter.toNIVolumeGroupType reads back. */
	public static CtDataType fromVolumeGroupType(NIVolumeGroupType type) {
		// A type not listed in VOLUME_GROUP_TYPES, or null, is sent as -1.
		return new CtInt32(Arrays.asList(NIOptionConverter.VOLUME_GROUP_TYPES).indexOf(type));
	}

	/** The numbers of the array's array sites. */
	public static CtArray arraySitesFromArray(NIArray array) {
		NIArraySiteID[] sites = array.getArraySites();
		CtDataType[] numbers = new CtDataType[sites.length];
		for (int i = 0; i < sites.length; i++) {
			numbers[i] = new CtInt32(sites[i].getArraySiteNumber());
		}
		return new CtArray(numbers);
	}

	/** The numbers of the rank's arrays, -1 for a place without one. */
	public static CtArray arraysFromRank(NIRank rank) {
		NIArrayID[] arrays = rank.getArrays();
		CtDataType[] numbers = new CtDataType[arrays.length];
		for (int i = 0; i < arrays.length; i++) {
			// A null place keeps its index as -1, so the later arrays keep their positions.
			numbers[i] = new CtInt32(arrays[i] == null ? -1 : arrays[i].getArrayNumber());
		}
		return new CtArray(numbers);
	}

	/**
	 * The resource group's second control flags, the bit map NIfromMcConverter.toBitSet reads:
	 * the limit bits of Global Mirror sessions and masters.
	 */
	public static CtDataType rsCtrlFlags2FromResourceGroup(NIResourceGroupImpl group) {
		BitSet flags = new BitSet();
		flags.set(NIResourceGroupConverter.RS_CTRL_LIMIT_GM_SESSIONS_BIT, group.isLimitGMSessions());
		flags.set(NIResourceGroupConverter.RS_CTRL_LIMIT_GM_MASTERS_BIT, group.isLimitGMMasterSessions());
		// Only the first RS_CTRL_FLAGS_LENGTH * 4 bits are written. A flag bit at or past that
		// count would be dropped.
		return hexString(flags, NIResourceGroupConverter.RS_CTRL_FLAGS_LENGTH);
	}

	/**
	 * The sessions as a bit map of 256 bits, bit N set for session N.
	 *
	 * @throws NIParameterInvalidServerException for a missing session or one numbered outside 0-255
	 */
	public static CtDataType hexStringfromSessionIDs(NISessionID[] sessions) throws NIParameterInvalidServerException {
		BitSet bits = new BitSet();
		for (int i = 0; i < sessions.length; i++) {
			// The range check keeps each session within bits 0-255. The null check comes first, so
			// the session number is never read from a missing session.
			if (sessions[i] == null || sessions[i].getSessionNumber() < 0 || sessions[i].getSessionNumber() > 0xFF) {
				throw new NIParameterInvalidServerException(1, sessions[i], "Not a session of a resource group");
			}
			bits.set(sessions[i].getSessionNumber());
		}
		// Bits past GM_MASTER_SESSION_ALLOW_LENGTH * 4 are not written.
		return hexString(bits, NIResourceGroupConverter.GM_MASTER_SESSION_ALLOW_LENGTH);
	}

	/** Bit 0 is the leftmost bit of the hex digits. */
	private static CtString hexString(BitSet bits, int hexDigits) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hexDigits; i++) {
			int digit = 0;
			for (int b = 0; b < 4; b++) {
				// Bit 4i goes into the highest place of digit i, e.g. bits 0 and 3 set give "9" as
				// the first digit.
				digit = digit << 1 | (bits.get(4 * i + b) ? 1 : 0);
			}
			// Character.forDigit gives lower case. The upper case matches hexStringFromLong.
			hex.append(Character.toUpperCase(Character.forDigit(digit, 16)));
		}
		return new CtString(hex.toString());
	}

	/**
	 * The input of the action that sets the volumes of a map volume group: field 0 the volume
	 * numbers (four hex digits) at their LUN ids, an empty string at a LUN id without a volume.
	 */
	public static CtStructuredData toChangeVolumeMap(NIVolumeID[] volumes) {
		// A map volume group takes the same input as a mask volume group.
		return toChangeVolumeMask(volumes);
	}

	/**
	 * The input of the action that sets the volumes of a mask volume group: field 0 the volume
	 * numbers, four hex digits each.
	 */
	public static CtStructuredData toChangeVolumeMask(NIVolumeID[] volumes) {
		CtDataType[] numbers = new CtDataType[volumes.length];
		for (int i = 0; i < volumes.length; i++) {
			// LSS number in the high byte and volume number in the low byte, e.g. LSS 0x10 volume
			// 1 gives "1001". A null volume keeps its LUN position as "".
			numbers[i] = volumes[i] == null ? new CtString("")
					: hexStringFromLong(volumes[i].getLSS().getLSSNumber() << 8 | volumes[i].getVolNumber(), 4);
		}
		return new CtStructuredData(new CtDataType[] { new CtArray(numbers) });
	}
}
