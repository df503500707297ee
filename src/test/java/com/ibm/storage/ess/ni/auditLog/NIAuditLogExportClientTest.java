/*
 * Writes an image file with two audit lines and opens a connection to it. It then requests an
 * export, which yields a handed result with a key and a port. The export client runs twice. A key
 * the server did not hand out must fail with code 2 and write nothing. The handed result must
 * write the audit lines without their "audit " prefix.
 */
package com.ibm.storage.ess.ni.auditLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.standin.StandInAuditLogExport;
import com.ibm.storage.ess.ni.application.standin.StandInConnection;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export client against the library's export server, which the management server stand-in
 * hands the image's audit log to.
 */
public class NIAuditLogExportClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refusedKeyFailsWithoutAFileAndTheHandedKeyGetsTheLog() throws Exception {
		// The export server sends from the offload folder, which this test's folder stands for.
		System.setProperty("essni.offload.dir", tmp.newFolder("offload").getPath());
		// Each line starting with "audit " becomes one line of the exported log.
		File data = tmp.newFolder();
		Files.write(new File(data, "127.0.0.9.ds8k").toPath(),
				"image IBM.2107-75AU001 wwnn=1 model=961 lic=7.6.1.0\naudit admin logged in\naudit admin removed volume 1000\n"
						.getBytes("UTF-8"));
		// setProperty returns the earlier value for the finally block to restore. With none, the
		// block falls back to stubs/ds8k-data, because System.setProperty rejects a null value.
		String dataBefore = System.setProperty("sra.ds8k.data", data.getPath());
		StandInConnection connection;
		try {
			connection = StandInConnection.open(InetAddress.getByName("127.0.0.9"), "admin", "x", "test", "1");
		} finally {
			System.setProperty("sra.ds8k.data", dataBefore == null ? "stubs/ds8k-data" : dataBefore);
		}
		InetAddress server = InetAddress.getByName("127.0.0.9");
		NIAuditLogResultImpl handed = StandInAuditLogExport.request(connection);
		File out = new File(tmp.getRoot(), "audit.log");

		// Same port as the handed result but a different key, so only the key can cause the
		// refusal.
		NIExportFileResult refused = new NIAuditLogExportClient(server, new NIAuditLogResultImpl(true, 0, "not-handed",
				handed.getPort())).exportFile(out, true);
		assertFalse(refused.isSuccessful());
		assertEquals(2, refused.getCode());
		// On refusal the output file must not be created, so no partial log is left behind.
		assertFalse(out.exists());

		assertTrue(new NIAuditLogExportClient(server, handed).exportFile(out, true).isSuccessful());
		// The prefix is stripped and the line order kept.
		assertEquals("admin logged in\nadmin removed volume 1000\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}
}
