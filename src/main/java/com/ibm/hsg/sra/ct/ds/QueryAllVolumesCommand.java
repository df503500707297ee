/*
 * Lists every volume on the array behind a DS8KService as Lun objects. It asks the logical
 * configuration service for the array's LSSes, then queries the volumes of each LSS in turn and
 * wraps each volume in a Lun. Any unsuccessful query aborts the whole call with an exception
 * carrying the result code, so no partial list is returned.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.LSSQueryFailedException;
import com.ibm.hsg.sra.ct.error.QueryFailedException;
import com.ibm.hsg.sra.ct.error.VolumeQueryFailedException;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryAllVolumesCommand {

	public List<Lun> queryAllVolumes(DS8KService essniService)
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException, QueryFailedException {

		NIServices niServices = essniService.getESSNIServices();
		
		NILogicalConfigurationService configService = niServices.getLogicalConfigurationService();
		NIConfigQueryResult lssResult = configService.getLogicalSubsystems(essniService.getESSID());
		if ( ! lssResult.isSuccessful())
		{
			throw new LSSQueryFailedException(lssResult.getCode());
		}
		List results = lssResult.getResourceList();
		List<Lun> allVolumes = new ArrayList<Lun>();
		for (Iterator ir = results.iterator(); ir.hasNext();) {
			Object obj = ir.next();
			// Entries that are not NILSS, or whose ID is not an NILSSID, are skipped rather than
			// treated as errors.
			if ( ! (obj instanceof NILSS)) {
				continue;
			}

			NILSS nilss = (NILSS) obj;
			if ( ! (nilss.getID() instanceof NILSSID)) {
				continue;
			}
			NIConfigQueryResult volumeResult = configService.getVolumes((NILSSID) nilss.getID());
			if ( ! volumeResult.isSuccessful())
			{
				// A failure on any one LSS discards the volumes already gathered from earlier
				// LSSes.
				throw new VolumeQueryFailedException(volumeResult.getCode());
			}
			for (Iterator v = volumeResult.getResourceList().iterator(); v.hasNext();) {
				Object vol = v.next();
				if ( ! (vol instanceof NIVolume)) {
					continue;
				}

				NIVolume volume = (NIVolume) vol;
				
				// Slashes in the NI volume ID become dashes so Lun can split it; setNIVolume then
				// copies the name, capacity and extent pool.
				Lun lun = new Lun(volume.getID().toString().replaceAll("/", "-"));
				lun.setNIVolume(volume);
				allVolumes.add(lun);
			}
		}
		// The list is empty when the array reports no LSSes or no volumes.
		return allVolumes;
	}

}
