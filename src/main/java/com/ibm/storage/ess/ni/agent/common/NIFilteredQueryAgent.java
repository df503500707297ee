package com.ibm.storage.ess.ni.agent.common;

import com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.results.NIFilteredQueryResultImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the volumes of LSSs and keeps the ids of those a filter passes.
 */
public class NIFilteredQueryAgent {

	/**
	 * @param filter keeps the volumes it matches, or null for all
	 * @param vgID when not null, keeps only the volumes of this volume group
	 * @return the ids of the volumes kept; the first failed query's result when one fails
	 */
	public static NIFilteredQueryResult filterQueryVolumes(NILogicalConfigurationServiceAgent agent, NILSSID[] lssIDs, NIFilter filter,
			NIVolumeGroupID vgID) throws NIServerException {
		// Stays null when no group is given, meaning every volume passes the group test. An empty
		// list instead keeps none.
		List groupVolumes = null;
		if (vgID != null) {
			// The group is queried before any LSS, so a failed group query returns before any
			// volume is read.
			NIConfigQueryResult groups = agent.getVolumeGroups(new NIVolumeGroupID[] { vgID });
			if (!groups.isSuccessful()) {
				return new NIFilteredQueryResultImpl(null, false, groups.getCode());
			}
			groupVolumes = new ArrayList();
			for (int i = 0; i < groups.getResourceList().size(); i++) {
				// Volume ids from all returned groups are pooled. They are compared by equals()
				// below.
				groupVolumes.addAll(((NIVolumeGroup) groups.getResourceList().get(i)).getVolumeGroupList().getVolumesInVolumeGroup());
			}
		}
		List ids = new ArrayList();
		for (int i = 0; i < lssIDs.length; i++) {
			NIConfigQueryResult volumes = agent.getVolumes(lssIDs[i]);
			if (!volumes.isSuccessful()) {
				// The first failure drops the ids already collected and answers only its code.
				return new NIFilteredQueryResultImpl(null, false, volumes.getCode());
			}
			for (int v = 0; v < volumes.getResourceList().size(); v++) {
				NIVolume volume = (NIVolume) volumes.getResourceList().get(v);
				if ((filter == null || filter.matches(volume)) && (groupVolumes == null || groupVolumes.contains(volume.getID()))) {
					// Ids keep LSS order, then the order of each LSS's query.
					ids.add(volume.getID());
				}
			}
		}
		return new NIFilteredQueryResultImpl(ids, true, 0L);
	}
}
