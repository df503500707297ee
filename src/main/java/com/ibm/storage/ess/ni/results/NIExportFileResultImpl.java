package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExportFileResult;

import java.io.File;

/**
 * Answer to a file export request: the name the server's transfer socket knows the file by, its
 * name relative to the export folder, the console and port that serve it.
 */
public class NIExportFileResultImpl extends NIResultImpl implements NIExportFileResult {

	private static final long serialVersionUID = 1L;

	private String uniqueFileName;

	private String relativeFileName;

	private int hmc;

	private int port;

	private String hmcName;

	private File file;

	/**
	 * A failure answer: names and console name stay null, console and port stay 0.
	 */
	public NIExportFileResultImpl(boolean wasSuccessful, int errorCode) {
		super(wasSuccessful, errorCode);
	}

	public NIExportFileResultImpl(boolean wasSuccessful, int errorCode, String uniqueFileName, String relativeFileName,
			int hmc, int port, String hmcName, File file) {
		super(wasSuccessful, errorCode);
		this.uniqueFileName = uniqueFileName;
		this.relativeFileName = relativeFileName;
		this.hmc = hmc;
		this.port = port;
		this.hmcName = hmcName;
		this.file = file;
	}

	public String getUniqueFileName() {
		return uniqueFileName;
	}

	public String getRelativeFileName() {
		return relativeFileName;
	}

	public int getPort() {
		return port;
	}

	public String toString() {
		return "NIExportFileResult[ successful = " + isSuccessful() + ", code = " + getCode() + ", file = "
				+ relativeFileName + ", HMC = " + hmc + " " + hmcName + ", port = " + port + ", local file = " + file
				+ " ]";
	}
}
