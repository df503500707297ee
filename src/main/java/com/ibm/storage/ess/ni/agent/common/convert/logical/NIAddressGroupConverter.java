/*
 * Turns the RMC attributes of one address-group entry into an address-group resource, and builds
 * the select string that matches one address group by number. toResource first indexes the
 * incoming attributes by name in a Hashtable, then looks up each value it needs by the names in
 * Constants.Attr and passes them to NIAddressGroupImpl. The group number is parsed from hex on the
 * way in, and toSelectString writes it back as quoted hex, so the two directions agree on how the
 * number is written.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.resource.NIAddressGroupImpl;

import java.util.Hashtable;

public class NIAddressGroupConverter implements NIResourceConverter {
	private static final Logger logger = NILoggerFactory.getLogger(NIAddressGroupConverter.class);
	
	/**
	 * Names of the RMC resource class and its attributes; the Attr names are both the lookup keys
	 * in toResource and the left side of the select string.
	 */
	public interface Constants {
		static final String CLASS_NAME = "IBM.EssAddressGroup";
			
		public interface Attr {
			static final String SFI_MTMS = "storageFacilityImageMTMS";
			
			static final String ADDRESS_GROUP = "addressGroup";
			static final String DEVICE_TYPE = "deviceType";
			static final String BASE_LVN = "baseLogicalVolumeNumber";
			static final String NUMBER_LVN = "numberLogicalVolumeNumbers";
			static final String NUMBER_CLS = "numberConfiguredLogicalSubsystems";
			static final String NUMBER_CONFIGURED_DEVICES = "numberConfiguredDevices";

		}
		
	}

	
	public NIResource toResource(McAttribute[] mca_entryAttrs) throws NIServerException {
		// Only a null array is rejected here, logged and thrown with code 1; an empty array passes
		// and every later lookup simply finds no entry.
		if(mca_entryAttrs == null) {
			logger.error("Attributes were null while querying the NIAddressGroup.");
			throw new NIServerException(1,"Attributes were null while querying the NIAddressGroup.");
		}
		// Indexing by name makes the input order irrelevant; if a name occurs twice, the later
		// entry replaces the earlier one, and names not listed in Attr are stored but never read.
		Hashtable hash = new Hashtable();
		for(int i = 0; i < mca_entryAttrs.length; i++) {
			hash.put(mca_entryAttrs[i].getName(),mca_entryAttrs[i].getValue());
		}
		// The address group number arrives as a hex string, unlike the count attributes below,
		// which are read as plain integers.
		int n_addressGroup = NIfromMcConverter.toIntfromHexString((CtDataType)hash.get(Constants.Attr.ADDRESS_GROUP));

		String s_mtms = NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
		// The ID pairs the storage facility image MTMS with the group number, so the same group
		// number on two images gives two different IDs.
		NIAddressGroupID id_addressGroup = new NIAddressGroupID(new NIESSID(s_mtms),n_addressGroup);
		
		NIDeviceType deviceType = NIOptionConverter.toNIDeviceType(NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.DEVICE_TYPE)));
		int n_baseLVN = NIfromMcConverter.toIntfromHexString((CtDataType)hash.get(Constants.Attr.BASE_LVN));
		NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.BASE_LVN));
		int n_numLVN = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_LVN));
		NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_LVN));
		int n_numCls = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_CLS));
		NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_CLS));
		int n_numConfDevices = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_CONFIGURED_DEVICES));
		NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_CONFIGURED_DEVICES));
		return new NIAddressGroupImpl(id_addressGroup, 
				deviceType,
				n_baseLVN,
				n_numLVN,
				n_numCls,
				n_numConfDevices);

	}

	/**
	 *	@see com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter#toSelectString()
	 */
	public String toSelectString(NIResourceID nrid) throws NIServerException {
		StringBuffer sb = new StringBuffer();
		
		// Example: group number 26 becomes "1a", is uppercased to "1A", and the result is
		// addressGroup=="1A", quoted to match the hex string form that toResource parses.
		sb.append(Constants.Attr.ADDRESS_GROUP+"==\"");
		// The ID is cast to NIAddressGroupID, so passing any other ID type fails with a
		// ClassCastException.
		sb.append(Integer.toHexString(((NIAddressGroupID)nrid).getAddressGroupNumber()).toUpperCase()+"\"");

		return sb.toString();
	}

}
