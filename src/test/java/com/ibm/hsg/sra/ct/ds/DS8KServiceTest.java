package com.ibm.hsg.sra.ct.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.hsg.sra.ct.util.GMUtil;
import com.ibm.hsg.sra.ct.util.RemoteCopyPersistentInfo;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * DS8KService's operations, one purpose each, against the storage management server stand-in
 * playing the test images (src/test/resources/ds8k): the local image IBM.2107-75FA121 at
 * 127.0.0.2 and its peer IBM.2107-75FB341 at 127.0.0.3.
 */
public class DS8KServiceTest {
	/**
	 * Device-ID prefixes of the two images; appending a four-digit volume number gives a Lun ID
	 * whose first two digits are the LSS, so L + "1005" is volume 05 of LSS 10 on the local image,
	 * and pair 1002/1110 crosses from LSS 10 to LSS 11.
	 */
	private static final String L = "IBM.2107-75FA121-";
	private static final String P = "IBM.2107-75FB341-";
	/**
	 * The same host port that "10:00:00:00:c9:a1:b2:c3" and "10000000C9A1B2C3" spell out; queries
	 * take it as this long, attach takes the colon form and detach the plain hex form, so the
	 * volume test checks that all three spellings reach one host.
	 */
	private static final long ESX01 = 0x10000000C9A1B2C3L;

	/**
	 * A new folder per test, removed afterwards, so image data changed by one test never reaches
	 * the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DS8KService local;
	private DS8KService peer;

	/**
	 * Image data and status file are set up before either service is constructed, so both
	 * connections start from the same state.
	 */
	@Before
	public void connect() throws Exception {
		StandInData.images(tmp);
		StandInData.statusFile();
		local = new DS8KService("127.0.0.2", "admin", "passw0rd");
		peer = new DS8KService("127.0.0.3", "admin", "passw0rd");
	}

	/**
	 * Both services are disconnected before the status file is reset, and the lock file and the
	 * sra.ds8k.data property are removed so that no later test starts with them.
	 */
	@After
	public void disconnect() {
		local.disconnect();
		peer.disconnect();
		StandInData.statusFile();
		new File(Constant.SRA_LOCK_FILE).delete();
		System.clearProperty("sra.ds8k.data");
	}

	@Test
	public void volumesAreCreatedAttachedDetachedAndDeleted() {
		NIConfigCreatedResult created = local.createVolume(local, new NIExtentPoolID(local.getESSID(), 0), 20971520L,
				new LogicalSubsystem(local.getSystemName(), 0x10), SpaceEfficientType.NORMAL, 10);
		assertTrue(created.isSuccessful());
		// the lowest volume number free in LSS 10
		Lun lun = new Lun(L + "1005");
		// The resource ID separates image and volume with '/', the Lun device ID with '-';
		// replacing one with the other lets "IBM.2107-75FA121/1005" compare equal to L + "1005".
		assertEquals(lun.getDevId(), created.getResourceID().toString().replace('/', '-'));
		assertTrue(local.queryAllVolumes(local).contains(lun));
		// Before the attach the new volume must not yet be mapped to ESX01, so the later check
		// proves the attach did it.
		assertFalse(local.queryAttachedVolumes(new long[] { ESX01 }).contains(lun));

		NIConfigResult[] attached = local.attachVolumesToHost(new Lun[] { lun }, new String[] { "10:00:00:00:c9:a1:b2:c3" },
				10);
		assertEquals(1, attached.length);
		assertTrue(attached[0].isSuccessful());
		// Compared as a list, so order counts: the volumes already mapped, 1000 and 1001, come
		// before the newly attached one.
		assertEquals(Arrays.asList(new Lun(L + "1000"), new Lun(L + "1001"), lun),
				local.queryAttachedVolumes(local, new long[] { ESX01 }));

		assertTrue(local.detachVolumeFromHost(lun, new String[] { "10000000C9A1B2C3" }, 10));
		assertFalse(local.queryAttachedVolumes(new long[] { ESX01 }).contains(lun));
		assertTrue(local.deleteLun(lun, 10));
		assertFalse(local.queryAllVolumes(local).contains(lun));
		// a volume in a copy relationship stays
		assertFalse(local.deleteLun(new Lun(L + "1002"), 10));
	}

	/**
	 * Another client maps volume 1003 into volume group 10 while assignVolumes is running; the
	 * assignment must keep that mapping next to its own.
	 */
	@Test
	public void assigningVolumesKeepsWhatAnotherClientMappedMeanwhile() throws Exception {
		final DS8KService other = new DS8KService("127.0.0.2", "admin", "passw0rd");
		final NIVolumeGroupID v10 = new NIVolumeGroupID(local.getESSID(), 10);
		// The listener reacts to the first volume-group-changed event seen by the local
		// connection, which comes from the assignment, and then writes through a second
		// connection.
		local.getESSNIServices().getEventService().addVolumeGroupChangedEventListener(
				new NIVolumeGroupChangedEventListener() {
					private boolean mapped;

					public void process(NIEvent event) {
						// Only the first event is acted on; without the flag every later change to
						// the group would modify it again.
						if (mapped)
							return;
						mapped = true;
						try {
							NILogicalConfigurationService svc = other.getESSNIServices().getLogicalConfigurationService();
							// The query asks for group 10 alone, so the first element of the
							// result is that group.
							NIVolumeGroup g = (NIVolumeGroup) svc.getVolumeGroups(new NIVolumeGroupID[] { v10 })
									.getResourceList().get(0);
							((NIVolumeGroupSCSIMap) g.getVolumeGroupList()).add(new NIVolumeID(local.getESSID(), "1003"), 9);
							svc.modifyVolumeGroup(g);
						} catch (Exception e) {
							// process cannot throw checked exceptions, so any failure is rethrown
							// unchecked.
							throw new IllegalStateException(e);
						}
					}
				});

		Vector<Lun> assigned = new Vector<Lun>();
		assertEquals(0, local.assignVolumes(new String[] { L + "10" }, new Lun[] { new Lun(L + "1002"),
				new Lun(L + "1010") }, assigned));

		assertEquals(Arrays.asList(new Lun(L + "1002"), new Lun(L + "1010")), assigned);
		// The slot chosen for 1010 must be 3, not the 9 the listener gave 1003.
		assertEquals(3, assigned.get(1).getSlot());
		List<Lun> seen = local.queryAttachedVolumes(new long[] { ESX01 });
		// Sorted so the comparison does not depend on the order the query returns after two
		// clients changed the group; sorting requires Lun to be comparable.
		Collections.sort(seen);
		assertEquals(Arrays.asList(new Lun(L + "1000"), new Lun(L + "1001"), new Lun(L + "1002"), new Lun(L + "1003"),
				new Lun(L + "1010")), seen);
	}

	@Test
	public void aRecordedGroupChangeStaysWhenALaterEventsGroupCannotBeQueried() throws Exception {
		NILogicalConfigurationService svc = local.getESSNIServices().getLogicalConfigurationService();
		// Handler for the local logical configuration service, watching the device-ID prefix L +
		// "10".
		EssniGroupChangedEventHandler handler = new EssniGroupChangedEventHandler(svc, new String[] { L + "10" });
		handler.process(changed((NIVolumeGroup) svc.getVolumeGroups(
				new NIVolumeGroupID[] { new NIVolumeGroupID(local.getESSID(), 10) }).getResourceList().get(0)));
		// The local group 10 is a group the handler can query, so its event marks a change.
		assertTrue(handler.isVolumeGroupChanged());
		// the peer's group is not on the local image, so its query finds nothing
		handler.process(changed((NIVolumeGroup) peer.getESSNIServices().getLogicalConfigurationService().getVolumeGroups(
				new NIVolumeGroupID[] { new NIVolumeGroupID(peer.getESSID(), 20) }).getResourceList().get(0)));
		// The flag set by the first event must survive the second event, whose group the local
		// service cannot find.
		assertTrue(handler.isVolumeGroupChanged());
	}

	/**
	 * Wraps a group as a volume-group-changed event carrying it as the new resource, so the
	 * handler can be fed events directly without the event service.
	 */
	private static NIVolumeGroupChangedEvent changed(final NIVolumeGroup group) {
		return new NIVolumeGroupChangedEvent() {
			public NIVolumeGroup getNewResource() {
				return group;
			}
		};
	}

	@Test
	public void pprcPairsAreEstablishedPausedAndTerminatedOnBothImages() {
		NIResourceIDPair pair = pair(local, "1003", peer, "1003");
		// One result comes back per pair; index 0 belongs to the only pair given.
		assertTrue(local.establishPPRCCommand(local, PPRCType.MMIR, new NIResourceIDPair[] { pair },
				new NIPPRCEstablish[0])[0].isSuccessful());
		// primary and secondary full duplex
		assertEquals(1, local.getPPRCStatus(pair));
		assertEquals(8, peer.getPPRCStatus(pair));

		RemoteCopy rc = local.getLatestRemoteCopy(pair);
		assertEquals(0, rc.getCopyType());
		// Pause and terminate are passed the peer service, and the peer-side status changes too,
		// so both images are acted on.
		assertTrue(local.pausePPRCs(new RemoteCopy[] { rc }, new NIPPRCSuspend[0], peer)[0].isSuccessful());
		assertEquals(4, local.getPPRCStatus(pair));
		assertEquals(32, peer.getPPRCStatus(pair));
		assertTrue(local.terminatePPRCs(new RemoteCopy[] { rc }, new NIPPRCTerminate[0], peer)[0].isSuccessful());
		// After terminate both images report the same 9999 from getPPRCStatus for the pair.
		assertEquals(9999, local.getPPRCStatus(pair));
		assertEquals(9999, peer.getPPRCStatus(pair));

		// Global Copy stays copy pending; the out-of-sync tracks are those of the pair
		assertTrue(local.establishPPRCCommand(local, PPRCType.GCP, new NIResourceIDPair[] { pair },
				new NIPPRCEstablish[0])[0].isSuccessful());
		assertEquals(2, local.getPPRCStatus(pair));
		assertEquals(0, local.queryPPRCOutOfSync(pair));
		// The out-of-sync count is per pair: 0 for the new pair 1003, 120 for the existing pair
		// 1100.
		assertEquals(120, local.queryPPRCOutOfSync(pair(local, "1100", peer, "1100")));
		// no path leads from LSS 10 to the peer's LSS 11
		assertFalse(local.establishPPRCCommand(local, PPRCType.MMIR, new NIResourceIDPair[] { pair(local, "1002",
				peer, "1110") }, new NIPPRCEstablish[0])[0].isSuccessful());
	}

	/**
	 * Freezing copies in LSS 10 suspends every pair of that LSS pair and removes its path; LSS 11
	 * is untouched, and establishing the path again restores it.
	 */
	@Test
	public void freezeSuspendsTheLSSPairAndRemovesItsPathUntilEstablishedAgain() {
		LogicalSubsystem l10 = new LogicalSubsystem(local.getSystemName(), 0x10);
		LogicalSubsystem p10 = new LogicalSubsystem(peer.getSystemName(), 0x10);
		RemoteCopy rc = local.getLatestRemoteCopy(pair(local, "1000", peer, "1000"));
		// Before the freeze exactly one port pair forms the path from local LSS 10 to peer LSS 10.
		assertEquals(Arrays.asList("16:272"), local.getPPRCPathHostPortPairs(l10, p10, peer));

		NICopyResult[] frozen = local.freezeConsistencyGroup(new RemoteCopy[] { rc, local.getLatestRemoteCopy(pair(
				local, "1001", peer, "1001")) }, peer);
		// Two remote copies yield one result because both lie in the same LSS pair.
		assertEquals(1, frozen.length);
		assertTrue(frozen[0].isSuccessful());
		// Volume 1002 was not passed to the freeze yet is suspended, while 1100 in LSS 11 keeps
		// the status it had.
		assertEquals(4, local.getPPRCStatus(pair(local, "1002", peer, "1002")));
		assertEquals(32, peer.getPPRCStatus(pair(local, "1001", peer, "1001")));
		assertEquals(2, local.getPPRCStatus(pair(local, "1100", peer, "1100")));
		assertTrue(local.getPPRCPathHostPortPairs(l10, p10, peer).isEmpty());
		assertFalse(local.isPPRCPathExist(0x10, "IBM.2107-75FB341/10"));
		assertTrue(local.resetConsistencyGroupLongBusy(new RemoteCopy[] { rc }, peer)[0].isSuccessful());

		// An empty list of port pairs is passed, and afterwards the path has two port pairs, one
		// more than before the freeze.
		assertTrue(local.establishPPRCPath(l10, p10, peer, new Vector<String>()));
		assertEquals(Arrays.asList("16:272", "17:273"), local.getPPRCPathHostPortPairs(l10, p10, peer));
		assertTrue(local.isPPRCPathExist(0x10, "IBM.2107-75FB341/10"));
	}

	@Test
	public void flashCopiesAreEstablishedQueriedAndWithdrawn() {
		Lun source = new Lun(L + "1000");
		Lun target = new Lun(L + "1004");
		FlashCopy fc = local.establishFCRelationship(source, target,
				new NIFlashCopyEstablish[] { NIFlashCopyEstablishPersistent.Option }, "local", null, null);
		assertNotNull(fc);
		assertTrue(fc.isPersistent());
		assertFalse(fc.isChangeRecordingEnabled());
		assertTrue(fc.wasEstablishedWithBackGroundCopy());
		assertEquals(Arrays.asList(fc), local.queryFCRelationship(source));
		// the target of one FlashCopy takes no second one
		assertNull(local.establishFCRelationship(new Lun(L + "1002"), target, new NIFlashCopyEstablish[0], "local",
				null, null));

		assertTrue(local.withdrawFCRelationship(new FlashCopy[] { fc }, new NIFlashCopyWithdraw[0])[0].isSuccessful());
		assertNull(local.queryFCRelationship(source, target));

		FlashCopy existing = local.queryFCRelationship(new Lun(L + "1001"), new Lun(L + "1003"));
		assertTrue(existing.isChangeRecordingEnabled());
		assertEquals(3, existing.getSequenceNumber());
		// Counts come back per relationship in the order of the list given; index 0 is that of
		// existing.
		assertEquals(40, local.queryFCOutOfSync(Arrays.asList(existing), true).getNumOutOfSyncTracks()[0]);

		// on the peer, through the PPRC path of LSS 10
		FlashCopy remote = local.establishFCRelationship(new Lun(P + "1002"), new Lun(P + "1003"),
				new NIFlashCopyEstablish[0], "remote", new Lun(L + "1000"), peer);
		assertEquals(P + "1003", remote.getTargetLun().getDevId());
		assertEquals(1, peer.queryFCRelationship(new Lun(P + "1002")).size());
	}

	/**
	 * The two revertible FlashCopies on the peer, one from 1100 and one from 1101, are handed to
	 * commitOrRevertFlashCopies together; afterwards the one from 1100 is neither revertible nor
	 * open for writes to its target.
	 */
	@Test
	public void revertibleGlobalMirrorFlashCopiesOfOneSequenceAreReverted() {
		List<FlashCopy> journals = new ArrayList<FlashCopy>(peer.queryFCRelationship(new Lun(P + "1100")));
		journals.addAll(peer.queryFCRelationship(new Lun(P + "1101")));
		assertEquals(2, journals.size());
		assertTrue(journals.get(0).isRevertible() && journals.get(1).isRevertible());

		// The map gives, for each image named by its upper-cased system name, the service to use
		// there; only the peer is listed because both copies are on it.
		assertTrue(local.commitOrRevertFlashCopies(journals,
				Collections.singletonMap(peer.getSystemName().toUpperCase(), peer)));

		FlashCopy after = peer.queryFCRelationship(new Lun(P + "1100"), new Lun(P + "1120"));
		assertFalse(after.isRevertible());
		assertTrue(after.isTargetWriteInhibited());
	}

	/**
	 * Session 0x20 is opened on local LSS 10, given two volumes, started with LSS 10 as master,
	 * joined by peer LSS 10 as subordinate, paused, resumed, shrunk and ended, while session 0x11
	 * on LSS 11 is left alone.
	 */
	@Test
	public void globalMirrorSessionsAreCreatedChangedAndEnded() throws Exception {
		LogicalSubsystem l10 = new LogicalSubsystem(local.getSystemName(), 0x10);
		LogicalSubsystem p10 = new LogicalSubsystem(peer.getSystemName(), 0x10);
		NISessionID id = new NISessionID(64, 0x20);
		assertTrue(local.managerLSSSession(l10, 0x20, new NISession[0]).isSuccessful());
		assertTrue(local.addVolumeToSession(0x20, new Lun(L + "1000")).isSuccessful());
		// The same session is addressed here by NISessionID instead of its number; the later
		// removal of 1001 shows this add took effect.
		assertTrue(local.addVolumeToSession(id, new Lun(L + "1001")).isSuccessful());
		assertTrue(local.createGmSession(local, 0x20, l10, new NIAsyncPPRC[0]).isSuccessful());
		assertTrue(local.isGmirRunning(0x20, 0x10));
		assertEquals(l10, GMUtil.findMasterLSS(0x20, local));

		assertTrue(peer.managerLSSSession(p10, 0x20, new NISession[0]).isSuccessful());
		assertTrue(peer.addSubordinateLSS(0x20, p10, local.getESSID(), new NIAsyncPPRC[0]).isSuccessful());
		// The peer reads master LSS 0x10 for session 0x20, so the subordinate registration is
		// visible from the peer's side.
		assertEquals(0x10, peer.queryGMMaster(peer, p10, 0x20).getPPRCMasterInfo(id).getMasterLSS());

		assertTrue(local.pauseGMSession(0x20, l10, new NIAsyncPPRC[0]).isSuccessful());
		assertFalse(local.isGmirRunning(0x20, 0x10));
		assertTrue(local.resumeGMSession(0x20, l10, new NIAsyncPPRC[0]).isSuccessful());
		assertTrue(local.isGmirRunning(0x20, 0x10));

		assertTrue(local.removeVolumeFromSession(0x20, new Lun(L + "1001")).isSuccessful());
		List<NIXDCSessionInfo> sessions = local.QueryGMSession(local, l10, new NIXDCQuerySession[0]);
		assertEquals(1, sessions.size());
		assertEquals(Arrays.asList(new Lun(L + "1000")), new Session(sessions.get(0)).getLuns());
		assertEquals(0x20, local.getSessionId(new Lun(L + "1000")));

		assertTrue(local.terminateGMSession(0x20, l10, new NIAsyncPPRC[0]).isSuccessful());
		assertFalse(local.isGmirRunning(0x20, 0x10));
		// Once terminated, neither image has master information for the session.
		assertNull(local.queryGMMaster(local, l10, 0x20).getPPRCMasterInfo(id));
		assertNull(peer.queryGMMaster(peer, p10, 0x20).getPPRCMasterInfo(id));
		// session 11 runs on
		assertTrue(local.isGmirRunning(0x11, 0x11));
	}

	/**
	 * One DS8KSRAStatus and one RemoteCopyPersistentInfo instance write states; new instances must
	 * read them back, and a removal must likewise be seen by a third instance.
	 */
	@Test
	public void theStatusFileKeepsVolumeStatesAndRemoteCopies() {
		DS8KSRAStatus status = new DS8KSRAStatus();
		status.setVolumeFailovered(0x11, L + "1100");
		status.setVolumeTestFailovered(L + "1000", L + "1004", local);

		DS8KSRAStatus read = new DS8KSRAStatus();
		assertTrue(read.isVolumeFailovered(L + "1100"));
		// Volume 1000 was only test-failovered, so the two states are kept apart.
		assertFalse(read.isVolumeFailovered(L + "1000"));
		assertTrue(read.isVolmeTestFailovered(L + "1000"));
		assertEquals(L + "1004", read.getTestFailoveredTargetDeviceId(L + "1000"));

		// The remote copy is recorded under the local image's system name.
		RemoteCopy rc = local.getLatestRemoteCopy(pair(local, "1100", peer, "1100"));
		new RemoteCopyPersistentInfo().setRemoteCopy(rc);
		RemoteCopyPersistentInfo info = new RemoteCopyPersistentInfo();
		assertEquals(Arrays.asList(rc), info.getMGMInfo().get(local.getSystemName()));
		info.removeMGMInfo(rc);
		assertNull(new RemoteCopyPersistentInfo().getMGMInfo().get(local.getSystemName()));
	}

	@Test
	public void chainsOfTheSameRemoteCopyCompareEqual() {
		CopyPairChain chain = new CopyPairChain(local.getLatestRemoteCopy(pair(local, "1000", peer, "1000")));
		// A chain equals itself and also a chain built from a second, separate query of the same
		// pair.
		assertEquals(0, chain.compareTo(chain));
		assertEquals(0, chain.compareTo(new CopyPairChain(local.getLatestRemoteCopy(pair(local, "1000", peer,
				"1000")))));
	}

	@Test
	public void logicalSubsystemsAreQueriedAgainAfterAFailedQuery() throws Exception {
		// Without a connection the query must fail rather than return an empty list that would
		// then be kept.
		local.disconnect();
		try {
			local.getLogicalSystems();
			fail("LSSs queried without a connection");
		} catch (NIUnavailableServerException e) {
		}
		// After reconnecting, the same call must query again and return both LSSs, 10 and 11, in
		// that order.
		local.connect();
		assertEquals(Arrays.asList(new LogicalSubsystem(local.getSystemName(), 0x10), new LogicalSubsystem(
				local.getSystemName(), 0x11)), local.getLogicalSystems());
	}

	@Test
	public void aSessionIsQueriedAgainAfterAFailedQuery() throws Exception {
		// With no connection getSessionId returns 9999 instead of throwing, and that answer must
		// not stick: after reconnecting it gives 0x11.
		local.disconnect();
		assertEquals(9999, local.getSessionId(new Lun(L + "1100")));
		local.connect();
		assertEquals(0x11, local.getSessionId(new Lun(L + "1100")));
	}

	/**
	 * Writing an empty host-port list through RemoteCopyPersistentInfo must not lose the failover
	 * state DS8KSRAStatus recorded before, as a fresh instance reads it back.
	 */
	@Test
	public void anEmptyHostPortListKeepsTheOtherStoredStates() {
		new DS8KSRAStatus().setVolumeFailovered(0x11, L + "1100");
		new RemoteCopyPersistentInfo().setHostPortPairs(local.getSystemName(), L + "10", P + "10",
				new Vector<String>());
		assertTrue("failover state kept", new DS8KSRAStatus().isVolumeFailovered(L + "1100"));
	}

	@Test
	public void nameFilterTermsWithDollarOrBracesMatchLiterally() {
		// matches() succeeds on names longer than the term, so the pattern accepts anything that
		// follows it, and the second case shows that letter case is ignored.
		assertTrue(StringUtil.getNameFilterPattern("srm$").matcher("srm$web01").matches());
		assertTrue(StringUtil.getNameFilterPattern("srm_{web}").matcher("SRM_{WEB}01").matches());
	}

	/**
	 * The first volume lies on a's image and the second on b's; both services are asked about the
	 * same pair built with local first.
	 */
	private static NIResourceIDPair pair(DS8KService a, String va, DS8KService b, String vb) {
		return new NIResourceIDPair(new NIVolumeID(a.getESSID(), va), new NIVolumeID(b.getESSID(), vb));
	}
}
