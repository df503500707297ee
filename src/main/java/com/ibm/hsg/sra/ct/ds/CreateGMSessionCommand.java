/*
 * Starts Global Mirror on a master LSS. It passes the session id, the master LSS, the
 * master-subordinate associations and the options to the async PPRC service, together with three
 * fixed timing values, and returns the service's result unchanged.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;

public class CreateGMSessionCommand {
	
	/**
	 * Passed as the consistency group interval; no parameter overrides it, so every call sends
	 * zero.
	 */
	private final int DEFAULT_CG_INTERVAL_TIME = 0;
	
	// consistency time in seconds
	private final int DEFAULT_CONSISTENCY_TIME = 50;
	
	// Maximum time allowed before removing a volume from a consistency group, in seconds
	private final int DEFAULT_MAX_CG_DRAIN_TIME = 30;
	
	
    public NIAsyncPPRCResult createGmSession(DS8KService essniService, 
    										 				 NISessionID sessionID,
    															 NILSSID masterLSSID, 
    										 				 NIResourceIDPair[] masterSubordinateAssoc, 
    															 NIAsyncPPRC[] asyncPprcOptions) throws NIUnavailableServerException, 
    																							NIUnsupportedException, 
    																							NIUnauthorizedServerException, 
    																							NIServerException {
    
    NIAsyncPPRCService asyncPPRCService = essniService.getESSNIServices().getAsyncPPRCService();
    
    // The three timing values go in the order interval, consistency time, drain time; all are int,
    // so swapping them compiles but changes what the service receives.
    return asyncPPRCService.startAsyncPPRC(sessionID, DEFAULT_CG_INTERVAL_TIME , DEFAULT_CONSISTENCY_TIME,
                                                                                DEFAULT_MAX_CG_DRAIN_TIME, masterLSSID, masterSubordinateAssoc, 
                                                                                asyncPprcOptions);
    }
}
