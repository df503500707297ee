package com.ibm.hsg.sra.ct.ds;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * Test data of the DS8000 tests (src/test/resources/ds8k): fresh copies of the two storage images
 * for the storage management server stand-in, and the adapter's status file.
 */
public final class StandInData {

	private StandInData() {
	}

	/**
	 * Copies the local (127.0.0.2) and peer (127.0.0.3) images into a new folder and points the
	 * stand-in at it, so each test starts from the files.
	 */
	public static File images(TemporaryFolder tmp) throws IOException {
		File dir = tmp.newFolder();
		for (String name : new String[] { "127.0.0.2.ds8k", "127.0.0.3.ds8k" })
			Files.copy(resource(name).toPath(), new File(dir, name).toPath());
		// The property is set for the whole JVM and not restored here, so later tests in the same
		// run also read from this folder.
		System.setProperty("sra.ds8k.data", dir.getPath());
		return dir;
	}

	public static File resource(String name) {
		try {
			// The name is looked up under /ds8k/ on the test classpath, so it must exist in the
			// test resources.
			return new File(StandInData.class.getResource("/ds8k/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The adapter's status file under the install path, removed so a test starts without one. */
	public static File statusFile() {
		File f = new File(Constant.SRA_RC_INFO_FILE);
		// The result of delete is ignored, so a file that was never there counts the same as one
		// removed.
		f.delete();
		return f;
	}
}
