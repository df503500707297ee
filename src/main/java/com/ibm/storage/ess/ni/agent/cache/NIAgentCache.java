package com.ibm.storage.ess.ni.agent.cache;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What the agent knows of its server pair: which server it runs on and which logical subsystems it
 * owns. Server 0 owns the even subsystems and server 1 the odd ones; while the peer is down this
 * server takes over the peer's as well. An ownership change takes effect at the next update.
 * The logical subsystems, their volumes and the image's node name are read from the node's
 * resource manager when asked, so they follow its changes.
 */
public class NIAgentCache implements NIPeerStateListener {

	public static final NIAgentCache CACHE = new NIAgentCache();

	private static final Logger logger = NILoggerFactory.getLogger(NIAgentCache.class);

	/** device type of an LSS: CKD */
	private static final int CKD = 0;

	/** device type of an LSS: fixed block */
	private static final int FIXED_BLOCK = 1;

	/**
	 * The peer state last reported. It does not change ownership until update().
	 */
	private boolean peerDown;

	/**
	 * The ownership in force, copied from peerDown at each update().
	 */
	private boolean ownsPeerResources;

	/**
	 * Counts update() calls so that waiters can tell a new update from an old one.
	 */
	private long updates;

	/**
	 * @return the number (0 or 1) that ends this server's name
	 */
	public int getServerNum() {
		String name = NIMessageRouterMetaData.getEssServerName();
		// A null name or one ending in anything but "1" gives server 0.
		return name != null && name.endsWith("1") ? 1 : 0;
	}

	public synchronized boolean isLocallyOwned(int lss) {
		// For example, server 1 owns LSS 0x13 (19 % 2 == 1). It owns LSS 0x12 only while it holds
		// the peer's resources.
		return lss % 2 == getServerNum() || ownsPeerResources;
	}

	public synchronized void processPeerStateChange(NIAgentState newState) {
		// Only records the state. Ownership follows at the next update().
		peerDown = newState.getState() == 0;
	}

	/**
	 * Applies the ownership that follows from the peer's state and wakes those waiting for it.
	 */
	public synchronized void update() {
		ownsPeerResources = peerDown;
		updates++;
		notifyAll();
	}

	public synchronized void waitForNextUpdate() throws InterruptedException {
		// Waits for an update made after this call, not one already done. The loop also covers
		// wakeups that come before it.
		long next = updates + 1;
		while (updates < next) {
			wait();
		}
	}

	public boolean areEvenResourcesOwned() {
		return isLocallyOwned(0);
	}

	public boolean areOddResourcesOwned() {
		return isLocallyOwned(1);
	}

	/**
	 * @return the world wide node name of the storage image, 0 when not known
	 */
	public long getWWNN() {
		McAttribute[][] rows = query("IBM.EssStorageFacilityImage", "worldWideNodeName");
		// The name is read as hex, e.g. "1A" gives 26. Also 0 when the resource manager cannot be
		// asked.
		return rows.length == 0 || rows[0].length == 0 ? 0 : Long.parseLong(rows[0][0].getValue().toString(), 16);
	}

	/**
	 * @return the device type of the LSS: 0 CKD, 1 fixed block, -1 when there is no such LSS
	 */
	public int getLssType(int lss) {
		Object type = lssTypes().get(new Integer(lss));
		// Any device type text other than "CKD", a missing one included, counts as fixed block.
		return type == null ? -1 : "CKD".equals(type) ? CKD : FIXED_BLOCK;
	}

	public boolean isType(int type, int lss) {
		return getLssType(lss) == type;
	}

	public boolean exists(int lss) {
		return lssTypes().containsKey(new Integer(lss));
	}

	public boolean exists(int lss, int volume) {
		return volumes(lss).contains(new Integer(volume));
	}

	public boolean areVolumesDefined(int lss) {
		return !volumes(lss).isEmpty();
	}

	/**
	 * @return the lowest LSS number, -1 when there is none
	 */
	public int getFirstLssNum() {
		TreeMap types = lssTypes();
		return types.isEmpty() ? -1 : ((Integer) types.firstKey()).intValue();
	}

	/**
	 * @return the lowest volume number in the LSS, -1 when it has none
	 */
	public int getFirstVolNum(int lss) {
		TreeSet numbers = volumes(lss);
		return numbers.isEmpty() ? -1 : ((Integer) numbers.first()).intValue();
	}

	/**
	 * @return the highest volume number in the LSS, -1 when it has none
	 */
	public int getLastVolNum(int lss) {
		TreeSet numbers = volumes(lss);
		return numbers.isEmpty() ? -1 : ((Integer) numbers.last()).intValue();
	}

	/** LSS number to device type text. */
	private TreeMap lssTypes() {
		// Read anew on each call, not cached. A TreeMap keeps LSS numbers in ascending order for
		// getFirstLssNum().
		TreeMap types = new TreeMap();
		McAttribute[][] rows = query("IBM.EssLogicalSubsystem", "logicalSubsystem", "deviceType");
		for (int i = 0; i < rows.length; i++) {
			// LSS numbers arrive as hex, e.g. "1F" gives 31. A row without the device type maps to
			// null.
			types.put(Integer.valueOf(rows[i][0].getValue().toString(), 16), rows[i].length > 1 ? rows[i][1].getValue().toString() : null);
		}
		return types;
	}

	/** The volume numbers in the LSS. */
	private TreeSet volumes(int lss) {
		TreeSet numbers = new TreeSet();
		McAttribute[][] rows = query("IBM.EssLogicalVolume", "logicalVolume");
		for (int i = 0; i < rows.length; i++) {
			// A volume number holds the LSS in its high byte and the volume in its low byte. For
			// example, "1203" is 0x1203: LSS 0x12, volume 3.
			int number = Integer.parseInt(rows[i][0].getValue().toString(), 16);
			if (number >> 8 == lss) {
				numbers.add(new Integer(number & 0xFF));
			}
		}
		return numbers;
	}

	/**
	 * @return the named attributes of all resources of the class that have the first; none when
	 *         the resource manager cannot be asked
	 */
	private static McAttribute[][] query(String cls, String... attrs) {
		try {
			// A null select string asks for all resources of the class.
			McAttribute[][] rows = NIMcSessionManager.localSession.getSession().query(cls, null, attrs);
			List found = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				// Rows lacking the first requested attribute are dropped, so callers can always
				// read index 0.
				if (rows[i].length > 0 && rows[i][0].getName().equals(attrs[0])) {
					found.add(rows[i]);
				}
			}
			return (McAttribute[][]) found.toArray(new McAttribute[found.size()][]);
		} catch (McException e) {
			logger.warning("Cannot read " + cls + " from the resource manager: " + e.getMessage());
			// An empty answer makes callers see no LSSs, no volumes and a WWNN of 0 rather than an
			// error.
			return new McAttribute[0][];
		}
	}
}
