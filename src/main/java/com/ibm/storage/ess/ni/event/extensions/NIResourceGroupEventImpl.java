package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupEvent;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.resource.NIResourceGroupImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Base class for resource group events; it decodes a fixed-width resource group record for the
 * created and deleted subclasses.
 */
public class NIResourceGroupEventImpl
	extends NIEventImpl
	implements NIResourceGroupEvent, NIEventExtractionConstants
{
	private static final long serialVersionUID = 1L;
	//
	// define the listener types for this event
	private static Class[] listenerTypes = null;
	// definitions for the resource group options fields
	public static final int RS_CTRL_LIMIT_GM_SESSIONS_BIT = 14;
	/**
	 * Bit positions inside the options field, counted from the least significant bit after
	 * toBitSet conversion.
	 */
	public static final int RS_CTRL_LIMIT_GM_MASTERS_BIT = 15;
	/**
	 * extending classes should implement their own method to extract event data
	 */
	public NIResourceGroupEventImpl()
	{
		super();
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
		// 	append the list of classes from the superclass with this event classes
		// event listeners to provide !
		//
		Class[] superTypes = super.getListenerTypes();
		listenerTypes = new Class[superTypes.length + 1];
		listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupEventListener.class;
		System.arraycopy(superTypes, 0, listenerTypes, 1, superTypes.length);
	}
	/**
	 * extract a resource group from an NIByteArray
	 * specify the offset of the resource group
	 * @param byteArray the NIByteArray from which to extract
	 * @param resourceGroupOffset the offset where the resource group object starts
	 * @return the NIResourceGroup extracted
	 */
	protected NIResourceGroup extractResourceGroup(NIByteArray byteArray, int resourceGroupOffset)
	{
		// Fixed field widths run in order, so changing any width or skip shifts every field after
		// it. The config status sits at 18+4+65+33+4+9+9+33+65+65+6*33+33+4*33 = 806 bytes past
		// the start.
		int offset = resourceGroupOffset;
		String essId = byteArray.extractString(offset, 18);
		offset += 18;
		NIESSID ess = new NIESSID(essId);
		NIResourceGroupID resourceGroupID = new NIResourceGroupID(ess, byteArray.extractInt(offset));
		offset += 4;
		String name = byteArray.extractString(offset, 65);
		offset += 65;
		String alias = byteArray.extractString(offset, 33);
		offset += 33;
		// skip the connectivity ID
		offset += 4;
		// skip the reserved field
		offset += 9;
		// now get the options field
		String options = byteArray.extractString(offset, 9);
		offset += 9;
		// The options field is 9 characters long, which gives a 36-bit set, so bits 14 and 15 fit
		// inside it.
		BitSet opsBits = toBitSet(options);
		// get the state
		String state = byteArray.extractString(offset, 33);
		offset += 33;
		// get the resource sessions
		String owningSessions = byteArray.extractString(offset, 65);
		offset += 65;
		// now convert to a set of ess session IDs
		BitSet owningSessionBits = toBitSet(owningSessions);
		// get the GM sessions
		String gmPerms = byteArray.extractString(offset, 65);
		offset += 65;
		// now convert to a set of ess GM session IDs
		BitSet gmOwningSessionBits = toBitSet(gmPerms);
		// skip scsi perms
		offset += 33;
		// skip scsi ext perms
		offset += 33;
		// skip ficon cu perms
		offset += 33;
		// skip ficon si perms
		offset += 33;
		// skip ficon LCU perms
		offset += 33;
		// skip ficon lss perms
		offset += 33;
		// get the ficon extra perms
		String extraPerms = byteArray.extractString(offset, 33);
		offset += 33;
		// skip escon cu perms
		offset += 33;
		// skip escon si perms
		offset += 33;
		// skip escon LCU perms
		offset += 33;
		// skip escon lss perms
		offset += 33;
		// get the config status
		int configStatus = byteArray.extractInt(offset);
		// Every field up to here was read in order; the skipped permission fields only move the
		// offset forward.
		offset += 4;
		//
		//
		NIResourceGroupImpl rg =
			new NIResourceGroupImpl(resourceGroupID, alias, name, state, extraPerms, 
					opsBits.get(RS_CTRL_LIMIT_GM_SESSIONS_BIT), 
					this.getSessionList(owningSessionBits), 
					opsBits.get(RS_CTRL_LIMIT_GM_MASTERS_BIT),
					this.getSessionList(gmOwningSessionBits));
		// set the config state
		rg.setConfigState(configStatus);
		return rg;
	}
	/**
	 * @return list of GM sessions that have some sort of access to this resource
	 */
	private NISessionID[] getSessionList(BitSet sessionBits)
	{
		// Bit i set means session number i is listed. The result comes back in ascending order and
		// is empty when no bit is set.
		List<NISessionID> sessions = new ArrayList<NISessionID>();
		// BitSet.length() is one past the highest set bit, so trailing clear bits are never
		// visited.
		for (int i = 0; i < sessionBits.length(); i++)
		{
			if (sessionBits.get(i))
			{
				NISessionID sessID = new NISessionID(i);
				sessions.add(sessID);
			}
		}
		NISessionID[] sessionArray = 
			(NISessionID[]) sessions.toArray(new NISessionID[sessions.size()]);

		return sessionArray;
	}
	/**
	 * Converts a hex string to a BitSet object
	 * the '1' position is the least-significant bit, with increasing bit position increasing in value
	 */
	private BitSet toBitSet(String options)
	{
		// Each hex character carries 4 bits. A 65-character string gives 260 bit positions, and a
		// 9-character string gives 36.
		int bitsetLen = options.length() * 4;
		BitSet set = new BitSet(bitsetLen);
		// convert to binary
		byte[] b = NIByteArray.hexToByteArray(options);
		NIByteArray byteArray = new NIByteArray();
		byteArray.setByteArray(b);
		// Little-endian order makes bit i come from byte i/8, bit i%8. For example, bit 14 is bit
		// 6 of byte 1.
		byteArray.setBigEndian(false);
		// map to a bitset
		for (int i = 0; i < bitsetLen; i++)
		{
			int bytePos = i / 8;
			int bitPos = i % 8;
			set.set(i, byteArray.bitIsSet(bytePos, bitPos));
		}
		return set;
	}
}
