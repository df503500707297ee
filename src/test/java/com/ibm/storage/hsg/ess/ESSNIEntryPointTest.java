/*
 * Drives ESSNIEntryPoint as a caller would and checks the results against the server's data files.
 * Before each test, connect copies the two data files into a new temporary folder and points
 * sra.ds8k.data at it. Each test therefore changes only its own copy and starts from the same
 * extent counts. Connect then logs in and keeps the first ESS and its ID for the helpers below.
 * Each operation returns an ESSNIResponse whose getData is cast to the type that operation yields.
 * Disconnect closes the services and restores the property.
 */
package com.ibm.storage.hsg.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * ESSNIEntryPoint's operations, one purpose each, as a launching process calls them, against the
 * storage management server stand-in playing the test image IBM.2107-75GH501 at 127.0.0.4
 * (src/test/resources/essni); the operations the tests of src/test/java/test run are not repeated.
 */
public class ESSNIEntryPointTest {
	/**
	 * Bytes in one extent, 2 × 1024 × 1024; capacities below are multiples of it, and creating 2 *
	 * EXTENT takes two extents from pool 0.
	 */
	private static final long EXTENT = 2097152L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldDataDir;
	private ESSNIEntryPoint entryPoint;
	private NIServices services;
	private NIESS ess;
	private NIESSID essid;

	@Before
	public void connect() throws Exception {
		File dir = tmp.newFolder();
		for (String name : new String[] { "127.0.0.4.ds8k", "127.0.0.5.ds8k" })
			Files.copy(resource(name).toPath(), new File(dir, name).toPath());
		// setProperty returns the earlier value, which disconnect puts back, or clears the
		// property if there was none.
		oldDataDir = System.setProperty("sra.ds8k.data", dir.getPath());
		entryPoint = new ESSNIEntryPoint();
		services = entryPoint.getServices("127.0.0.4", "", "admin", "passw0rd");
		ESSNIResponse connected = entryPoint.connectNIService(services, "admin", "passw0rd");
		assertTrue(connected.isSuccessful());
		assertEquals(ESSNIEntryPoint.CONNECTION_SUCCESSFUL, connected.getErrorCode());
		// Every test works on the first image of the list and on its ID.
		ess = (NIESS) ((List<?>) entryPoint.getESSs(services).getData()).get(0);
		essid = (NIESSID) ess.getID();
	}

	@After
	public void disconnect() {
		services.disconnect();
		if (oldDataDir == null)
			System.clearProperty("sra.ds8k.data");
		else
			System.setProperty("sra.ds8k.data", oldDataDir);
	}

	private static File resource(String name) throws URISyntaxException {
		// Turning the resource URL into a File needs the test resources to lie in a folder, not
		// inside a jar.
		return new File(ESSNIEntryPointTest.class.getResource("/essni/" + name).toURI());
	}

	private NIExtentPool pool(int number) throws Exception {
		return (NIExtentPool) entryPoint.getExtentPool(services, ess, number).getData();
	}

	private NIVolume volume(String id) throws Exception {
		return (NIVolume) entryPoint.getVolume(services, ess, id).getData();
	}

	/**
	 * Looks up a pool by number, then asks getExtentAvailability for its free extent count.
	 */
	private int freeExtents(int pool) throws Exception {
		return ((NIExtentAvailabilityResult) entryPoint.getExtentAvailability(services, pool(pool)).getData())
				.getNumAvailableExtents();
	}

	private NIVolumeID id(String volume) {
		return new NIVolumeID(essid, volume);
	}

	/**
	 * A response carrying an exception fails with that exception as the cause, so its trace shows;
	 * otherwise the error code goes into the failure message.
	 */
	private static void assertSuccessful(ESSNIResponse response) {
		if (response.getException() != null)
			throw new AssertionError(response.getException());
		assertTrue("error code " + response.getErrorCode(), response.isSuccessful());
	}

	@Test
	public void connectReportsAnUnavailableServerAndABadPassword() throws Exception {
		// Only .4 and .5 have data files in the folder, and .9 is expected to be reported as an
		// unavailable server.
		NIServices nowhere = entryPoint.getServices("127.0.0.9", "", "admin", "passw0rd");
		ESSNIResponse response = entryPoint.connectNIService(nowhere, "admin", "passw0rd");
		assertFalse(response.isSuccessful());
		assertEquals(ESSNIEntryPoint.CONNECTION_EXCEPTION_UNAVAILABLE_SERVER, response.getErrorCode());

		NIServices locked = entryPoint.getServices("127.0.0.5", "", "admin", "wrong");
		response = entryPoint.connectNIService(locked, "admin", "wrong");
		assertFalse(response.isSuccessful());
		assertEquals(ESSNIEntryPoint.CONNECTION_EXCEPTION_AUTHENTICATION_FAILURE, response.getErrorCode());
		// After the failed login, the services must not count as connected.
		assertFalse(locked.checkConnection());
	}

	@Test
	public void describesTheClient() throws Exception {
		ESSNIResponse response = entryPoint.getClientDescriptor(services);
		assertSuccessful(response);
		NIClientDescriptor client = (NIClientDescriptor) response.getData();
		assertEquals("admin", client.getUserName());
		List<String> groups = new ArrayList<String>();
		for (NIUserGroup g : client.getUserGroups())
			groups.add(g.getName());
		assertEquals(Arrays.asList("admin", "op_copy_services"), groups);
	}

	@Test
	public void virtualPoolIsCreatedListedResizedAndRemoved() throws Exception {
		NIExtentPool p5 = pool(5);
		// The repository takes 10 extents and the virtual capacity is 50; only the repository
		// comes from the pool, so its 100 free extents drop to 90.
		ESSNIResponse created = entryPoint.createSeFcStorage(services, ess, p5, 10 * EXTENT, 50 * EXTENT);
		assertSuccessful(created);
		assertEquals(p5.getID(), created.getData());
		assertEquals(90, freeExtents(5));

		// With true, the 20 extents are added, so the requested virtual capacity becomes 50 + 20 =
		// 70 while the repository stays at 10.
		assertSuccessful(entryPoint.resizeSeFcStorageVirtualCapacity(services, p5, 20 * EXTENT, true));
		List<?> virtualPools = (List<?>) entryPoint.getVirtualPools(services, p5, false).getData();
		assertEquals(1, virtualPools.size());
		assertEquals(10 * EXTENT, ((NISefcStorage) virtualPools.get(0)).getRepositoryCapacity());
		assertEquals(70 * EXTENT, ((NISefcStorage) virtualPools.get(0)).getVirtualCapacityRequested());

		// Removal empties the list and returns the 10 repository extents, bringing the pool back
		// to 100.
		assertSuccessful(entryPoint.removeSeFcStorage(services, p5));
		assertTrue(((List<?>) entryPoint.getVirtualPools(services, p5, false).getData()).isEmpty());
		assertEquals(100, freeExtents(5));
	}

	@Test
	public void summarizesTheExtentsOfVolumes() throws Exception {
		// Volume 60DD takes one extent of pool 0.
		NIExtentSummaryResult one = (NIExtentSummaryResult) entryPoint.getExtentSummary(services, volume("60DD"))
				.getData();
		assertEquals(1, one.getNumExtents());
		assertEquals(new NIExtentPoolID(essid, 0), one.getExtentPoolID());

		List<?> ofPool = (List<?>) entryPoint.getExtentPoolVolumeExtentSummary(services, ess, pool(1)).getData();
		assertEquals(1, ofPool.size());
		assertEquals(id("6100"), ((NIExtentSummaryResult) ofPool.get(0)).getVolumeID());

		// Asked by volume names, the result is an array in the order given, whereas the pool
		// overload gives a List; here 2200 holds 10 extents.
		NIExtentSummaryResult[] named = (NIExtentSummaryResult[]) entryPoint.getExtentPoolVolumeExtentSummary(
				services, ess, Arrays.asList("6100", "2200")).getData();
		assertEquals(2, named.length);
		assertEquals(10, named[1].getNumExtents());
	}

	@Test
	public void reportsTheFreeExtentsOfPools() throws Exception {
		// Pool 0 starts with 300 free; results for pools 1 and 4 come back in the order asked,
		// with 100 and 200 free.
		assertEquals(300, freeExtents(0));
		NIExtentAvailabilityResult[] results = (NIExtentAvailabilityResult[]) entryPoint.getExtentAvailabilityResults(
				services, ess, Arrays.asList(1, 4)).getData();
		assertEquals(100, results[0].getNumAvailableExtents());
		assertEquals(new NIExtentPoolID(essid, 4), results[1].getExtentPoolID());
		assertEquals(200, results[1].getNumAvailableExtents());
	}

	@Test
	public void listsTheVolumesOfTheImageAndOfAPool() throws Exception {
		// All eight volumes are expected in exactly this order, and pool 1 holds only 6100.
		List<String> all = new ArrayList<String>();
		for (Object v : (List<?>) entryPoint.getVolumes(services, ess).getData())
			all.add(((NIVolume) v).getUserName());
		assertEquals(Arrays.asList("cs_src01", "mig01", "fc_src01", "fc_tgt01", "host_a01", "host_a02", "spare01",
				"host_b01"), all);

		List<?> ofPool = (List<?>) entryPoint.getExtentPoolVolumes(services, ess, pool(1)).getData();
		assertEquals(1, ofPool.size());
		assertEquals(id("6100"), ((NIVolume) ofPool.get(0)).getID());
	}

	@Test
	public void createsAVolumeOfAGivenIdAndRemovesIt() throws Exception {
		// Creates volume 0210 named new01 in pool 0 with 2 extents; the response data is its new
		// ID, and pool 0 goes from 300 to 298 free.
		ESSNIResponse created = entryPoint.createFB512VolumeWithID(services, ess, "0210", "new01", 0, 2 * EXTENT,
				"STD");
		assertSuccessful(created);
		assertEquals(id("0210"), created.getData());
		assertEquals("new01", volume("0210").getUserName());
		assertEquals(298, freeExtents(0));

		assertSuccessful(entryPoint.removeVolume(services, ess, "0210"));
		// Once removed, the volume's lookup yields null data and both extents return to pool 0.
		assertNull(volume("0210"));
		assertEquals(300, freeExtents(0));
	}

	@Test
	public void failedCreateIsReportedWithItsCode() throws Exception {
		// 6000 already exists, so the create fails with code 0x11 and no exception, and the
		// existing volume keeps its name.
		ESSNIResponse response = entryPoint.createFB512VolumeWithID(services, ess, "6000", "again", 0, EXTENT, "STD");
		assertFalse(response.isSuccessful());
		assertNull(response.getException());
		assertEquals(0x11, response.getErrorCode());
		assertEquals("host_a01", volume("6000").getUserName());
	}

	@Test
	public void renamesAVolume() throws Exception {
		assertSuccessful(entryPoint.renameVolume(services, volume("6000"), "host_a01_boot"));
		assertEquals("host_a01_boot", volume("6000").getUserName());
	}

	@Test
	public void resizesAVolume() throws Exception {
		// Growing 60DD from 1 to 3 extents takes 2 more from pool 0, which goes from 300 to 298.
		assertSuccessful(entryPoint.resizeVolume(services, ess, "60DD", 3 * EXTENT));
		assertEquals(3 * EXTENT, volume("60DD").getCapacity());
		assertEquals(298, freeExtents(0));
	}

	@Test
	public void migratesAVolumeToAnotherPool() throws Exception {
		// Moving 18A0 from pool 0 to pool 4 shifts its 10 extents: pool 0 goes from 300 to 310 and
		// pool 4 from 200 to 190, and the pool lookup by volume follows the move.
		assertSuccessful(entryPoint.migVolume(services, ess, volume("18A0"), 4));
		NIVolume moved = volume("18A0");
		assertEquals(new NIExtentPoolID(essid, 4), moved.getExtentPool());
		assertEquals(new NIExtentPoolID(essid, 4), ((NIExtentPool) entryPoint.getExtentPool(services, ess, moved)
				.getData()).getID());
		assertEquals(310, freeExtents(0));
		assertEquals(190, freeExtents(4));
	}

	@Test
	public void capacityCheckRefusesMoreThanThePoolHolds() throws Exception {
		NIExtentPool p1 = pool(1);
		// Two volumes of 50 extents need exactly the 100 free in pool 1 and pass; three would need
		// 150 and throw.
		entryPoint.essniUtils.checkAvailableCapacityFB512(services, ess, p1, 0, 50 * EXTENT, 2);
		try {
			entryPoint.essniUtils.checkAvailableCapacityFB512(services, ess, p1, 0, 50 * EXTENT, 3);
			fail("150 extents fit in 100");
		} catch (Exception e) {
			assertEquals("Size of specified extent pool is smaller than required size.", e.getMessage());
		}
	}

	@Test
	public void availableLssCheckCountsTheFreeVolumeNumbers() throws Exception {
		// LSS 0x61 is 97 in the message; with one volume (6100) it has 255 of 256 numbers free, so
		// 255 passes and 256 throws.
		List<?> lsses = entryPoint.essniUtils.getAvailableLSS(services, ess, 0x61, pool(1), 255);
		assertEquals(0x61, ((NIAvailableLSS) lsses.get(0)).getLssAddress());
		try {
			entryPoint.essniUtils.getAvailableLSS(services, ess, 0x61, pool(1), 256);
			fail("LSS 61 has one volume");
		} catch (Exception e) {
			assertEquals("Not enough number of slots in LSS 97", e.getMessage());
		}
	}

	@Test
	public void listsTheVolumeGroupsOfTheImageAndOfAVolume() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object g : (List<?>) entryPoint.getVolumeGroups(services, ess).getData())
			names.add(((NIVolumeGroup) g).getName());
		assertEquals(Arrays.asList("host_a", "host_b"), names);

		// Volume 6100 belongs only to group 6.
		List<?> ofVolume = (List<?>) entryPoint.getVolumeGroups(services, volume("6100")).getData();
		assertEquals(1, ofVolume.size());
		assertEquals(new NIVolumeGroupID(essid, 6), ((NIVolumeGroup) ofVolume.get(0)).getID());
	}

	@Test
	public void createsAndRemovesAVolumeGroup() throws Exception {
		// The new SCSIMAP256 group is expected to get ID 1, and removing it makes its lookup yield
		// null data.
		ESSNIResponse created = entryPoint.createVolumeGroup(services, ess, "host_c", "SCSIMAP256");
		assertSuccessful(created);
		assertEquals(new NIVolumeGroupID(essid, 1), created.getData());
		assertEquals("host_c", ((NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 1).getData()).getName());

		assertSuccessful(entryPoint.removeVolumeGroup(services, ess, 1));
		assertNull(entryPoint.getVolumeGroup(services, ess, 1).getData());
	}

	@Test
	public void addsAndRemovesVolumesOfAGroup() throws Exception {
		NIVolumeGroup v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		// LUNs are given out from 5 in list order, so 6001 gets 5 and 60DD gets 6.
		assertSuccessful(entryPoint.addVolumesToVolumeGroup(services, ess, v0, Arrays.asList("6001", "60DD"), 5));
		v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		assertEquals(6, ((NIVolumeGroupSCSIMap) v0.getVolumeGroupList()).getLunID(id("60DD")));

		assertSuccessful(entryPoint.removeVolumesFromVolumeGroup(services, ess, v0, Arrays.asList("6001")));
		v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		assertSuccessful(entryPoint.removeVolumeFromVolumeGroup(services, v0, id("60DD")));
		v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		// After both removals, only 6000, which was there before, is left.
		assertEquals(Arrays.asList(id("6000")), v0.getVolumeGroupList().getVolumesInVolumeGroup());
	}

	@Test
	public void addingAtAnOccupiedLunIsReportedAsFailed() throws Exception {
		NIVolumeGroup v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		// LUN 0 is held by 6000, so adding 6001 there fails and the group keeps only 6000.
		ESSNIResponse response = entryPoint.addVolumeToVolumeGroup(services, v0, id("6001"), 0);
		assertFalse(response.isSuccessful());
		v0 = (NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, 0).getData();
		assertEquals(Arrays.asList(id("6000")), v0.getVolumeGroupList().getVolumesInVolumeGroup());
	}

	@Test
	public void attachesAndDetachesAVolumeGroupToAHostPort() throws Exception {
		NISCSIHostPort port = (NISCSIHostPort) entryPoint.getSCSIHostPort(services, ess, 2).getData();
		// Host port 2 starts out attached; after detaching, both the port and the group lookup by
		// port show no group.
		assertSuccessful(entryPoint.detachVolumeGroup(services, port));
		port = (NISCSIHostPort) entryPoint.getSCSIHostPort(services, ess, 2).getData();
		assertNull(port.getVolumeGroup());
		assertNull(entryPoint.getVolumeGroup(services, ess, port).getData());

		// Attaching group 0 by number links the port to host_a again.
		assertSuccessful(entryPoint.attachVolumeGroup(services, ess, port, 0));
		port = (NISCSIHostPort) entryPoint.getSCSIHostPort(services, ess, 2).getData();
		assertEquals("host_a", ((NIVolumeGroup) entryPoint.getVolumeGroup(services, ess, port).getData()).getName());
	}

	@Test
	public void queriesTheKnownAndUnknownWWPNs() throws Exception {
		List<Long> known = new ArrayList<Long>();
		for (Object l : (List<?>) entryPoint.queryKnownWWPNs(services, ess).getData())
			known.add(((NILoginDescriptor) l).getWWPN());
		// Known WWPNs are expected in this order, and the single unknown login is reported
		// separately.
		assertEquals(Arrays.asList(0x10000000C9A1B2C3L, 0x10000000C9B1C2D3L), known);

		List<?> unknown = (List<?>) entryPoint.queryUnknownWWPNs(services, ess).getData();
		assertEquals(1, unknown.size());
		assertEquals(0x10000000C9E5F601L, ((NILoginDescriptor) unknown.get(0)).getWWPN());
	}

	@Test
	public void queriesTheFlashAndRemoteCopiesOfAVolume() throws Exception {
		List<?> flash = (List<?>) entryPoint.getFlashCopies(services, volume("2201")).getData();
		assertEquals(1, flash.size());
		// The pair has 2200 as source and 2201 as target.
		assertEquals(new NIResourceIDPair(id("2200"), id("2201")), ((NIRelationship) flash.get(0)).getResourcePair());
		// 021A has no flash copies (looked up here by ID rather than by volume object), but it is
		// the source of one remote copy.
		assertTrue(((List<?>) entryPoint.getFlashCopies(services, id("021A")).getData()).isEmpty());

		List<?> remote = (List<?>) entryPoint.getRemoteCopies(services, volume("021A")).getData();
		assertEquals(1, remote.size());
		assertEquals(id("021A"), ((NIRelationship) remote.get(0)).getResourcePair().getSource());
	}
}
