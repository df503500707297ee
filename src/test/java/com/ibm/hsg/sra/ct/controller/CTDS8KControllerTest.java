/*
 * Runs the storage type 1 check of CTDS8KController end to end and asserts on the messages its
 * ICTLogger listener receives. Before each test, setUp copies the test images with
 * StandInData.images, resets the status file, and writes a shell script that the system property
 * sra.reg.command points at, so the adapter options come from a chosen file. run then builds a
 * controller from ct.xml and a login, and calls run on the test thread. Recorder keeps every
 * message in one list in arrival order, so tests pick messages out by prefix. tearDown resets the
 * status file, deletes the user scripts and clears both properties, so no test sees another's
 * state.
 */
package com.ibm.hsg.sra.ct.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.hsg.sra.ct.ds.Constant;
import com.ibm.hsg.sra.ct.ds.DS8KSRAStatus;
import com.ibm.hsg.sra.ct.ds.StandInData;
import com.ibm.hsg.sra.ct.util.RemoteCopyPersistentInfo;
import com.ibm.hsg.sra.ct.util.RemoteCopyPersistentInfo.VolumeStatus;

/**
 * The check of storage type 1 as Gui runs it, against the storage management server stand-in
 * playing the test images (src/test/resources/ds8k), with the adapter options read through the
 * stand-in of the registry query command.
 */
public class CTDS8KControllerTest {
	/**
	 * Id prefixes of the local and peer storage; the expected lines join them with a volume number
	 * such as 1000.
	 */
	private static final String LOCAL = "IBM.2107-75FA121-";
	private static final String PEER = "IBM.2107-75FB341-";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private File scripts;
	/**
	 * JUnit makes a new instance for each test method, so the recorder's lists and counts start
	 * empty in every test.
	 */
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		// the user scripts lie in the folder the program is installed in, here its classes folder
		scripts = new File(new File(Constant.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				"ctscripts");
		data = StandInData.images(tmp);
		// Also called in tearDown, so each test begins and ends with the status file in the same
		// state.
		StandInData.statusFile();
		// The default options; a test that needs other values calls useOptions again, which
		// replaces the property.
		useOptions("options.reg");
	}

	@After
	public void tearDown() throws IOException {
		StandInData.statusFile();
		// Removes any scripts a test copied in, so they do not run in later tests.
		delete(scripts);
		System.clearProperty("sra.ds8k.data");
		System.clearProperty("sra.reg.command");
	}

	@Test
	public void checksTheRelationshipsOfTheNameFilterWithTheUserScripts() throws IOException {
		// Scripts in this folder run for every pair checked, as the six "script saw" lines and six
		// doneScript calls show.
		File common = new File(scripts, "ds8k/common/nonepreconfig");
		common.mkdirs();
		Files.copy(StandInData.resource("ctscripts/01_source.js").toPath(), new File(common, "01_source.js").toPath());

		run("passw0rd", false);

		// The arrays are reached at the addresses their image files are named after; deleting
		// 127.0.0.3.ds8k below takes the peer away.
		assertTrue(recorder.lines.contains("[info]=> Connecting to Local array:127.0.0.2 success"));
		assertTrue(recorder.lines.contains("[info]=> Connecting to Peer array:127.0.0.3 success"));
		// app_log01 fails the name filter; the peer's own Global Mirror pair of session 11 comes
		// from the peer, found by the local id the connection gave.
		assertEquals(Arrays.asList(
				"[log]=> Type:0 " + LOCAL + "1000->" + PEER + "1000 session:9999 peerSession:9999",
				"[log]=> Type:0 " + LOCAL + "1001->" + PEER + "1001 session:9999 peerSession:9999",
				"[log]=> Type:0 " + PEER + "1010->" + LOCAL + "1010 session:9999 peerSession:9999",
				"[log]=> Type:1 " + LOCAL + "1100->" + PEER + "1100 session:17 peerSession:9999",
				"[log]=> Type:1 " + LOCAL + "1101->" + PEER + "1101 session:17 peerSession:9999",
				"[log]=> Type:1 " + PEER + "1110->" + LOCAL + "1110 session:17 peerSession:9999"),
				recorder.starting("[log]=> Type:"));
		assertEquals(Arrays.asList("[info]=> script saw " + LOCAL + "1000", "[info]=> script saw " + LOCAL + "1001",
				"[info]=> script saw " + PEER + "1010", "[info]=> script saw " + LOCAL + "1100",
				"[info]=> script saw " + LOCAL + "1101", "[info]=> script saw " + PEER + "1110"),
				recorder.starting("[info]=> script saw"));
		assertEquals(6, recorder.doneScripts);
		assertEquals(6, recorder.doneRelationships);
		// The two counts are added so one assertion checks that there is no warning and no error.
		assertEquals(0, recorder.starting("[warn]").size() + recorder.starting("[error]").size());
		assertTrue(recorder.completed);
	}

	@Test
	public void checksTheLocalSideWhenThePeerIsDown() {
		// Without the peer's image the peer cannot be reached; the check warns, still checks five
		// pairs from the local side, and completes.
		new File(data, "127.0.0.3.ds8k").delete();

		run("passw0rd", false);

		assertEquals(Arrays.asList(
				"[warn]=> Failed to connect to Peer Array:127.0.0.3 CheckTool will enter Disaster Recovery Mode.",
				"[warn]=> Cannot connect to peerArray: 127.0.0.3 ,Check the IP address and Password. Make sure that they are correct."),
				recorder.starting("[warn]"));
		assertEquals(5, recorder.starting("[log]=> Type:").size());
		assertEquals(5, recorder.doneRelationships);
		assertTrue(recorder.completed);
	}

	@Test
	public void endsTheCheckOnAWrongPassword() {
		// A password with one extra character is refused by both arrays; because the local array
		// fails, the check ends without checking any pair but still calls completed.
		run("passw0rd!", false);

		assertEquals(Arrays.asList(
				"[error]=> Failed to connect to Local Array:127.0.0.2 check the username, password, and storage address",
				"[error]=> Failed to connect to Peer array:127.0.0.3, check the username, password, and storage address",
				"[error]=> Local storage:127.0.0.2 unavailable, check end"), recorder.starting("[error]"));
		assertEquals(0, recorder.starting("[log]=> Type:").size());
		assertTrue(recorder.completed);
	}

	@Test
	public void reportsAnExtentPoolOfTheWrongFormat() throws IOException {
		// The test extent pool in these options lacks the leading P; the check reports that, yet
		// still reads the other options, as the BackUpTgtExtPool line shows.
		useOptions("options-bad-pool.reg");

		run("passw0rd", false);

		assertEquals(Arrays.asList(
				"[error]=> Wrong TestExtPool format:[3] Enter the testextpool name in the following format:[P3]"),
				recorder.starting("[error]"));
		assertTrue(recorder.lines.contains("[info]=> BackUpTgtExtPool:P5"));
	}

	@Test
	public void checksEachPairByTheStateOfItsVolumesInTheStatusFile() {
		// 0x11 is session 17, the session that the Type:1 pairs report.
		new DS8KSRAStatus().setVolumeFailovered(0x11, LOCAL + "1100");
		RemoteCopyPersistentInfo status = new RemoteCopyPersistentInfo();
		status.setVolumeTestFailovered(LOCAL + "1010", "6005076303FFC1A50000000000001003@" + LOCAL + "1003");
		status.setVolumeStatus("", LOCAL + "1001", VolumeStatus.PREPARE_REVERSED);

		run("passw0rd", false);

		assertEquals(1, recorder.starting("[log]=> Start to check remoteCopy failovered state").size());
		assertEquals(1, recorder.starting("[log]=> Start to check remoteCopy testFailovered state").size());
		// Only pairs 1000, 1101 and 1110, which have no special state in the status files, get the
		// common check; all six pairs still count as done.
		assertEquals(Arrays.asList(
				"[log]=> Start to check remoteCopy common state for remoteCopy:" + LOCAL + "1000 -> " + PEER + "1000",
				"[log]=> Start to check remoteCopy common state for remoteCopy:" + LOCAL + "1101 -> " + PEER + "1101",
				"[log]=> Start to check remoteCopy common state for remoteCopy:" + PEER + "1110 -> " + LOCAL + "1110"),
				recorder.starting("[log]=> Start to check remoteCopy common"));
		assertEquals(6, recorder.doneRelationships);
	}

	@Test
	public void troubleshootingReviewsThePairsOfTheLastOperation() {
		// In troubleshooting mode the check takes the last operation, failover here, and reviews
		// only its three pairs, with the failover check and never the common one.
		run("passw0rd", true);

		assertTrue(recorder.lines.contains("[log]=> Get 3 RemoteCopies in lastCommand"));
		assertTrue(recorder.lines.contains("[log]=> " + LOCAL + "1100->" + PEER + "1100"));
		assertTrue(recorder.lines.contains("[info]=> Last Command:failover"));
		assertEquals(1, recorder.starting("[log]=> Start to check remoteCopy failovered state").size());
		assertEquals(3, recorder.doneRelationships);
		assertEquals(0, recorder.starting("[log]=> Start to check remoteCopy common").size());
	}

	private void run(String password, boolean troubleshooting) {
		// Each run builds a new controller for user admin over ct.xml and registers the shared
		// recorder before starting it.
		CTDS8KController controller = new CTDS8KController("admin", password, StandInData.resource("ct.xml")
				.getPath());
		controller.setTroubleshooting(troubleshooting);
		controller.addLogEventListener(recorder);
		controller.run();
	}

	/**
	 * Has RegParamOp query the registry stand-in (stubs/bin/reg) with the values of the given file.
	 */
	private void useOptions(String regFile) throws IOException {
		File command = tmp.newFile();
		Writer w = new FileWriter(command);
		// The script sets SRA_REG_FILE to the chosen file and replaces itself with stubs/bin/reg,
		// passing on all its arguments; stubs/bin/reg is resolved against the working directory,
		// so the tests must run from the project root.
		w.write("#!/bin/sh\nSRA_REG_FILE='" + StandInData.resource(regFile) + "' exec '"
				+ new File("stubs/bin/reg").getAbsolutePath() + "' \"$@\"\n");
		w.close();
		// Needed because the command is run directly, not through a shell.
		command.setExecutable(true);
		System.setProperty("sra.reg.command", command.getPath());
	}

	/**
	 * Deletes depth first, because File.delete removes a folder only when it is empty; listFiles
	 * returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/** Keeps what the check tells its listeners, as Gui shows it. */
	private static class Recorder implements ICTLogger {
		final List<String> lines = new ArrayList<String>();
		int doneRelationships;
		int doneScripts;
		boolean completed;

		/**
		 * Keeps arrival order, which the list equality assertions rely on.
		 */
		List<String> starting(String prefix) {
			List<String> l = new ArrayList<String>();
			for (String line : lines)
				if (line.startsWith(prefix))
					l.add(line);
			return l;
		}

		/**
		 * The announced total is not checked by these tests, so it is dropped.
		 */
		public void setRelationshipCount(int rcCount) {
		}

		public void doneRelationship() {
			doneRelationships++;
		}

		public void log(String msg) {
			lines.add(msg);
		}

		public void info(String msg) {
			lines.add(msg);
		}

		public void warn(String msg) {
			lines.add(msg);
		}

		public void error(String msg) {
			lines.add(msg);
		}

		public void doneScript() {
			doneScripts++;
		}

		public void completed() {
			completed = true;
		}
	}
}
