/*
 * Contains three tests. The first queues a query for three volumes: the builder sits in the
 * outstanding request table under a fresh request ID, the command stream goes to the channel
 * interface, and the escrow's IOU is redeemed for one result per volume. The second feeds HARD
 * replies straight to a range builder. The third hands the vol init status builder a response
 * carrying an error code. The channel data file is chosen once for the class.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultRangeBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.iou.NIIou;

/**
 * The space efficient volume query as the logical configuration agent sends it: one command
 * stream through the channel interface to the device of stubs/ci-data/device.ci, whose response
 * the builder parses.
 */
public class NISpaceEfficientVolumeQueryBuilderTest {

	private static final NIESSID ESS = new NIESSID("IBM.2107-75FA121", 0);

	@BeforeClass
	public static void device() {
		// Set only when absent, so a path given on the command line wins.
		if (System.getProperty("sra.ci.data") == null) {
			System.setProperty("sra.ci.data", "stubs/ci-data/device.ci");
		}
	}

	@Test
	public void parsesEachVolumeIntoItsOwnSlot() throws Exception {
		NIVolumeID[] volumes = { new NIVolumeID(ESS, "1002"), new NIVolumeID(ESS, "10FF"), new NIVolumeID(ESS, "1000") };
		NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
		// The same ID goes into the request table and into the byte stream below, which links the
		// device's response to this builder and escrow.
		Integer id = ort.getNIRequestID().generateRequestID();
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(NIQuerySpaceEfficientVolumeResult.class);
		ort.storeOutstandingRequest(id, escrow, new NISpaceEfficientVolumeQueryBuilder(volumes), 10000L);
		NIPabsByteOS os = new NIPabsByteOS(247, id.intValue());
		for (int i = 0; i < volumes.length; i++) {
			byte[] ccw = new byte[12];
			ccw[0] = 24;
			ccw[6] = 82;
			byte[] index = new byte[16];
			// Each block carries its position 0, 1 or 2 as a four-byte number at the start of a
			// 16-byte buffer, so a response can be put in its volume's slot.
			NIByteArrayServices.storeNumberIntoCCW(index, 0, 4, i);
			// The second argument counts down 3, 2, 1 across the three blocks.
			os.addPabiArray(ccw, volumes.length - i, ccw.length, 0x10, volumes[i].getVolNumber(), index);
		}
		NICpssddInterface.getInstance().sendRequest(os.toByteArray());

		Object iou = escrow.issueIou();
		// The results follow the order of the volumes array, one slot per volume.
		NIQuerySpaceEfficientVolumeResult[] results = (NIQuerySpaceEfficientVolumeResult[]) ((NIIou) iou).redeem();
		assertEquals(3, results.length);
		assertEquals(volumes[0], results[0].getResourceID());
		assertTrue(results[0].isSuccessful());
		assertEquals(volumes[0] + ": pool " + new com.ibm.storage.ess.ni.identifiers.NIExtentPoolID(ESS, 0)
				+ ", type 1 (space efficient), allocated 170, repository 200, capacity 300", results[0].toString());
		// Volume 10FF keeps its slot as a failed result with DEVICE_NOT_DEFINED instead of being
		// dropped, so the array still holds three entries.
		assertFalse(results[1].isSuccessful());
		assertEquals(NIPathingReturnCodes.DEVICE_NOT_DEFINED, results[1].getCode());
		// For volume 1000 only the tail is checked: type 0, nothing allocated, repository 200 and
		// capacity 100.
		assertTrue(results[2].toString(), results[2].toString().endsWith("type 0, allocated 0, repository 200, capacity 100"));
	}

	@Test
	public void hardRangeResultsKeepTheUnsignedLssUpToFF() throws Exception {
		// The range spans LSS 0x80 to 0xFF, and every one of those values is negative as a signed
		// byte.
		NIQueryVolumeHARDResultRangeBuilder builder = new NIQueryVolumeHARDResultRangeBuilder(
				new NIVolumeID(ESS, "8000"), new NIVolumeID(ESS, "FF00"), 2);
		String[] volumes = { "9001", "FF00" };
		for (String volume : volumes) {
			int number = Integer.parseInt(volume, 16);
			NIFbIoctlLunHard reply = new NIFbIoctlLunHard();
			// Shifting 0xFF00 right by 8 gives 0xFF, which is -1 as a byte, and 0x90 is -112. The
			// builder must read these unsigned, or FF00 would come back under LSS -1.
			reply.lssNum = (byte) (number >> 8);
			reply.volNum = (byte) number;
			// Each reply goes to buildResults as its own response.
			builder.buildResults(new NIFbResponseData(reply.toByteArray()));
		}
		NIQueryVolumeHARDResult[] results = (NIQueryVolumeHARDResult[]) builder.getResults();
		for (int i = 0; i < volumes.length; i++)
			assertEquals(new NIVolumeID(ESS, volumes[i]) + ": 0 HARD extents", results[i].toString());
	}

	@Test
	public void aVolInitStatusTheDriverFailedCarriesTheDriverCode() throws Exception {
		NIVolumeID[] volumes = { new NIVolumeID(ESS, "1002") };
		NIPabsByteOS os = new NIPabsByteOS(247, 1);
		os.addPabiArray(new byte[12], 1, 12, 0x10, 2);
		NIResponseData data = new NIResponseData(os.toByteArray());
		// The error code is set after moving to the first response, so it applies to the response
		// the builder reads.
		data.getNextResponse();
		data.setErrorCode(0x1234);
		NIVolInitStatusBuilder builder = new NIVolInitStatusBuilder(volumes);
		builder.buildResults(data);
		NIQueryVolInitStatus[] results = (NIQueryVolInitStatus[]) builder.getResults();
		assertFalse(results[0].isSuccessful());
		// The driver's own code, 0x1234, comes back as the result's code.
		assertEquals(0x1234, results[0].getCode());
	}
}
