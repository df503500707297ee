/*
 * Opens a connection, connects a fast CCW service over it and wraps the service in a stream client
 * with 4 as the second argument. One query block is written and must succeed. The connection is
 * then closed and a second write must fail with NIIOException reason code 3. After that the client
 * must report itself disconnected.
 */
package com.ibm.storage.ess.ni.fastccw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.application.standin.StandInConnection;
import com.ibm.storage.ess.ni.application.standin.StandInFastCCWService;
import com.ibm.storage.ess.ni.exception.NIIOException;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The stream client over the fast CCW service of the management server stand-in, whose fast CCW
 * server runs the blocks on the device of stubs/ci-data/device.ci.
 */
public class NIFastCCWIOStreamClientTest {

	@Test
	public void lostServerFailsTheWriteAfterItsRetriesWithTheConvertedReason() throws Exception {
		// Set only when absent, so a path given on the command line wins.
		if (System.getProperty("sra.ci.data") == null) {
			System.setProperty("sra.ci.data", "stubs/ci-data/device.ci");
		}
		// The earlier value is restored in finally; with none, the block falls back to
		// stubs/ds8k-data, because setProperty rejects null.
		String dataBefore = System.setProperty("sra.ds8k.data", "stubs/ds8k-data");
		StandInConnection connection;
		try {
			connection = StandInConnection.open(InetAddress.getByName("127.0.0.2"), "admin", "passw0rd", "test", "1");
		} finally {
			System.setProperty("sra.ds8k.data", dataBefore == null ? "stubs/ds8k-data" : dataBefore);
		}
		StandInFastCCWService service = new StandInFastCCWService(connection);
		service.connect(null);
		NIFastCCWIOStreamClient stream = new NIFastCCWIOStreamClient(service, 4);
		NIPabsByteOS query = new NIPabsByteOS(247, 0);
		byte[] ccw = new byte[12];
		ccw[0] = 24;
		ccw[6] = 82;
		query.addPabiArray(ccw, 1, ccw.length, 0x10, 0x00);
		stream.write(query.toByteArray());
		NIResponseData answer = new NIResponseData(stream.read());
		// Moves to the first response before its status is read.
		answer.getNextResponse();
		assertTrue(answer.wasCommandSuccessful());

		// Closing the connection removes the server behind the stream, so the next write can only
		// fail.
		connection.close();
		try {
			stream.write(query.toByteArray());
			fail("wrote to a server that is gone");
		} catch (NIIOException expected) {
			// The write failure reaches the caller as NIIOException with reason code 3.
			assertEquals(3, expected.getReasonCode());
		}
		// After the failed write the client reports that it is no longer connected.
		assertFalse(stream.isConnected());
	}
}
