package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.LogicalSubsystem;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

public class LogicalSubsystemUtil {


	/**
	 * Get LSS ID used by NI API. If current LSS object already 
	 * holds an NI LSS, its ID is returned, otherwise will 
	 * just construct a new NILSSID and return. 
	 * 
	 * @param essniService
	 * @param ls
	 * @return
	 */
	public static NIResourceID getNILSSID(
			DS8KService essniService, 
			LogicalSubsystem ls) {
		
		NIResourceID niLSSID = null;
		
		// An LSS already holding an NI LSS keeps its ID; otherwise one is built from the service's
		// ESS ID and the LSS ID, so the service is only read in that branch.
		if (ls.getNiLss() == null) {
			niLSSID = new NILSSID(essniService.getESSID(), 
					ls.getId());
		}
		else {
			niLSSID = ls.getNiLss().getID();
		}
		
		return niLSSID;
	}
}
