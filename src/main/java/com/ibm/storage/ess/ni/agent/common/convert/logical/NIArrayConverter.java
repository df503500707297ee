/*
 * Converts array resources to and from RMC attributes in both directions. toMcAttributes_forCreate
 * sends only the RAID type and the array sites needed to create an array. toResource indexes a
 * full attribute set by name and builds an NIArrayImpl. In doing so it qualifies the array, its
 * rank and each array site with the same storage facility image MTMS. toResourceID reads just the
 * MTMS and array number for callers that need only the identity, and toSelectString matches that
 * number back in decimal.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.resource.NIArrayImpl;

import java.util.Hashtable;

/**
 * Covers the raw Hashtable puts in toResource and toResourceID.
 */
@SuppressWarnings("unchecked")
public class NIArrayConverter implements NIResourceConverter,
											NIResourceCreationConverter {
	private static final Logger logger = NILoggerFactory.getLogger(NIArrayConverter.class);
	
	/**
	 * Resource class name and attribute names shared by the create, read and select paths.
	 */
	public interface Constants {
		static final String CLASS_NAME = "IBM.EssArray";
			
		public interface Attr {
			static final String SFI_MTMS = "storageFacilityImageMTMS";
			
			static final String ARRAY_ID = "array";
			static final String SERIAL_NUMBER = "serialNumber";
			static final String RAID_TYPE = "raidType";
			static final String ARRAY_SITE_CONFIGURATION = "arraySiteConfiguration";
			static final String ARRAY_SITES = "arraySites";
			static final String DA_PAIR = "daPair";
			static final String DISK_CAPACITY = "diskCapacity";
			static final String DISK_RPM = "diskRPM";
			static final String DISK_CLASS = "diskClass";
			static final String DISK_INTERFACE_TYPE = "diskInterfaceType";
			static final String DISK_INTERFACE_RATE = "diskInterfaceRate";
			static final String STATUS = "status";
			static final String RANK = "rank";
			static final String RANK_POSITION = "rankPosition";
			static final String DATA_STATE = "dataState";
			static final String DATA_ENCRYPTION = "dataEncryption";
			static final String STORAGE_FACILITY_IMAGE = "storageFacilityImageMTMS";

		}
		
	}

	/**
	 * The resource is cast to NIArray, so any other type fails with a ClassCastException; of its
	 * fields, only the RAID type and the array sites are turned into attributes, and everything
	 * else is left for the resource manager to derive.
	 */
	public McAttribute[] toMcAttributes_forCreate(NIResource nir) throws NIServerException {
		
		NIArray niarr = (NIArray)nir;
		
		McAttribute[] mca;
		
		// The array is sized for exactly the two create attributes; adding a create attribute
		// means growing it and filling the new slot.
		mca = new McAttribute[2];
		mca[0] = new McAttribute(Constants.Attr.RAID_TYPE,
				0,
				NItoMcConverter.fromRaidType(niarr.getRaidType()));

		mca[1] = new McAttribute(Constants.Attr.ARRAY_SITES,
				0,
				NItoMcConverter.arraySitesFromArray(niarr));
		
		return mca;
	}

	
	public NIResource toResource(McAttribute[] mca_entryAttrs)
			throws NIServerException {
		// Only a null array is rejected; an empty one gets through, and each lookup below then
		// misses.
		if(mca_entryAttrs == null) {
			logger.error("Attributes were null while querying the NIArray.");
			throw new NIServerException(1,"Attributes were null while querying the NIArray.");
		}
		Hashtable hash = new Hashtable();
		for(int i = 0; i < mca_entryAttrs.length; i++) {
			hash.put(mca_entryAttrs[i].getName(),mca_entryAttrs[i].getValue());
		}
		
		String s_mtms =	NIfromMcConverter.toString
					((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
		int n_arrId = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.ARRAY_ID));
		NIArrayID arrid = new NIArrayID
					(new NIESSID(s_mtms),n_arrId);
		int n_rankId = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.RANK));
		// A rank value of -1 means the array is not assigned to a rank, so rankid stays null
		// rather than holding an ID with number -1.
		NIRankID rankid = n_rankId == -1 ? null :new NIRankID
							(new NIESSID(s_mtms),
									n_rankId);
		String arraySerialNo =	NIfromMcConverter.toString
					((CtDataType)hash.get(Constants.Attr.SERIAL_NUMBER));
		NIRaidType niraidType =	NIOptionConverter.toNIRaidType
			(NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.RAID_TYPE)));
		// Each array-site configuration arrives as a string and is converted one by one, so the
		// result has the same length as the input, and an empty input gives an empty array.
		String[] arraySiteSerialNumbers =	NIfromMcConverter.toStringArray((CtArray)hash.get(Constants.Attr.ARRAY_SITE_CONFIGURATION));
		NIArraySiteConfiguration[] niArraySiteConfiguration = new NIArraySiteConfiguration[arraySiteSerialNumbers.length];
		for(int i=0;i < arraySiteSerialNumbers.length; i++) {
			niArraySiteConfiguration[i] = NIMiscConverter.toNIArraySiteConfiguration
										(arraySiteSerialNumbers[i]);
		}
		// Array site numbers are wrapped as IDs under the same MTMS as the array itself; for
		// example, sites {4, 5} give two NIArraySiteIDs with numbers 4 and 5 on this image.
		int[] n_arraySiteIds = NIfromMcConverter.toIntegerArray((CtArray)hash.get(Constants.Attr.ARRAY_SITES));
		NIArraySiteID[] n_nia = new NIArraySiteID[n_arraySiteIds.length];
		for(int i =0; i< n_arraySiteIds.length; i++) {
			n_nia[i]= new NIArraySiteID
						(new NIESSID(s_mtms),
							n_arraySiteIds[i]);
		}
		int daPair = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DA_PAIR));
		int diskCapacity = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_CAPACITY));
		int diskRPM = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_RPM));
		int diskClass = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_CLASS));
		String s_diskInterfaceType = NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.DISK_INTERFACE_TYPE));
		int diskInterfaceRate = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DISK_INTERFACE_RATE));
		int n_status = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.STATUS));
		int rankPosition = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.RANK_POSITION));
		int dataState = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DATA_STATE));
		// Encryption counts as on only when the value is exactly 1; 0, -1 or any other number give
		// false.
		boolean dataEncryption = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.DATA_ENCRYPTION)) == 1? true : false;
		// Arguments are positional, and the constructor takes the interface type and rate before
		// diskClass, not in the order they are read above; keep that order when editing.
		return new NIArrayImpl(
			arrid,
			rankid,
			arraySerialNo,
			niraidType,
			niArraySiteConfiguration,
			n_nia,
			daPair,
			diskCapacity,
			diskRPM, 
			s_diskInterfaceType, 
			diskInterfaceRate,
			diskClass, 
			n_status,
			rankPosition, 
			dataState,
			dataEncryption);
	}

	/**
	 * Reads only the MTMS and the array number, so it works with a partial attribute set. Unlike
	 * toResource, it does no null check, so a null array fails at the length read.
	 */
	public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException {
		Hashtable hash = new Hashtable();
		for(int i = 0; i < attributes.length; i++) {
			hash.put(attributes[i].getName(),attributes[i].getValue());
		}
		String s_mtms =	NIfromMcConverter.toString
		((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
		
		int arrayID = NIfromMcConverter.toInteger((CtDataType)hash.get(Constants.Attr.ARRAY_ID));
		
		return new NIArrayID(new NIESSID(s_mtms),arrayID);
	}

	/**
	 *	@see com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter#toSelectString()
	 */
	public String toSelectString(NIResourceID nrid) throws NIServerException {
		StringBuffer sb = new StringBuffer();
		
		// Example: array number 5 gives array==5, an unquoted decimal comparison, unlike the
		// quoted hex used for address groups.
		sb.append(Constants.Attr.ARRAY_ID+"==");
		sb.append(((NIArrayID)nrid).getArrayNumber());

		return sb.toString();
	}
}
