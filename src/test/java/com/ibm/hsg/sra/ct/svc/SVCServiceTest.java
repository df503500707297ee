/*
 * Runs SVCService operations against two clusters whose data comes from files under svc/data,
 * checking each effect with a later query. Before every test the two cluster files are copied into
 * a new folder and sra.cim.data points at it, so no change made by one test reaches the next; the
 * property's earlier value is saved before the class and restored after it. Helpers query again on
 * every call, so each check sees the current state. Status tests share the RemoteCopyStatus and
 * SVCSRAStatus singletons and the records they keep, so they undo what they set in finally blocks.
 */
package com.ibm.hsg.sra.ct.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.hsg.sra.ct.controller.ICTLogger;
import com.ibm.hsg.sra.ct.controller.Initiator;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * Runs the operations of SVCService against the clusters of svc/data, played by the CIM client of
 * stubs/ from a fresh copy for each test, and reads each effect back with a later query.
 */
public class SVCServiceTest {
	/**
	 * Cluster IDs of the two clusters, used as keys in queries and status records and shown in
	 * warning text.
	 */
	private static final String LOCAL = "0000020060A1B2C3";
	private static final String PEER = "0000020060D4E5F6";
	/**
	 * 2^30 bytes; sizes are passed to createVolume as decimal strings made from this.
	 */
	private static final BigInteger GIB = BigInteger.valueOf(1073741824L);

	/**
	 * One folder for the whole class; each test takes a new subfolder from it, so copies never
	 * meet an existing file, which Files.copy would refuse.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static String oldDataDir;
	private SVCService local;
	private SVCService peer;

	@BeforeClass
	public static void keepDataDir() {
		oldDataDir = System.getProperty("sra.cim.data");
	}

	@AfterClass
	public static void restoreDataDir() {
		// A property that was unset before the class is cleared again rather than left pointing at
		// the deleted folder.
		if (oldDataDir == null)
			System.clearProperty("sra.cim.data");
		else
			System.setProperty("sra.cim.data", oldDataDir);
	}

	@Before
	public void copyClusters() throws Exception {
		File dir = tmp.newFolder();
		// Converting the resource URL to a File works only while the resources lie in a directory
		// rather than inside a jar.
		File data = new File(getClass().getResource("/svc/data").toURI());
		for (String name : new String[] { "svc-local_5989.cim", "svc-peer_5989.cim" })
			Files.copy(new File(data, name).toPath(), new File(dir, name).toPath());
		// Set before the services are built, so both read the fresh copies.
		System.setProperty("sra.cim.data", dir.getPath());
		local = new SVCService("svc-local", "5989", "admin", "passw0rd");
		peer = new SVCService("svc-peer", "5989", "admin", "passw0rd");
	}

	/** A logger for queries whose messages the test does not read. */
	private static class Silent implements ICTLogger {

		public void setRelationshipCount(int rcCount) {
		}

		public void doneRelationship() {
		}

		public void log(String msg) {
		}

		public void info(String msg) {
		}

		public void warn(String msg) {
		}

		public void error(String msg) {
		}

		public void doneScript() {
		}

		public void completed() {
		}
	}

	private RCConsistentGroup group(String name) {
		// Queries again on each call, which is why tests call it anew after every change instead
		// of keeping one object.
		return local.getRCConsistentGroups(LOCAL, 0, Arrays.asList(name)).get(0);
	}

	/** The standalone relationship dr_rc_s0, whose target is device 4 of the local cluster. */
	private RemoteCopy standalone() {
		// Device ID "4" selects the relationship by its target; the list holds only that one.
		return local.getRemoteCopies(LOCAL, 0, Arrays.asList("4"), null).get(0);
	}

	/**
	 * Scans the flash copies of every volume of the given service and returns the first whose
	 * target has that device ID, or null when none does.
	 */
	private FlashCopy flashCopyTo(SVCService service, String targetDevid) {
		for (FlashCopy fc : service.queryFlashCopies(service.queryVolumes(0)))
			if (fc.getTargetLun().getDevid().equals(targetDevid))
				return fc;
		return null;
	}

	@Test
	public void stopRemoteCopyStopsItAndAllowsAccessOnRequest() {
		CIMObjectPath rc = standalone().getCIMObjectPath();
		// A false third argument stops the copy as consistent-stopped; stopping it again with true
		// moves it to idling.
		assertEquals(0, local.stopRemoteCopy(rc, false, false));
		assertEquals(Constant.RC_STATE_CONSISTENT_STOPPED, standalone().getNativeState());
		assertEquals(0, local.stopRemoteCopy(rc, false, true));
		assertEquals(Constant.RC_STATE_IDLING, standalone().getNativeState());
	}

	@Test
	public void startRemoteCopyRunsItInTheAskedDirection() {
		CIMObjectPath g = group("srm_cg_global").getCIMObjectPath();
		// Stopped first, with access allowed, so the start begins from a stopped group.
		local.stopRemoteCopy(g, true, true);
		assertEquals(0, local.startRemoteCopy(g, Boolean.FALSE, true));
		assertEquals(Constant.RC_STATE_CONSISTENT_SYNCHRONIZED, group("srm_cg_global").getNativeState());
		assertEquals(1, group("srm_cg_global").getPrimary());
		// a running copy is turned by a switch after the start
		assertEquals(0, local.startRemoteCopy(g, Boolean.TRUE, true));
		assertEquals(0, group("srm_cg_global").getPrimary());
	}

	@Test
	public void restartRemoteCopyRunsAStoppedCopyAgain() {
		local.stopRemoteCopy(standalone().getCIMObjectPath(), false, false);
		local.restartRemoteCopy(standalone().getCIMObjectPath());
		assertEquals(Constant.RC_STATE_CONSISTENT_SYNCHRONIZED, standalone().getNativeState());
	}

	/**
	 * A second thread restarts the stopped relationship after 1.5 seconds; waitRCSynchronized must
	 * block until then, since the group is already synchronized and only the standalone copy is
	 * not.
	 */
	@Test
	public void waitingOnSeveralRemoteCopiesEndsOnceAllAreSynchronized() throws Exception {
		final CIMObjectPath rc = standalone().getCIMObjectPath();
		local.stopRemoteCopy(rc, false, false);
		final AtomicBoolean restarted = new AtomicBoolean();
		Thread restart = new Thread() {
			public void run() {
				try {
					// An interrupt is ignored; the thread still sets the flag and restarts the
					// copy.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				// The flag is set before the restart, so a wait that returns only once the copy is
				// synchronized always sees it true.
				restarted.set(true);
				local.restartRemoteCopy(rc);
			}
		};
		restart.start();
		local.waitRCSynchronized(new Vector<IRemoteCopy>(Arrays.asList(group("srm_cg_global"), standalone())));
		assertTrue("returned before the stopped copy ran again", restarted.get());
		// Joined so the thread cannot outlive the test and act on the next test's data.
		restart.join();
	}

	@Test
	public void cyclingModeChangesWithTheCopyStoppedAndStartsItOnRequest() {
		CIMObjectPath g = group("srm_cg_global").getCIMObjectPath();
		// The third argument decides whether the copy is started again after the mode change: true
		// leaves it synchronized, false leaves it stopped.
		assertEquals(0, local.enableCyclingMode(g, true, true));
		assertEquals(1, group("srm_cg_global").getCyclingMode());
		assertEquals(Constant.RC_STATE_CONSISTENT_SYNCHRONIZED, group("srm_cg_global").getNativeState());
		assertEquals(0, local.enableCyclingMode(g, false, false));
		assertEquals(0, group("srm_cg_global").getCyclingMode());
		assertEquals(Constant.RC_STATE_CONSISTENT_STOPPED, group("srm_cg_global").getNativeState());
	}

	@Test
	public void createVolumeTakesPoolSpaceOnEitherClusterAndDeleteVolumeGivesItBack()
			throws Exception {
		// Free space of pool 1 before the volume is created in pool "1".
		BigInteger free = local.getMdiskGroupFreeSpaceMap().get(1);
		Lun lun = local.createVolume(GIB.toString(), Constant.Standard_Volume, "1", "0");
		// Capacity is reported as the byte size divided by 512: 1073741824 >> 9 = 2097152.
		assertEquals(GIB.shiftRight(9), local.queryVolumes(0).get(lun.getDevid()).getCapacity());
		// A new service is built to read the pool's free space again, which must have dropped by
		// exactly the new volume's size.
		assertEquals(free.subtract(GIB), new SVCService("svc-local", "5989", "admin", "passw0rd")
				.getMdiskGroupFreeSpaceMap().get(1));
		// the other cluster's volume goes into its own pool
		Lun peerLun = peer.createVolume(GIB.toString(), Constant.Standard_Volume, "1", "0");
		assertTrue(peer.queryVolumes(0).containsKey(peerLun.getDevid()));

		assertEquals(0, local.deleteVolume(lun.getCimObjectPath()));
		assertFalse(local.queryVolumes(0).containsKey(lun.getDevid()));
		assertEquals(free, new SVCService("svc-local", "5989", "admin", "passw0rd")
				.getMdiskGroupFreeSpaceMap().get(1));
	}

	@Test
	public void flashCopyMapInANewGroupIsCreatedAndDeleted() {
		Lun target = local.createVolume(GIB.multiply(BigInteger.TEN).toString(),
				Constant.Standard_Volume, "1", "0");
		CIMObjectPath group = local.createFCConsistGroup();
		String groupName = null;
		// The group's name is found by matching its object path against the map of all groups.
		for (Map.Entry<String, CIMObjectPath> e : local.getFCConsistGroups().entrySet())
			if (e.getValue().equals(group))
				groupName = e.getKey();
		assertNotNull(groupName);
		// Source is local device "0", target the new 10 GiB volume, placed in the new group.
		assertEquals(0, local.createFCMap(local.queryVolumes(0).get("0").getCimObjectPath(),
				target.getCimObjectPath(), group, 50));
		FlashCopy fc = flashCopyTo(local, target.getDevid());
		assertEquals("0", fc.getSourceLun().getDevid());
		assertEquals(groupName, fc.getConsistencyGroupName());

		assertEquals(0, local.deleteFlashCopy(fc.getCimObjectPath()));
		assertNull(flashCopyTo(local, target.getDevid()));
		// deleteFlashCopy removes the group too when given the group's path.
		assertEquals(0, local.deleteFlashCopy(group));
		assertFalse(local.getFCConsistGroups().containsKey(groupName));
	}

	@Test
	public void flashCopyGroupIsPreparedStartedAndStopped() {
		CIMObjectPath group = local.getFCConsistGroups().get("srm_fcg_metro");
		assertEquals(0, local.prepareFlashCopy(group));
		// The states of maps to targets 5 and 6 are read after each step: 4 after prepare, 5 for
		// both after start, 9 after stop.
		assertEquals(4, flashCopyTo(local, "5").getState());
		assertEquals(0, local.startFlashCopy(group));
		assertEquals(5, flashCopyTo(local, "5").getState());
		assertEquals(5, flashCopyTo(local, "6").getState());
		assertEquals(0, local.stopFlashCopy(group));
		assertEquals(9, flashCopyTo(local, "6").getState());
	}

	@Test
	public void createFCStartsNewFlashCopiesOfEqualSizeAndRestartsExistingOnes() {
		// Each entry names a source device and a group, joined by ';'.
		Vector<String> in = new Vector<String>(Arrays.asList("0;srm_cg_global", "1;srm_cg_global"));
		// Pool "1" and false here make new targets, each the size of its source, and both maps
		// share one group ID.
		List<FlashCopy> made = local.createFC(in, "1", Constant.Standard_Volume, false);
		assertEquals(2, made.size());
		for (FlashCopy fc : made) {
			assertEquals(fc.getSourceLun().getCapacity(), fc.getTargetLun().getCapacity());
			assertEquals(5, fc.getState());
			assertEquals(made.get(0).getConsistencyGroupId(), fc.getConsistencyGroupId());
		}
		// With a null pool and true, the existing map of device 2 to target 5 is reused and
		// started rather than a new target made.
		List<FlashCopy> existing = local.createFC(new Vector<String>(Arrays.asList("2;srm_cg_metro")),
				null, Constant.Standard_Volume, true);
		assertEquals(1, existing.size());
		assertEquals("5", existing.get(0).getTargetLun().getDevid());
		assertEquals(5, existing.get(0).getState());
	}

	@Test
	public void attachVolumeMapsItToTheInitiatorsHostAndDetachUnmapsIt() {
		// Attach identifies the volume by its WWN, taken from the query of device 13.
		String uuid = peer.queryVolumes(0).get("13").getWWN();
		Vector<CIMArgument> out = new Vector<CIMArgument>();
		// getLunSHIDMap is called again before each attach so it works from the current mappings.
		peer.getLunSHIDMap(true);
		assertEquals(0, peer.attachVolume(uuid, new String[] { "21000024FF00B001" }, true, out));
		assertEquals(Collections.singleton("0"), peer.queryLunHostMap(true).get("13"));
		peer.getLunSHIDMap(true);
		// false with no initiators removes the mapping, so the volume has no host afterwards.
		assertEquals(0, peer.attachVolume(uuid, null, false, out));
		assertNull(peer.queryLunHostMap(true).get("13"));
	}

	@Test
	public void queryInitiatorHostFindsTheHostOfAnInitiator() {
		// Both initiator spellings are accepted; the second port belongs to no host, so only host
		// "0" is found.
		assertEquals(Collections.singleton("0"), peer.queryInitiatorHost(Arrays.asList(
				new Initiator("FC", "21:00:00:24:FF:00:B0:01"), new Initiator("FC", "21000024FF00FFFF"))));
	}

	@Test
	public void statusWrittenByOneClassIsReadByTheOtherAndTurnsAFailoveredCopy() {
		RemoteCopyStatus written = RemoteCopyStatus.getInstance();
		SVCSRAStatus read = SVCSRAStatus.getInstance();
		try {
			written.setSynchronizing(LOCAL, "srm_cg_global", RemoteCopyStatus.TYPE_CONSISTENCY_GROUP,
					"20140112093000");
			written.setDeviceFailovered(LOCAL, "0", RemoteCopyStatus.TYPE_RELATIONSHIP);
			// The reading instance must reload the file to see what the other class wrote.
			read.readStatus();
			assertEquals("20140112093000", read.getDeviceSyncTime(LOCAL, "srm_cg_global",
					SVCSRAStatus.TYPE_CONSISTENCY_GROUP));
			assertTrue(read.isFailovered(LOCAL, "0", SVCSRAStatus.TYPE_RELATIONSHIP));

			// a source recorded as failovered puts its relationship on the target side
			final List<String> warnings = new ArrayList<String>();
			Map<String, RCConsistentGroup> source = new LinkedHashMap<String, RCConsistentGroup>();
			Map<String, RCConsistentGroup> target = new LinkedHashMap<String, RCConsistentGroup>();
			// The logger only collects warnings, so the exact warning text can be compared.
			local.getFilteredRemoteCopies(LOCAL, PEER, local.queryVolumes(0), source, target, null,
					new ICTLogger() {
						public void setRelationshipCount(int rcCount) {
						}

						public void doneRelationship() {
						}

						public void log(String msg) {
						}

						public void info(String msg) {
						}

						public void warn(String msg) {
							warnings.add(msg);
						}

						public void error(String msg) {
						}

						public void doneScript() {
						}

						public void completed() {
						}
					});
			// Device 0 is recorded as failovered, so its relationship lands in the target map,
			// while the one for device 1 stays in the source map.
			assertEquals("0", target.get("srm_cg_global").getRemoteCopies().get(0).getTargetLun().getDevid());
			assertEquals("1", source.get("srm_cg_global").getRemoteCopies().get(0).getSourceLun().getDevid());
			assertEquals(Arrays.asList("Remote Copy [" + PEER + " 13]=> [" + LOCAL + " 0] source volume is recorded as failovered, SRA will treat it as failovered. Please double check the relationship status."),
					warnings);

			read.removeSynchronizing(LOCAL, "srm_cg_global", SVCSRAStatus.TYPE_CONSISTENCY_GROUP);
			// Removal made through read is seen by written only after it reloads.
			written.readStatus();
			assertFalse(written.isSynchronizing(LOCAL, "srm_cg_global",
					RemoteCopyStatus.TYPE_CONSISTENCY_GROUP));
		} finally {
			// Both states are removed and read reloads, so the singletons carry nothing into other
			// tests.
			written.removeSynchronizing(LOCAL, "srm_cg_global", RemoteCopyStatus.TYPE_CONSISTENCY_GROUP);
			written.removeFailovered(LOCAL, "0", RemoteCopyStatus.TYPE_RELATIONSHIP);
			read.readStatus();
		}
	}

	@Test
	public void extentSizesOfAllPoolsAreRead() {
		Map<?, ?> sizes = local.getMDGExtSizeMap();
		assertEquals(3, sizes.size());
		for (Object size : sizes.values())
			assertEquals(1024L, size);
	}

	@Test
	public void onlyReversedRelationshipsAreMarkedFailovered() {
		// stopped dr_rc_s0 is reversed onto the local side; app_rc0 and srm_cg_global stay in sync
		local.stopRemoteCopy(standalone().getCIMObjectPath(), false, false);
		Map<String, RCConsistentGroup> source = new LinkedHashMap<String, RCConsistentGroup>();
		local.queryRemoteSynchorization(LOCAL, PEER, null, source, new LinkedHashMap<String, RCConsistentGroup>(),
				new Silent());
		// The group keyed by the empty name holds relationships that belong to no group: dr_rc_s0
		// and app_rc0.
		assertEquals(2, source.get("").getRemoteCopies().size());
		for (RCConsistentGroup g : source.values())
			for (RemoteCopy rc : g.getRemoteCopies())
				assertEquals(rc.getName(), "dr_rc_s0".equals(rc.getName()), rc.isFailovered());
	}

	@Test
	public void flashCopiesFoundByTargetCarryTheVolumeNames() {
		// Looked up by target device 5; the result carries the names of both volumes.
		List<FlashCopy> found = local.getFlashCopies(new Vector<String>(Arrays.asList("5")), null, false);
		assertEquals(1, found.size());
		assertEquals("srm_m_vol0_aux", found.get(0).getSourceLun().getName());
		assertEquals("srm_m_vol0_fc", found.get(0).getTargetLun().getName());
	}

	@Test
	public void aRemoteCopyWithoutLunsJoinsAndLeavesAGroup() {
		// device 5, a flash copy target, is in no relationship: a placeholder without luns stands for it
		RemoteCopy missing = local.getRemoteCopies(LOCAL, 0, Arrays.asList("5"), null).get(0);
		RCConsistentGroup g = group("srm_cg_global");
		g.addRemoteCopy(standalone());
		g.addRemoteCopy(missing);
		// Adding the same placeholder twice leaves one entry, so the group holds the standalone
		// copy and one placeholder.
		g.addRemoteCopy(missing);
		assertEquals(2, g.getRemoteCopies().size());
		g.removeRemoteCopy(missing);
		// A fresh query of the standalone copy equals the one added, so removal and comparison go
		// by value rather than by the same object.
		assertEquals(Arrays.asList(standalone()), g.getRemoteCopies());
	}

	@Test
	public void settingAndRemovingStatesLeavesNoFileOpen() {
		File fds = new File("/proc/self/fd");
		// Descriptor counting needs /proc/self/fd; where it is missing the test is skipped rather
		// than failed.
		Assume.assumeTrue(fds.isDirectory());
		RemoteCopyStatus written = RemoteCopyStatus.getInstance();
		SVCSRAStatus read = SVCSRAStatus.getInstance();
		int open = fds.list().length;
		for (int i = 0; i < 50; i++) {
			written.setCyclingMode(LOCAL, "0", RemoteCopyStatus.TYPE_RELATIONSHIP);
			written.removeCyclingMode(LOCAL, "0", RemoteCopyStatus.TYPE_RELATIONSHIP);
			read.setCyclingMode(LOCAL, "0", SVCSRAStatus.TYPE_RELATIONSHIP);
			read.removeCyclingMode(LOCAL, "0", SVCSRAStatus.TYPE_RELATIONSHIP);
		}
		// 200 set and remove calls may leave fewer than ten extra descriptors, room for ones
		// opened by other code in the meantime.
		assertTrue(fds.list().length - open + " files left open", fds.list().length < open + 10);
	}

	@Test
	public void statesSetByThreadsAtOnceAreAllKept() throws Exception {
		final RemoteCopyStatus written = RemoteCopyStatus.getInstance();
		final SVCSRAStatus read = SVCSRAStatus.getInstance();
		List<Thread> threads = new ArrayList<Thread>();
		// Four threads, starting at 0, 10, 20 and 30, each set ten devices; 0 and 20 write through
		// RemoteCopyStatus, 10 and 30 through SVCSRAStatus.
		for (int t = 0; t < 40; t += 10) {
			final int first = t;
			threads.add(new Thread() {
				public void run() {
					for (int d = first; d < first + 10; d++)
						if (first % 20 == 0)
							written.setCyclingMode(LOCAL, "" + d, RemoteCopyStatus.TYPE_RELATIONSHIP);
						else
							read.setCyclingMode(LOCAL, "" + d, SVCSRAStatus.TYPE_RELATIONSHIP);
				}
			});
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		// Reloaded so the check sees what both classes wrote; all 40 devices must be set, none
		// lost to a concurrent write.
		written.readStatus();
		try {
			for (int d = 0; d < 40; d++)
				assertTrue("device " + d, written.isCyclingMode(LOCAL, "" + d, RemoteCopyStatus.TYPE_RELATIONSHIP));
		} finally {
			// Removed in finally so a failed check does not leave cycling mode set for later
			// tests.
			for (int d = 0; d < 40; d++)
				written.removeCyclingMode(LOCAL, "" + d, RemoteCopyStatus.TYPE_RELATIONSHIP);
			read.readStatus();
		}
	}
}
