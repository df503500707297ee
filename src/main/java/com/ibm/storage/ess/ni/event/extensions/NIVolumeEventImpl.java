package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDMap;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockMap;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * Base class for volume events; it decodes a fixed-width volume record, and part of the volume ID
 * is derived from hex strings within it.
 */
public class NIVolumeEventImpl
extends NIEventImpl
implements NIVolumeEvent, NIEventExtractionConstants
{
	private static final long serialVersionUID = 1L;
	//
	private static final Logger logger = NILoggerFactory.getLogger(NIVolumeEventImpl.class);
	//
	// define the listener types for this event
	private static Class[] listenerTypes = null;
	//
	//
	/**
	 * The type of event is defined in the datagram processor class and must be provided when creating the event
	 */
	public NIVolumeEventImpl()
	{

	}
	/**
	 * Creates and returns a list of the corresponding event listener types
	 */
	@SuppressWarnings("unchecked")
	public Class[] getListenerTypes()
	{
		if (listenerTypes == null)
			buildListenerTypes();
		return listenerTypes;
	}
	/**
	 * Creates and returns a list of the corresponding event listener types
	 */
	@SuppressWarnings("unchecked")
	private void buildListenerTypes()
	{
		// append the list of classes from the superclass with this subclasses
		// event listener
		//
		Class[] superTypes = super.getListenerTypes();
		listenerTypes = new Class[superTypes.length + 1];
		listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEventListener.class;
		System.arraycopy(superTypes, 0, listenerTypes, 1, superTypes.length);
	}
	/**
	 * Returns the NIVolume resource associated with this event
	 */
	protected NIVolume extractNIVolume(NIByteArray byteArray, int offset, boolean switchEndianness)
	{
		// The switchEndianness parameter is not read here; byte order comes from how byteArray is
		// already set up.
		NIVolumeID volID = null;
		NIVolume vol = null;
		int iterator = 0;
		// Parse the data
		String essid = byteArray.extractString(offset + iterator, 18);
		iterator += 18;
		NIESSID ess = new NIESSID(essid);
		// get the volume type (the extractor does the character-order and endianness conversion)
		NIVolumeType volType = NIOptionConverter.toNIVolumeType(byteArray.extractInt(offset + iterator));
		iterator += 4;
		String lunID = byteArray.extractString(offset + iterator, 5);
		iterator += 5;
		String ssid = byteArray.extractString(offset + iterator, 3);
		// The 2-character hex SSID gives the LSS number; for example "1A" gives 26. A non-hex
		// value throws NumberFormatException outside the try block below.
		NILSSID lssID = new NILSSID(ess, Integer.parseInt(ssid, 16));
		iterator += 3;
		// These 4 skipped bytes follow the SSID.
		iterator += 4;
		String addGroup;
		addGroup = byteArray.extractString(offset + iterator, 2);
		NIAddressGroupID addressGroupID = new NIAddressGroupID(ess, Integer.parseInt(addGroup, 16));
		iterator += 2;// add Group
		// Get Volume Group ID
		NIVolumeGroupID vgid = new NIVolumeGroupID(ess, byteArray.extractInt(offset + iterator));
		iterator += 4; // Volume Group
		// Alias ID
		String aliasString = byteArray.extractString(offset + iterator, 5);
		iterator += 5;
		// Volume Name
		String volumeName = byteArray.extractString(offset + iterator, 17);
		iterator += 17;
		// Get Extent Pool ID
		NIExtentPoolID eid = new NIExtentPoolID(ess, byteArray.extractInt(offset + iterator));
		iterator += 4;
		// Data Type
		NIDataType dataType = NIOptionConverter.toNIDataType(byteArray.extractInt(offset + iterator));
		iterator += 4;
		// Volume capacity
		int capacity = byteArray.extractInt(offset + iterator);
		iterator += 4;
		// Alias Volume
		@SuppressWarnings("unused")
		boolean aliasVolume = byteArray.extractBooleanZeroFalse(offset + iterator);
		// The two boolean fields are each 4 bytes wide, and neither value is used.
		iterator += 4;
		// Read-Only
		@SuppressWarnings("unused")
		boolean readOnly = byteArray.extractBooleanZeroFalse(offset + iterator);
		iterator += 4;
		// skip unused fields
		iterator += 4;
		iterator += 4;
		// Extract Size to use 64 bit
		iterator += 8;
		long byteCapacity = byteArray.extractLong(offset + iterator);
		iterator += 8;
		int volAttr1 = byteArray.extractInt(offset + iterator);
		iterator += 4; // Volume Attributes
		iterator += 7; // skip over Logical  Metro and first byte of GlobalMirror
		int volAttr2 = byteArray.extractInt(offset + iterator);
		iterator += 4; // attr2
		int volAttr3 = byteArray.extractInt(offset + iterator);
		iterator += 4; // attr3
		int volAttr4 = byteArray.extractInt(offset + iterator);
		iterator += 4; // attr4
		iterator += 9; // need 2 bytes for volume_encrypted , 4 byte RT_FLASH_CAT and 3 reserved bytes
		iterator += 4; // need 4 bytes for extent state  but is not sent
		int volumeAttribute1 = byteArray.extractInt(offset + iterator);
		iterator += 4;
		int performanceGroupNumber = byteArray.extractInt(offset + iterator);
		iterator += 4;
		// create the volume-aliases correctly now
		boolean aliasVol = false;
		// CKD alias types mark the volume as an alias. The aliasVolume flag read from the record
		// is not used for this.
		if ((volType instanceof NIVolumeTypeCKDSingleCuAlias) || (volType instanceof NIVolumeTypeCKDCrossCUAlias))
		{
			aliasVol = true;
		}
		else
		{
			aliasVol = false;
		}
		boolean mappedVol = false;
		// mappedVol is computed here but never passed on.
		if ((volType instanceof NIVolumeTypeCKDMap) || (volType instanceof NIVolumeTypeFixedBlockMap))
		{
			mappedVol = true;
		}
		else
		{
			mappedVol = false;
		}
		NIVolumeID aliasID = null;
		try
		{
			// Only the low byte of the LUN counts as the volume number; for example, "0105" gives
			// 0x05.
			int volOffset = Integer.parseInt(lunID, 16) & 0xFF;
			if (!aliasString.equals(""))
			{
				// The high byte of the alias gives the real LSS and the low byte gives the volume
				// within it; for example, "1203" gives LSS 0x12 and volume 3.
				int aliasOffset = Integer.parseInt(aliasString, 16);
				volID = new NIVolumeID(lssID, volOffset, aliasOffset & 0x00FF);
				NILSSID realLSSID = new NILSSID(ess, (aliasOffset & 0xFF00) >> 8);
				aliasID = new NIVolumeID(realLSSID, aliasOffset & 0x00FF);
			}
			else
			{
				volID = new NIVolumeID(lssID, volOffset);
			}
		}
		catch (java.lang.NumberFormatException nfe)
		{
			logger.error("number format exception when extracting volume number... returning null resource");
			logger.throwable(nfe);
			// A LUN or alias that is not hex makes the whole volume null, so callers must handle a
			// null result.
			return null;
		}
		// The resource group number is read after the parse block, at the offset reached after the
		// performance group number.
		int resourceGroupNumber = byteArray.extractInt(offset + iterator);
		iterator += 4;
		vol = new NIVolumeImpl(volID, volumeName, aliasID, addressGroupID, vgid,
				eid, aliasVol, volType, dataType,
				capacity, byteCapacity, volAttr1, volAttr2, volAttr3, volAttr4, volumeAttribute1,
				new NIPerformanceGroupID(volID.getESS(), performanceGroupNumber),
				new NIResourceGroupID(ess, resourceGroupNumber));
		return vol;
	}
}
