/*
 * Runs CTSVCController end to end against cluster data files, one test for each outcome.
 * pointAtClusters points the property sra.cim.data at an unchanged copy of both clusters for the
 * whole class; tests that need a damaged local cluster point it at a trimmed copy and put the old
 * value back in finally. check writes an edited copy of svc/ct.xml, runs a controller on the test
 * thread and asserts that the run completed exactly once with the closing info line, so every test
 * also proves the check ends normally. Recorder keeps log, info, warn and error messages in
 * separate lists.
 */
package com.ibm.hsg.sra.ct.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the check of storage type 0 as the window does, against copies of the clusters in
 * svc/data (a local and a peer cluster set up rightly, played by the CIM client of stubs/), and
 * reads the messages a listener receives. The SRA settings come from
 * conf/IBMSpectrumVirtualizeFamilySRA/sra.settings, the fixed path ParamQuery reads in the
 * working directory: a preconfigured setup.
 */
public class CTSVCControllerTest {
	/**
	 * Shared by the whole class; TemporaryFolder.newFolder throws when a folder name is used
	 * twice, so each copyClusters call passes its own folder name.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The value before the class changed it, null when it was unset, so restoreDataDir knows
	 * whether to clear the property or put the value back.
	 */
	private static String oldDataDir;

	/** The messages one check sends to its listener. */
	private static class Recorder implements ICTLogger {
		List<String> log = new ArrayList<String>();
		List<String> info = new ArrayList<String>();
		List<String> warn = new ArrayList<String>();
		List<String> error = new ArrayList<String>();
		/**
		 * Stays -1 when setRelationshipCount is never called.
		 */
		int relationships = -1;
		/**
		 * A count rather than a flag, so check can assert that completed was called exactly once.
		 */
		int completed;

		public void setRelationshipCount(int rcCount) {
			relationships = rcCount;
		}

		public void doneRelationship() {
		}

		public void log(String msg) {
			log.add(msg);
		}

		public void info(String msg) {
			info.add(msg);
		}

		public void warn(String msg) {
			warn.add(msg);
		}

		public void error(String msg) {
			error.add(msg);
		}

		public void doneScript() {
		}

		public void completed() {
			completed++;
		}
	}

	@BeforeClass
	public static void pointAtClusters() {
		oldDataDir = System.setProperty("sra.cim.data", copyClusters("good").getPath());
	}

	@AfterClass
	public static void restoreDataDir() {
		if (oldDataDir == null)
			System.clearProperty("sra.cim.data");
		else
			System.setProperty("sra.cim.data", oldDataDir);
	}

	/**
	 * Copies the clusters of svc/data into a new folder, leaving out the blocks (an instance and
	 * its lines) of the local cluster that hold one of the given lines.
	 */
	private static File copyClusters(String folder, String... dropFromLocal) {
		// The peer file is copied unchanged. A local block is dropped when one of its lines equals
		// a given line exactly, not just contains it; for example, "instance IBMTSSVC_Cluster"
		// removes that instance's block.
		try {
			File dir = tmp.newFolder(folder);
			File data = new File(CTSVCControllerTest.class.getResource("/svc/data").toURI());
			Files.copy(new File(data, "svc-peer_5989.cim").toPath(), new File(dir,
					"svc-peer_5989.cim").toPath());
			String local = new String(Files.readAllBytes(new File(data, "svc-local_5989.cim")
					.toPath()), StandardCharsets.UTF_8);
			StringBuilder kept = new StringBuilder();
			// Every kept block gets a blank line after it, so the output ends with one even when
			// the input did not.
			for (String block : local.split("\n\n")) {
				boolean drop = false;
				for (String line : dropFromLocal)
					drop |= Arrays.asList(block.split("\n")).contains(line);
				if (!drop)
					kept.append(block).append("\n\n");
			}
			Files.write(new File(dir, "svc-local_5989.cim").toPath(), kept.toString().getBytes(
					StandardCharsets.UTF_8));
			return dir;
		} catch (Exception e) {
			// Failures become unchecked so that pointAtClusters, which declares no exception, can
			// call this.
			throw new RuntimeException(e);
		}
	}

	/** Runs one check with svc/ct.xml, each replace pair applied to its text, and the login. */
	private static Recorder check(String password, boolean troubleshooting, String... replace)
			throws Exception {
		String xml = new String(Files.readAllBytes(new File(CTSVCControllerTest.class.getResource(
				"/svc/ct.xml").toURI()).toPath()), StandardCharsets.UTF_8);
		// replace must hold pairs: text to find, then its replacement; String.replace changes
		// every occurrence, and a text not found leaves the configuration as it was.
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replace(replace[i], replace[i + 1]);
		// Each call gets a new file, so several checks in one test do not overwrite each other's
		// configuration.
		File cfg = tmp.newFile();
		Files.write(cfg.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		CTSVCController controller = new CTSVCController("admin", password, cfg.getPath());
		Recorder r = new Recorder();
		controller.addLogEventListener(r);
		controller.setTroubleshooting(troubleshooting);
		controller.run();
		assertEquals("completed once", 1, r.completed);
		assertTrue(r.info.contains("Check configuration completed. Please refer to file 'ct.log' for details."));
		return r;
	}

	@Test
	public void checksBothSidesOfAGoodSetupWithoutErrors() throws Exception {
		Recorder r = check("passw0rd", false);
		assertEquals(new ArrayList<String>(), r.error);
		assertEquals(new ArrayList<String>(), r.warn);
		assertTrue(r.log.contains("preconfigured: [true]"));
		// app_rc0 matches neither name filter prefix; the five others are checked on their side.
		assertEquals(5, r.relationships);
		assertTrue(r.log.contains("Volume name(app_vol0) does not  match prefixes, ignore remote copy [app_vol0 9=>app_vol0_aux 17]."));
		assertTrue(r.log.contains("Checking srm_cg_global with source volume on local site (started)."));
		assertTrue(r.log.contains("Checking srm_cg_metro with target volume on local site (started)."));
		assertTrue(r.log.contains("Checking RemoteCopy:12=4, with target volume on local site (started)."));
	}

	@Test
	public void localArrayOutOfReachOrRefusingTheLoginEndsTheCheck() throws Exception {
		// An unknown host fails at connecting, while a wrong password fails at initializing the
		// connection; the two give different errors, and both stop before remote copies are
		// queried.
		Recorder r = check("passw0rd", false, "svc-local:5989", "svc-gone:5989");
		assertEquals(Arrays.asList("Unable to connect to local array(svc-gone:5989), please check IP setting, network and storage status!"),
				r.error);
		r = check("wrong", false);
		assertEquals(Arrays.asList("Failed to initialize local array(svc-local:5989) connection, pleae check IP/username/password setting, network and storage status!"),
				r.error);
		assertFalse(r.log.contains("Query remote copy with prefix start..."));
	}

	@Test
	public void emptyNameFilterWithoutTroubleshootingChecksNoRemoteCopy() throws Exception {
		// Both nameFilter lines are removed with their tab and newline, so the texts must match
		// ct.xml exactly, or the filters stay and the expected error does not appear.
		Recorder r = check("passw0rd", false, "\t<nameFilter>srm_</nameFilter>\n", "",
				"\t<nameFilter>dr_</nameFilter>\n", "");
		assertEquals(Arrays.asList("Neither Name Filter is set in SRA nor troubleshooting is checked. No Remote Copy will be checked. Please set Name Filter option when add/modify array in SRM or select the troubleshooting option in check tool."),
				r.error);
		assertFalse(r.log.contains("Query remote copy with prefix start..."));
	}

	@Test
	public void missingAndUnmappedFlashCopiesOfAPreconfiguredSetupAreErrors() throws Exception {
		// Drops the local blocks holding either line; each removal produces one of the two
		// expected errors.
		String old = System.setProperty("sra.cim.data", copyClusters("flashcopy",
				"ElementName=string:srm_fcmap1", "VolumeName=string:dr_s_vol0_fc").getPath());
		try {
			Recorder r = check("passw0rd", false);
			assertEquals(Arrays.asList(
					"No Flash copy found for RemoteCopy:11=3 consistency group: 0, configure the flash copy for pre-configured SRA.",
					"Target volume of  Flash copy FlashCopy dr_s_vol0_aux, 4<=>dr_s_vol0_fc, 7 is not mapped to host for RemoteCopy:12=4, configure the host mapping for pre-configured SRA."),
					r.error);
			assertEquals(new ArrayList<String>(), r.warn);
		} finally {
			// Restored in finally because later tests read the same class-wide property.
			System.setProperty("sra.cim.data", old);
		}
	}

	@Test
	public void unreadableLocalClusterStopsTheCheckWithAnError() throws Exception {
		// Without the cluster instance the controller hits a NullPointerException, reports it as
		// its single error and still completes, which check asserts.
		String old = System.setProperty("sra.cim.data", copyClusters("nocluster",
				"instance IBMTSSVC_Cluster").getPath());
		try {
			Recorder r = check("passw0rd", false);
			assertEquals(1, r.error.size());
			assertTrue(r.error.get(0), r.error.get(0).startsWith(
					"Check stopped by an unexpected error: java.lang.NullPointerException"));
		} finally {
			System.setProperty("sra.cim.data", old);
		}
	}

	@Test
	public void troubleshootingReportsGroupAndDeviceMismatches() throws Exception {
		// Renaming device 3 to 9 makes the devices in the configuration disagree with the
		// consistency group on the storage, which troubleshooting reports from both sides.
		Recorder r = check("passw0rd", true, "<device id=\"3\">", "<device id=\"9\">");
		assertEquals(Arrays.asList(
				"Target Volume of RemoteCopy:11=3 consistency group: 0 in srm_cg_metro is not included the input parameter from SRM! Ensure that the devices in SRM protection group are consistent with the storage system.",
				"Device 9 is not in consistency group srm_cg_metro! Ensure that the devices in SRM protection group are consistent with the storage system."),
				r.error);
		assertTrue(r.log.contains("Consitency group [1] is not in last testFailoverStart operation, ignore."));
	}
}
