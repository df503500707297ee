package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEvent;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIPortMaskBitIndexConverter;

import java.math.BigInteger;
import java.util.List;

/**
 * Base class for SCSI host port events; it decodes a host port record and resolves its port mask
 * against the fibre-channel port list.
 */
public class NISCSIHostPortEventImpl
extends NIEventImpl
implements NISCSIHostPortEvent, NIEventExtractionConstants
{
	private static final long serialVersionUID = 1L;
	//
	private static final Logger logger = NILoggerFactory.getLogger(NISCSIHostPortEventImpl.class);
	//
	// define the listener types for this event
	private static Class[] listenerTypes = null;
	//
	//
	/**
	 * The type of event is defined in the datagram processor class and must be provided when creating the event
	 */
	public NISCSIHostPortEventImpl()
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
		listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NISCSIHostPortEventListener.class;
		System.arraycopy(superTypes, 0, listenerTypes, 1, superTypes.length);
	}
	/**
	 * Returns the resource associated with this event
	 * in this case we return the single host port
	 */
	protected NISCSIHostPort extractNISCSIHostPort(NIByteArray byteArray, int offset, boolean switchEndianness)
	{
		// All positions are relative to the caller's offset. The switchEndianness parameter is not
		// read in this method.
		Object uif = null;
		int iterator = 0;
		// there should be some protocol tokens before this
		String essid = byteArray.extractString(offset + iterator, 18);
		iterator += 18;
		NIESSID ess = new NIESSID(essid);
		// port ID as ESS + ID
		NISCSIHostPortID id = new NISCSIHostPortID(ess, byteArray.extractInt(offset + iterator));
		iterator += 4;
		// unique name is in hex ascii format
		String uniqueName = byteArray.extractString(offset + iterator, 17);
		// The unique name is 16 hex characters, parsed below as a 64-bit value.
		iterator += 17;
		String localID = byteArray.extractString(offset + iterator, 33);
		iterator += 33;
		String notes = byteArray.extractString(offset + iterator, 257);
		iterator += 257;
		String alias = byteArray.extractString(offset + iterator, 17);
		iterator += 17;
		int topologyCode = byteArray.extractInt(offset + iterator);
		NIFabricTopology topology = NIOptionConverter.toNIFabricTopology(topologyCode);
		iterator += 4;
		int state = byteArray.extractInt(offset + iterator);
		iterator += 4;
		int speed = byteArray.extractInt(offset + iterator);
		iterator += 4;
		String description = byteArray.extractString(offset + iterator, 33);
		iterator += 33;
		int portID = byteArray.extractInt(offset + iterator);
		iterator += 4;
		NIVolumeGroupID vgID = new NIVolumeGroupID(ess, byteArray.extractInt(offset + iterator));
		iterator += 4;
		// configured port mask
		String portMask = byteArray.extractString(offset + iterator, 97);
		iterator += 97;
		// skip the remaining fields
		iterator += 4;
		// These skips add up to 21 bytes, so the fixed record ends
		// 18+4+17+33+257+17+4+4+4+33+4+4+97+21 = 517 bytes after the offset.
		iterator += 4;
		iterator += 4;
		iterator += 9;
		// port masks
		byte[] portMaskData = NIByteArray.hexToByteArray(portMask);
		// we need the organization-specific configuration to get the port bit index to hostport id
		List<?> portList = null;
		// The configuration service is loaded by name at run time. Any failure is only logged and
		// leaves portList null, which is still passed to the index converter.
		try
		{
			// get the classes
			Class scsiConfigSvcClass = Class.forName("com.ibm.storage.ess.ni.agent.sfiserver.NISFIPhysicalConfigurationServiceAgent");
			// instantiate the class
			Object scsiConfigObj = scsiConfigSvcClass.newInstance();
			// obtain the method to get the list of fibre-channel ports
			java.lang.reflect.Method getfibreport = scsiConfigSvcClass.getMethod("getFibreChannelPorts", new Class[] { NIESSID.class });
			// call the method
			NIConfigQueryResult result = (NIConfigQueryResult) getfibreport.invoke(scsiConfigObj, new Object[] { null });
			// get the port list
			portList = result.getResourceList();
		}
		catch (Exception e)
		{
			// Decoding goes on after the log, so the event is still built even without the port
			// list.
			logger.throwable(e);
		}
		// instantiate a port mask object
		NIPortMask nportMask = new NIPortMask(ess.getType());
		// set all enabled to the correct value
		nportMask.setAllEnabled(new NIByteArray(portMaskData).allBitsSet());
		// now set the I/O port list
		nportMask.setIOPortList(NIPortMaskBitIndexConverter.getIOPortList(portMaskData, portList));
		// BigInteger accepts all 16 hex digits, including values above Long.MAX_VALUE. longValue
		// keeps the low 64 bits, so those values come out negative.
		long t = (new BigInteger(uniqueName, 16)).longValue();
		uif = new NISCSIHostPortImpl(id, t, vgID, description, localID, notes, alias, state,
				speed, topology, portID, nportMask);
		// The cast cannot fail, because uif is always set to an NISCSIHostPortImpl just above.
		return (NISCSIHostPort) uif;
	}
}
