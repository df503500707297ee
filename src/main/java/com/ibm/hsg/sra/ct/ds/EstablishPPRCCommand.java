/*
 * Establishes PPRC relationships for the given pairs through the ESSNI PPRC service. Before the
 * call it adds the option that matches the PPRC type: synchronous for MMIR, extended distance for
 * GCP. If the caller's options already include one of these two, the array is used unchanged when
 * it matches the type, and an IllegalArgumentException is thrown when it does not.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;

public class EstablishPPRCCommand {

	/**
	 * @param pairs
	 *            a NIResourceIDPair array, which can contain both volume ids
	 *            and volume pair ids.
	 * 
	 */
	public NICopyResult[] establishPPRCCommand(DS8KService essniService,
			PPRCType pprcType, NIResourceIDPair[] pairs,
			NIPPRCEstablish[] pprcEstablishOptions)
					throws NIUnavailableServerException, NIUnsupportedException,
					NIUnauthorizedServerException, NIServerException {
		// The option check runs before the service call, so a conflicting option throws before any
		// request is sent.
		NIPPRCEstablish[] optionsWithPPRCType = addPPRCTypeOption(
				pprcEstablishOptions, pprcType);

		return essniService.getESSNIServices().getPPRCService().establish(
				pairs, optionsWithPPRCType);
	}

	private NIPPRCEstablish[] addPPRCTypeOption(NIPPRCEstablish[] originalArray,
			PPRCType pprcType) {
		// One extra slot is reserved for the type option; pprcEstablishOptions must be non-null,
		// and an empty array yields a one-element array holding only the type option.
		NIPPRCEstablish[] optionsWithPPRCType = new NIPPRCEstablish[originalArray.length + 1];

		for (int i = 0; i < originalArray.length; i++) {
			// On a match the original array is returned and the partial copy is discarded; for
			// example, [A, Synchronous] with MMIR returns those two options unchanged, while the
			// same array with GCP throws at index 1.
			if (originalArray[i] instanceof NIPPRCEstablishSynchronous) {
				if (PPRCType.MMIR == pprcType) {
					return originalArray;
				} else {
					throw new IllegalArgumentException("Option "
							+ originalArray[i] + " already specified");
				}
			}
			if (originalArray[i] instanceof NIPPRCEstablishExtendedDistance) {
				if (PPRCType.GCP == pprcType) {
					return originalArray;
				} else {
					throw new IllegalArgumentException("Option "
							+ originalArray[i] + " already specified");
				}
			}
			optionsWithPPRCType[i] = originalArray[i];
		}

		// Fills the reserved last slot; for example, [A] with GCP becomes [A, ExtendedDistance].
		if (PPRCType.MMIR == pprcType) {
			optionsWithPPRCType[originalArray.length] = NIPPRCEstablishSynchronous.Option;
		}
		if (PPRCType.GCP == pprcType) {
			optionsWithPPRCType[originalArray.length] = NIPPRCEstablishExtendedDistance.Option;
		}

		return optionsWithPPRCType;
	}
}
