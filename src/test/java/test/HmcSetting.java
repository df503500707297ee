package test;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The storage management server the tests of this package run against.
 */
final class HmcSetting {

	/**
	 * Holds only static settings and is never instantiated.
	 */
	private HmcSetting() {
	}

	/**
	 * The server's address: system property sra.test.hmc1, by default 127.0.0.4, the test
	 * storage image of the server stand-in (src/test/resources/essni), whose folder the stand-in
	 * is pointed at unless system property sra.ds8k.data names one.
	 */
	static String hmc1() throws URISyntaxException {
		// An explicit sra.ds8k.data setting wins; the bundled folder is only a default.
		if (System.getProperty("sra.ds8k.data") == null)
			System.setProperty("sra.ds8k.data", new File(HmcSetting.class.getResource("/essni").toURI()).getPath());
		return System.getProperty("sra.test.hmc1", "127.0.0.4");
	}
}
