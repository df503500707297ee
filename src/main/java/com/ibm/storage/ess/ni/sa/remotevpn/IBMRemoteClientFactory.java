package com.ibm.storage.ess.ni.sa.remotevpn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the remote support client's settings, such as the modem's, kept as properties files in
 * the configuration folder.
 */
public class IBMRemoteClientFactory {

	private static final IBMRemoteClientFactory INSTANCE = new IBMRemoteClientFactory();

	public static IBMRemoteClientFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the modem's settings from <code>modem.properties</code>, among them the phone numbers
	 *         <code>PROPERTY_PHONE_NUMBER_1</code> to <code>_4</code>
	 */
	public Properties getModemProperties() throws IBMRemoteException {
		// The folder is read again on every call, so a changed system property applies to the next
		// read.
		File file = new File(IBMRemoteUtilities.getEtcDirectoryName(), "modem.properties");
		// A fresh Properties is returned each time, so a caller's changes do not reach other
		// callers.
		Properties properties = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				// The stream is closed even when load fails, and before that failure is wrapped
				// below.
				in.close();
			}
		} catch (IOException e) {
			throw new IBMRemoteException("Cannot read " + file, e);
		}
		return properties;
	}
}
