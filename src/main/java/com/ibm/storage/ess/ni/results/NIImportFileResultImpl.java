package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIImportFileResult;

import java.io.File;

/**
 * NIImportFileResultImpl
 * 
 */
public class NIImportFileResultImpl extends NIResultImpl implements
		NIImportFileResult {
	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private int port;
	private int hmc;
	private File orgFile;

	/**
	 * standard constructor
	 * 
	 * @param wasSuccessful
	 *            if the call was successful
	 * @param errorCode
	 *            error code for any failure
	 */
	public NIImportFileResultImpl(boolean wasSuccessful, long errorCode) {
		// Key, file and resource name stay null and port and hmc stay 0 with this constructor.
		super(wasSuccessful, errorCode);
	} // NIImportFileResultImpl(-, -)

	/**
	 * standard constructor
	 * 
	 * @param wasSuccessful
	 *            if the call was successful
	 * @param errorCode
	 *            error code for any failure
	 * @param key
	 *            the imported key
	 * @param port
	 *            port
	 * @param hmc
	 *            hmc
	 */
	public NIImportFileResultImpl(boolean wasSuccessful, int errorCode,
			String key, int port, int hmc) {
		super(wasSuccessful, errorCode);
		this.key = key;
		this.port = port;
		this.hmc = hmc;
	} // NIImportFileResultImpl(5-)

	public NIImportFileResultImpl(boolean wasSuccessful, int errorCode,
			String key, int port, int hmc, File fileToImport) {
		// The five-argument constructor sets the shared fields; this one adds only the original
		// file.
		this(wasSuccessful, errorCode, key, port, hmc);
		this.orgFile = fileToImport;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see NIImportFileResult#getKey()
	 */
	public String getKey() {
		return key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see NIImportFileResult#getPort()
	 */
	public int getPort() {
		return port;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see NIImportFileResult#getHmc()
	 */
	public int getHmc() {
		return hmc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see NIImportFileResult#getOriginalFile()
	 */
	public File getOriginalFile() {
		return orgFile;
	}

	/**
	 * See Object#toString()
	 * 
	 * @return valuable string description of object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());

		buf.append(": NIImportFileResult[ ");

		buf.append("Key = ").append(this.key).append(", ");
		buf.append("Port = ").append(port).append(", "); 
		buf.append("HMC = ").append(hmc).append(", "); 
		// Only the file name is printed, not the full path; a null file prints "null".
		buf.append("orgFile = ").append(
				orgFile == null ? "null" : orgFile.getName()).append(" ] "); 

		return buf.toString();
	} // toString()

}
