/*
 * Adds one volume to a session by asking the session service to change session membership with the
 * add-member option, returning the service's result as is.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.services.NISessionService;

public class AddVolumeToSessionCommand {

	public NISessionResult addVolumeToSession(DS8KService essniService, NISessionID sessionId,NIVolumeID volumeId) throws NIUnavailableServerException, 
    											NIUnsupportedException, NIUnauthorizedServerException, NIServerException {

		NISessionService niSessionService = essniService.getESSNIServices().getSessionService();

		// The service takes volume numbers within one LSS, so the volume id is split: its number
		// goes into a one-element array and its LSS is passed separately below.
		int[] vols= {volumeId.getVolNumber()};
		// A single option telling manageMemberSession that the listed volumes are to be added as
		// members.
		NISession[] options = {NISessionMemberAdd.Option};
		return niSessionService.manageMemberSession(volumeId.getLSS(), sessionId,vols, options);
	}
	
}
