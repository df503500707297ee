package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtString;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;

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
		StringBuffer hex = new StringBuffer(Long.toHexString(value).toUpperCase());
		while (hex.length() < digits) {
			hex.insert(0, '0');
		}
		return new CtString(hex.toString());
	}
}
