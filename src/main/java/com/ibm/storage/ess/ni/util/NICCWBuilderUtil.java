package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps build the channel command words sent to the device.
 */
public class NICCWBuilderUtil {

	/**
	 * @return the volumes from the first to the last (both included, in LSS and volume order) that
	 *         exist and whose LSS this server owns
	 */
	public static NIVolumeID[] getArrayOfOwnedVolumesFromRange(Logger logger, NIVolumeID first, NIVolumeID last) {
		List owned = new ArrayList();
		// Packs the LSS into the high byte and the volume into the low byte, so a range can cross
		// LSSs. E.g. LSS 0x10 vol 0xFE to LSS 0x11 vol 0x01 covers 0x10FE to 0x1101.
		int from = first.getLSS().getLSSNumber() << 8 | first.getVolNumber();
		int to = last.getLSS().getLSSNumber() << 8 | last.getVolNumber();
		for (int lss = from >> 8; lss <= to >> 8; lss++) {
			if (!NIAgentCache.CACHE.exists(lss) || !NIAgentCache.CACHE.isLocallyOwned(lss)) {
				continue;
			}
			// Only the first LSS starts at the first volume and only the last ends at the last
			// volume. LSSs in between cover 0x00 to 0xFF.
			for (int vol = lss == from >> 8 ? from & 0xFF : 0; vol <= (lss == to >> 8 ? to & 0xFF : 0xFF); vol++) {
				if (NIAgentCache.CACHE.exists(lss, vol)) {
					// Every id takes the storage image of first.
					owned.add(new NIVolumeID(new NILSSID(first.getESS(), lss), vol));
				}
			}
		}
		logger.debug_general("Owned volumes from " + first + " to " + last + ": " + owned.size());
		return (NIVolumeID[]) owned.toArray(new NIVolumeID[owned.size()]);
	}
}
