package com.ibm.storage.ess.ni.converters;

import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeCopyServices;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIAll;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDMap;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockMap;

/**
 * Reads the options of the library from the codes the console's resource manager sends; the
 * codes written are those of NItoMcConverter. A code no option has reads as null.
 */
public class NIOptionConverter {

	/** Volume group types by their code. */
	public static final NIVolumeGroupType[] VOLUME_GROUP_TYPES = { NIVolumeGroupTypeSCSIMask.Option,
			NIVolumeGroupTypeSCSIMap256.Option,
			NIVolumeGroupTypeSCSI520Map256.Option,
			NIVolumeGroupTypeCopyServices.Option,
			NIVolumeGroupTypeSCSIAll.Option };

	/**
	 * Array position is the code, so reordering any of these arrays changes which code maps to
	 * which option.
	 */
	private static final NIAuxVolumeType[] AUX_VOLUME_TYPES = { NIAuxVolumeTypeFBRepos.Option, NIAuxVolumeTypeFBVR.Option,
			NIAuxVolumeTypeCKDRepos.Option, NIAuxVolumeTypeCKDVR.Option };

	/** Volume types by their code. */
	public static final NIVolumeType[] VOLUME_TYPES = { NIVolumeTypeFixedBlockBase.Option, NIVolumeTypeFixedBlockMap.Option,
			NIVolumeTypeCKDMap.Option, NIVolumeTypeCKDSingleCuAlias.Option, NIVolumeTypeCKDCrossCUAlias.Option };

	/** "CKD" or "FB"; any other text is an unknown device type. */
	public static NIDeviceType toNIDeviceType(String code) {
		// Matching is exact and case-sensitive. Null or "ckd" reads as unknown, not null.
		return "CKD".equals(code) ? (NIDeviceType) NIDeviceTypeCKD.Option : "FB".equals(code) ? (NIDeviceType) NIDeviceTypeFB.Option
				: NIDeviceTypeUnknown.Option;
	}

	/** 0 for CKD, 1 for fixed block. */
	public static NIExtentType toNIExtentType(int code) {
		// Any code other than 0 or 1 reads as null.
		return code == 0 ? (NIExtentType) NIExtentTypeCKD.Option : code == 1 ? (NIExtentType) NIExtentTypeFB.Option : null;
	}

	/**
	 * The library names no CKD base control unit type, so every code reads as none.
	 */
	public static NICKDBaseCUType toNICKDBaseCUType(int code) {
		// The code is ignored.
		return null;
	}

	public static NIRaidType toNIRaidType(String level) {
		// The level text is kept as given; only null reads as null.
		return level == null ? null : new NIRaidType(level);
	}

	/** 0 FB repository, 1 FB virtual rank, 2 CKD repository, 3 CKD virtual rank. */
	public static NIAuxVolumeType toAuxVolumeType(int code) {
		// Negative or too-large codes read as null instead of failing.
		return code >= 0 && code < AUX_VOLUME_TYPES.length ? AUX_VOLUME_TYPES[code] : null;
	}

	/** 0 SCSI mask, 1 SCSI map 256, 2 SCSI 520 map 256, 3 copy services, 4 all SCSI. */
	public static NIVolumeGroupType toNIVolumeGroupType(int code) {
		// Same bounds rule: codes outside 0 to 4 read as null.
		return code >= 0 && code < VOLUME_GROUP_TYPES.length ? VOLUME_GROUP_TYPES[code] : null;
	}

	/** 0 for blocks of 512 bytes. */
	public static NIDataType toNIDataType(int code) {
		// Any code other than 0 reads as null.
		return code == 0 ? NIDataTypeBlock512.Option : null;
	}

	/**
	 * 0 fixed block base, 1 fixed block, 2 count key data base, 3 count key data alias in the
	 * base's control unit, 4 in another control unit.
	 */
	public static NIVolumeType toNIVolumeType(int code) {
		// Codes outside 0 to 4 read as null.
		return code >= 0 && code < VOLUME_TYPES.length ? VOLUME_TYPES[code] : null;
	}

	/** 0 for fibre channel SCSI, the one topology the library names. */
	public static NIFabricTopology toNIFabricTopology(int code) {
		// Any other code reads as null.
		return code == 0 ? NIFabricTopologyScsiFcp.Option : null;
	}

	/**
	 * The library names no storage image state, so every code reads as none.
	 */
	public static NIESSState toNIESSState(int code) {
		// The code is ignored.
		return null;
	}
}
