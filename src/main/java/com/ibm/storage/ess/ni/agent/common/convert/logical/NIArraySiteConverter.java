/*
 * Turns the RMC attributes of one array-site entry into an NIArraySiteImpl, and builds the select
 * string that matches a site by number. toResource indexes the attributes by name, builds the site
 * ID and the optional owning-array ID from the storage facility image MTMS, and reads the disk and
 * status values. It then passes them positionally to the implementation's constructor. The site
 * number read here is the same number that toSelectString later writes into the select string.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIArraySiteImpl;

import java.util.Hashtable;

public class NIArraySiteConverter implements NIResourceConverter {
	private static final Logger logger = 
		NILoggerFactory.getLogger(NIArraySiteConverter.class);
	
	public interface Constants {
		static final String CLASS_NAME = "IBM.EssArraySite";
		public interface Attr {
			static final String STORAGE_FACILITY_MTMS = "storageFacilityMTMS";
			static final String SFI_MTMS = "storageFacilityImageMTMS";
 
			static final String ARRAY_SITE_ID = "arraySite";
			static final String DISK_SERIAL_NUMBERS = "diskSerialNumbers";
			static final String DA_PAIR = "daPair";
			static final String DISK_CAPACITY = "diskCapacity";
			static final String DISK_RPM = "diskRPM";	  
			static final String DISK_INTERFACE_TYPE = "diskInterfaceType";
			static final String DISK_INTERFACE_RATE = "diskInterfaceRate";
			static final String DISK_CLASS = "diskClass";
			static final String NUMBER_REQUIRED_SPARES = "numberOfRequiredSpares";
			static final String STATUS = "status";
			static final String ARRAY = "array";
			static final String ARRAY_POSITION = "arrayPosition";
			static final String DATA_ENCRYPTION = "dataEncryption";
		}	
	}
	
	/**
	 *  At least the following attributes must be set with this method:
	 *  Attr.ARRAY_SITE_ID, Attr.SFI_MTMS
	 * @param inobj_rawAttrs the McAttribute objects
	 * @return corresponding NIArraySite
	 * @throws NIServerException
	 */
	public NIResource toResource(McAttribute[] inobj_rawAttrs)
			throws NIServerException {
		// Assigned only once, at the end, so the method either returns a built site or throws; it
		// never returns this initial null.
		NIResource retNIArraySite = null;
		// Check to make sure that the array was correctly populated

		if(inobj_rawAttrs == null)  {
			logger.error("Attributes were null while querying the NIArraySite.");
			throw new NIServerException(1, "Attributes were null while querying the NIArraySite.");
		}
		// Name-keyed lookup makes attribute order irrelevant; a repeated name keeps its last
		// value.
		Hashtable hash = new Hashtable();
		for(int i = 0; i < inobj_rawAttrs.length; i++) {
			hash.put(inobj_rawAttrs[i].getName(),inobj_rawAttrs[i].getValue());
		}
		String s_mtms =	NIfromMcConverter.toString
						((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
		int n_arrId = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.ARRAY_SITE_ID));
		NIArraySiteID arrSiteId =	new NIArraySiteID(
										new NIESSID(s_mtms),
										n_arrId);
		// -1 marks a site that belongs to no array; in that case nias stays null instead of
		// becoming an ID with number -1.
		int n_arrayID =	NIfromMcConverter.toInteger
			((CtDataType)hash.get(Constants.Attr.ARRAY));
		NIArrayID nias = null;
		if(n_arrayID != -1)  {
			nias = new NIArrayID(
					new NIESSID(s_mtms),
					n_arrayID);
		}
		// Disk serial numbers are passed through as strings, with no per-entry conversion.
		String[] diskSerialNumbers =	NIfromMcConverter.toStringArray
					((CtArray)hash.get(Constants.Attr.DISK_SERIAL_NUMBERS));
		int daPair = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DA_PAIR));
		int n_diskCapacity = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_CAPACITY));
		int diskRPM = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_RPM));
		int diskClass = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_CLASS));
		String s_diskInterfaceType = NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.DISK_INTERFACE_TYPE));
		// The interface rate is read as a long here, while NIArrayConverter reads the same
		// attribute name as an int.
		long n_diskInterfaceRate = NIfromMcConverter.toLong((CtDataType)hash.get(Constants.Attr.DISK_INTERFACE_RATE));
		int numberRequiredSpares = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.NUMBER_REQUIRED_SPARES));
		int status = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.STATUS));
		int n_arrayPosition = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.ARRAY_POSITION));
		// Only the exact value 1 means encrypted; every other value gives false.
		boolean dataEncryption = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DATA_ENCRYPTION)) == 1? true : false;
		// Arguments are positional; the order must match the NIArraySiteImpl constructor, with the
		// interface type and rate before diskClass.
		retNIArraySite = new NIArraySiteImpl(
								arrSiteId,
								nias,
								diskSerialNumbers,
								daPair,
								n_diskCapacity,
								diskRPM,
								s_diskInterfaceType,
								n_diskInterfaceRate,
								diskClass,
								numberRequiredSpares,
								status,
								n_arrayPosition,
								dataEncryption);
		return retNIArraySite;
	}
	
	/**
	 *	@see com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter#toSelectString()
	 */
	public String toSelectString(NIResourceID nrid) throws NIServerException {
		StringBuffer sb = new StringBuffer();
	
		// Example: site number 3 gives arraySite==3, an unquoted decimal comparison.
		sb.append(Constants.Attr.ARRAY_SITE_ID+"==");
	
		// The ID is cast to NIArraySiteID, so another ID type fails with a ClassCastException.
		sb.append(((NIArraySiteID)nrid).getArraySiteNumber());

		return sb.toString();
	}

}
