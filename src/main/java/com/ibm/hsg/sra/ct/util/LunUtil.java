package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.Lun;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

public class LunUtil {

	/**
	 * Get volume UUID for a given Lun. It directly returns the
	 * UUID if this Lun object has already got UUID, otherwise it 
	 * builds one from the part of the device ID after the last '-'.
	 * 
	 * @param lun
	 * @return UUID of this Lun
	 */
	public static NIResourceID getNIVolumeID (
			DS8KService essniService,
			Lun lun) {
		
		
		NIResourceID niVolumeID = null;
	
		if (lun.getNiVolumeID() == null) {
			
			// Only the text after the last '-' is used, e.g. "IBM.2107-75ABC12-1001" gives "1001";
			// a device ID without '-' is used whole.
			niVolumeID = new NIVolumeID(essniService.getESSID(), 
					lun.getDevId().substring(lun.getDevId().lastIndexOf('-') + 1));
		}
		else {
			niVolumeID = lun.getNiVolumeID();
		}

		return niVolumeID;
	}

	/**
	 * Get LSS ID for a given Lun. If the Lun already has a volume UUID,
	 * the LSS ID is taken from it, otherwise a NILSSID is constructed
	 * from the Lun's LSS.
	 * 
	 * @param essniService 
	 * @param lun
	 * @return
	 */
	public static NIResourceID getNILSSID(
			DS8KService essniService,
			Lun lun) {
		
		NIResourceID NiLSSID= null;
		
		// A volume ID present on the Lun takes priority over the Lun's own LSS value, so the two
		// can only disagree in favour of the volume ID.
		if (lun.getNiVolumeID() == null) {
			NiLSSID = new NILSSID(essniService.getESSID(), lun.getLss());
		}
		else {
			NiLSSID= lun.getNiVolumeID().getLSS();
		}

		return NiLSSID;
	}
	
	/**
	 * Query DS8K to get the name of a given lun .
	 * 
	 * @param essniService
	 * @param lun
	 * @return Name of Lun
	 */
	public static String getLunName(DS8KService essniService, Lun lun){
		
		String strName = null;
		// only query if it is null
		if (lun.getNIVolume() == null) {
			lun.setNIVolume(
					essniService.getNIVolume(
							(NIVolumeID)getNIVolumeID(essniService, lun)));
		}
		
		strName = lun.getName();
		
		return strName;
	}
	
	

}
