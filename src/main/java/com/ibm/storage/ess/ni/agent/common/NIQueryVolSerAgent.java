/*
 * Queries the logical volumes of one LSS through the inherited executeQuery and maps each volume's
 * ID to its serial number. The volume converter does two jobs here: it builds the select string
 * and it turns each returned resource into an NIVolume. A failed query returns an unsuccessful
 * result with the query's code and no map.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.results.NIQueryVolumeSerialResultImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the serial numbers of the volumes of an LSS from the node's resource manager.
 */
public class NIQueryVolSerAgent extends NIConfigServiceAgent {

	public static NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lssId) throws NIServerException {
		NIVolumeConverter conv = new NIVolumeConverter();
		// For an NILSSID the converter selects by the two-digit LSS attribute, for example
		// logicalSubsystem=="10", so every volume of that LSS comes back.
		NIConfigQueryResult volumes = new NIQueryVolSerAgent().executeQuery(NIVolumeConverter.Constants.CLASS_NAME, conv.toSelectString(lssId), conv);
		if (!volumes.isSuccessful()) {
			return new NIQueryVolumeSerialResultImpl(lssId, null, false, volumes.getCode());
		}
		// LinkedHashMap keeps the volumes in the order the query returned them. A repeated volume
		// ID keeps only its last serial.
		Map serials = new LinkedHashMap();
		for (int i = 0; i < volumes.getResourceList().size(); i++) {
			NIVolume volume = (NIVolume) volumes.getResourceList().get(i);
			serials.put(volume.getID(), volume.getSerialNumber());
		}
		return new NIQueryVolumeSerialResultImpl(lssId, serials, true, 0L);
	}
}
