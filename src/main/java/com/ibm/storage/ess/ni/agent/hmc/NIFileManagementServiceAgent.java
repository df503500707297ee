/*
 * Exports and imports file sets between the HMC, its LPARs and a remote client. An export gathers
 * the requested files from the LPARs or the local HMC. Each file is gzipped under a timestamped
 * name into the offload directory and registered as a key with the NIAuditLogExportServer
 * singleton, whose port goes back in each NIExportFileResult. Imports only reserve a name under
 * the import directory and register it the same way. The query variants build the same result
 * names without moving data. The static OFFLOAD_ENTRY_MAP and AUTHORIZE_MAP are filled by the
 * constructor, and several methods cast the current thread to NICommandProcessor, so they must run
 * on such a thread.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcApiAdapter;
import com.ibm.storage.ess.ni.agent.hmc.sdo.NISDOSRCGenerator;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogFileHandler;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Implementation of the NIFileManagementService interface.
 */
public class NIFileManagementServiceAgent implements NIFileManagementService {

	/**
	 * Root for every zipped export and for the intermediate copies made before zipping; the system
	 * property overrides the default, and the constructor creates the directory when it is
	 * missing.
	 */
	public static final String fileOffloadDir = System.getProperty("essni.offload.dir", "/extra/var/essni/offload/");
	/**
	 * Imports are registered relative to this directory, one subdirectory per client address or
	 * connection token.
	 */
	public static final String FILE_IMPORT_DIR = "/extra/var/essni/import/";
	/**
	 * Local HMC directory where a file fetched from an LPAR is saved before offloadLparFile gzips
	 * it.
	 */
	public static final String HMC_LFT_DIRECTORY = "/var/adm/mm/";
	/**
	 * Directory on the LPAR that copyRemoteFile copies into before the file is fetched to the HMC.
	 */
	public static final String LPAR_LFT_DIRECTORY = "/var/adm/ras/mm/";
	private static final String ESSNI_LFT_LOG = "essni.log";
	/**
	 * Scanned by findLatest for certificates; the SDO_OFFLOADED_ touch files are also created and
	 * deleted here.
	 */
	private static final String SDO_CERT_DIR = "/var/esshmc/log/";
	/**
	 * Appended to the exported audit log, after RAS_AUDIT_FILE_SEPARATOR, only when the file is
	 * readable.
	 */
	private static final String RAS_AUDIT_FILE = "/var/esshmc/log/ras-audit.log";
	private static final byte[] RAS_AUDIT_FILE_SEPARATOR = "\n-----BEGIN SERVICE AUDIT LOG-----\n\n"
			.getBytes();
	/**
	 * Source that offloadIpsecResultRaw copies and zips for the IPSec_Connection_File_Export_Raw
	 * set.
	 */
	private static final String IPSEC_RAW_FILE = "/var/essni/logs/ipsec.out";
	private static final String fileSeparator = "/";
	private static final String appendSeparator = "_";
	/**
	 * Maps a file set name to an NIOffloadEntry; only the four-argument exportFile and the HotSpot
	 * branch of queryExportFileNames read it. Each constructor call puts the same three keys
	 * again, replacing the earlier values.
	 */
	private static Map OFFLOAD_ENTRY_MAP = new HashMap();

	/**
	 * Maps a descriptor to the roles allowed to use it; a descriptor with no entry passes
	 * authorizeByDescriptor unchecked.
	 */
	private static Map AUTHORIZE_MAP = new HashMap();

	/**
	 * Lists, per source, what to offload for one file set: a null array means that source is
	 * skipped. LPAR arrays hold full remote paths, while the HMC array is passed to offloadHMCFile
	 * as paths or, for SDO, acts as a marker.
	 */
	class NIOffloadEntry {
		String[] _HMC_Files = null;

		String[] _LPAR0_Files = null;

		String[] _LPAR1_Files = null;

		NIOffloadEntry(String[] hmcFiles, String[] lpar0Files,
				String[] lpar1Files) {
			this._HMC_Files = hmcFiles;
			this._LPAR0_Files = lpar0Files;
			this._LPAR1_Files = lpar1Files;
		}

		boolean isOffloadableFromHMC() {
			return this._HMC_Files != null;
		}

		boolean isOffloadableFromLpar0() {
			return this._LPAR0_Files != null;
		}

		boolean isOffloadableFromLpar1() {
			return this._LPAR1_Files != null;
		}

		/**
		 * True when the first HMC entry is the "SDO_Certificate" marker, which makes exportFile
		 * call offloadSDOCertificate instead of zipping the listed name as a path.
		 */
		boolean isSDOCertificate() {
			return _HMC_Files != null
					&& _HMC_Files.length > 0
					&& "SDO_Certificate"
							.equals(_HMC_Files[0]);
		}
	}

	/**
	 * HotSpot_Summary_Report reads the same heat.data path from both LPARs and nothing from the
	 * HMC; auditLogs and SDO_Certificate are HMC-only.
	 */
	private void buildOffloadEntryMap() throws IllegalArgumentException,
			IllegalAccessException {
		OFFLOAD_ENTRY_MAP
				.put(
						"HotSpot_Summary_Report",
						new NIFileManagementServiceAgent.NIOffloadEntry(
								null,
								new String[] { "/var/adm/ras/appfw/data/sublun/heat.data" },
								new String[] { "/var/adm/ras/appfw/data/sublun/heat.data" }));
		OFFLOAD_ENTRY_MAP
				.put(
						"auditLogs",
						new NIFileManagementServiceAgent.NIOffloadEntry(
								new String[] { "auditLogs" },
								null, null));
		OFFLOAD_ENTRY_MAP
				.put(
						"SDO_Certificate",
						new NIFileManagementServiceAgent.NIOffloadEntry(
								new String[] { "SDO_Certificate" },
								null, null));
	}

	/**
	 * HotSpot_Summary_Report allows five roles, auditLogs allows Administrator or
	 * SecurityAdministrator, and the SDO and every IPSec descriptor require Administrator.
	 */
	private void buildAuthorizeMap() {
		String sAdmin = "Administrator";
		String secAdmin = "SecurityAdministrator";
		String[] generalFileOffloadRoles = { sAdmin, "OperatorPhysicalConf",
				"OperatorLogicalConf", "OperatorServiceFunctions", "Monitor" };

		AUTHORIZE_MAP.put("HotSpot_Summary_Report",
				generalFileOffloadRoles);
		AUTHORIZE_MAP.put("auditLogs",
				new String[] { sAdmin, secAdmin });
		AUTHORIZE_MAP.put("SDO_Certificate",
				new String[] { sAdmin });
		AUTHORIZE_MAP.put("IPSec_Certificate_File_Import",
				new String[] { sAdmin });
		AUTHORIZE_MAP.put(
				"IPSec_Connection_File_Export",
				new String[] { sAdmin });
		AUTHORIZE_MAP
				.put(
						"IPSec_Connection_File_Export_All",
						new String[] { sAdmin });
		AUTHORIZE_MAP
				.put(
						"IPSec_Connection_File_Export_Raw",
						new String[] { sAdmin });
		AUTHORIZE_MAP
				.put(
						"IPSec_Connection_File_Export_Stat",
						new String[] { sAdmin });
		AUTHORIZE_MAP
				.put(
						"IPSec_Connection_File_Import",
						new String[] { sAdmin });
	}

	/**
	 * Supplies the storage facility list; it is assigned last in the constructor, so an exception
	 * in an earlier step leaves it null.
	 */
	private NIDomainServiceAgent dsAgent;

	/**
	 * constructor with the domain service agent instance as the parameter
	 * 
	 * @param dsAgent
	 */
	public NIFileManagementServiceAgent(NIDomainServiceAgent dsAgent) {
		// Exceptions are logged and not rethrown, so construction always returns an object.
		try {
			mkdir(fileOffloadDir);
			buildOffloadEntryMap();
			buildAuthorizeMap();
			this.dsAgent = dsAgent;
		} catch (Exception e) {
			logger.throwable(e);
		}
	}

	/**
	 * copy a file on the lpar into the lpar lft directory
	 * 
	 * @param lparIP
	 *            : the location code of the lpar to run the copy on
	 * @param remoteFilePath
	 *            : the complete path of the remote file "/var/adm/ras/..."
	 * @param destFileName
	 *            : the name of the copy in the lft directory
	 * @return the result of the copy command
	 */
	private int copyRemoteFile(String lparIP, String remoteFilePath,
			String destFileName) throws Exception {
		// command=cp -f sourceFile destDir/appendSeparator(destFileName)
		StringBuffer fileCopyCommand = new StringBuffer();
		// Builds "cp -f <remote> /var/adm/ras/mm//<dest>"; the directory already ends in a slash,
		// so the path gets a doubled slash, which POSIX path resolution treats as one.
		fileCopyCommand.append("cp").append(" ").append("-f").append(" ")
				.append(remoteFilePath).append(" ").append(LPAR_LFT_DIRECTORY)
				.append(fileSeparator).append(destFileName);
		// The returned status is compared with 0 by offloadLparFile to decide whether to fetch the
		// copy.
		return NIMcApiAdapter.runCommandOnLpar(lparIP, fileCopyCommand
				.toString(), ESSNI_LFT_LOG);
	}

	/**
	 * get storage facility
	 * 
	 * @return
	 * @throws Exception
	 */
	private NIConfigQueryResult getStorageFacilities()
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {

		return this.dsAgent.getStorageFacilities();
	}

	/**
	 * get lpar resources
	 * 
	 * @return
	 * @throws Exception
	 */
	private NIConfigQueryResult getStorageServers()
			throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException {

		// The LPAR list comes from the physical configuration singleton, not from dsAgent.
		NIHMCPhysicalConfigurationServiceAgent serviceAgent = NIHMCPhysicalConfigurationServiceAgent
				.getInstance();
		return serviceAgent.getStorageServers();
	}

	/**
	 * get the storage server
	 * 
	 * @param storageServers
	 * @param essID
	 * @param serverNo
	 * @return
	 */
	private NIStorageServer getServer(List storageServers, NIESSID essID,
			int serverNo) {
		// Builds the wanted ID from essID and serverNo and searches linearly by equals; it returns
		// null when the list is null or nothing matches.
		NIStorageServer result = null;
		NIStorageServerID serverID = new NIStorageServerID(essID, serverNo);
		if (storageServers != null) {
			for (Iterator iter = storageServers.iterator(); iter.hasNext();) {
				NIStorageServer server = (NIStorageServer) iter.next();
				if (server.getID().equals(serverID)) {
					result = server;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * zip a file
	 * 
	 * @param sourceFilePath
	 * @param destZipFile
	 * @param deleteSource
	 *            : delete the source file after zipping or not
	 * @throws IOException
	 */
	private void zipFile(String sourceFilePath, String destZipFile,
			boolean deleteSource) throws IOException {
		// Writes a single gzip stream, not a zip archive, copying in 1 KB chunks; read returns -1
		// at end of file, which ends the loop.
		FileInputStream sfis = null;
		GZIPOutputStream zos = null;
		File sourceFile = null;
		try {
			sourceFile = new File(sourceFilePath);
			File destFile = new File(destZipFile);
			sfis = new FileInputStream(sourceFile);
			zos = new GZIPOutputStream(new FileOutputStream(destFile));
			byte[] buf = new byte[1024];
			int len;
			while ((len = sfis.read(buf)) > 0) {
				zos.write(buf, 0, len);
			}
			// Close errors are swallowed below; closing the GZIPOutputStream writes the gzip
			// trailer.
			zos.flush();
		} finally {
			try {
				if (sfis != null)
					sfis.close();
			} catch (IOException e) {
			}
			try {
				if (zos != null)
					zos.close();
			} catch (IOException e) {
			}
			// Deletion sits in the finally block, so with deleteSource the source is removed even
			// when reading or writing threw.
			if (deleteSource) {
				sourceFile.delete();
			}
		}
	}

	/**
	 * get file name from the path
	 * 
	 * @param filePath
	 * @return
	 */
	private String getFileName(String filePath) {
		// Returns the last path component, e.g. "/var/adm/ras/appfw/data/sublun/heat.data" gives
		// "heat.data".
		File tmpFile = new File(filePath);
		return tmpFile.getName();
	}

	/**
	 * append timeStamp to the orgName to make it unique
	 * 
	 * @param orgName
	 * @return
	 */
	private String appendTimeStamp(String orgName) {

		// Prefixes the current epoch milliseconds, e.g. "<millis>_heat.data"; two calls in the
		// same millisecond yield the same name.
		Calendar calendar = Calendar.getInstance();
		long fileID = calendar.getTimeInMillis();
		Long ltimeID = new Long(fileID);// change long to Long
		String timeID = ltimeID.toString();// change long to String ;

		StringBuffer sb = new StringBuffer();
		sb.append(timeID).append(appendSeparator).append(orgName);

		return sb.toString();
	}

	/**
	 * append lpar name to the file name to indicate where the file is from
	 * 
	 * @param fileName
	 * @param origName
	 * @return
	 */
	private String appendLparName(String fileName, String origName) {
		// Puts the LPAR name first: fileName "heat.data" and origName "<lpar>" give
		// "<lpar>_heat.data".
		StringBuffer sb = new StringBuffer();
		sb.append(origName).append(appendSeparator).append(fileName);
		return sb.toString();
	}

	/**
	 * append HMC name, either HMC1 or HMC2 to the file name to indicate where
	 * the file is from
	 * 
	 * @param fileName
	 * @return
	 */
	private String appendHMCName(String fileName) {

		// Only server names starting with "HMC" are added; otherwise fileName comes back
		// unchanged, so appendHMCName("") then returns an empty string.
		String essServerName = NIMessageRouterMetaData.getEssServerName();

		if (!essServerName.startsWith("HMC")) {
			// this is not a HMC, just return
			return fileName;
		}

		// An empty or null fileName yields the bare server name, e.g. "HMC1", which
		// offloadAuditLog turns into "auditlog_HMC1.log".
		if (fileName != null && fileName.length() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(NIMessageRouterMetaData.getEssServerName()).append(
					appendSeparator).append(fileName);
			return sb.toString();
		} else {
			return NIMessageRouterMetaData.getEssServerName();
		}
	}

	/**
	 * add storage facility MTMS to the file name
	 * 
	 * @param fileName
	 * @return
	 */
	private String appendSfMtms(String fileName, NIStorageFacility sf) {
		// The escaped regex replaces every dot, so a facility ID string "a.b.c" turns
		// "auditlog_HMC1.log" into "a-b-c_auditlog_HMC1.log".
		NIStorageFacilityID sfid = (NIStorageFacilityID) sf.getID();

		String sfMtms = sfid.toString().replaceAll("\\.", "-");
		return sfMtms + appendSeparator + fileName;
	}

	/**
	 * @Description: return which HMC is the in use
	 * 
	 * @return 0: HMC1, 1: HMC2
	 */
	private int getHMC() {
		// Returns 0 only for the exact name "HMC1"; every other name, including non-HMC ones,
		// gives 1. The public methods compare hmcId against a separate 1/2 numbering.
		return NIMessageRouterMetaData.getEssServerName().equals("HMC1") ? 0
				: 1;
	}

	/**
	 * Primary status is read from the presence of this marker file on each call.
	 */
	private boolean isPrimaryHMC() {
		return new File(
				"/opt/esshmc/data/hmcprimary").isFile();
	}

	/**
	 * Add a new key and its instance to file server
	 * 
	 * @param key
	 * @return the port
	 */
	public static int addKeyToFileServer(String key, Boolean delOnClose) {
		// Export callers pass TRUE and import callers pass FALSE for delOnClose; the returned port
		// is placed in the result so the client knows where to connect.
		NIAuditLogExportServer fileServer = NIAuditLogExportServer
				.getInstance();
		fileServer.addKey(key, delOnClose);
		return fileServer.getPort();
	}

	/**
	 * offload LPAR entry file call NIMCUtil to transfer it back to HMC
	 * 
	 * @param essID
	 * @param fullFileNames
	 * @param lparNo
	 *            : 0 means LPAR0; 1 means LPAR1
	 * @param localFile
	 *            the local file where the file is to be exported
	 * @return NIExportFileResult [] the result of content query
	 */
	private NIExportFileResult[] offloadLparFile(NIESSID essID,
			String fullFileNames[], int lparNo, File localFile,
			boolean isQueryContentOnly) throws NIUnavailableServerException,
			NIUnsupportedException, NIUnauthorizedServerException,
			NIServerException {
		// One slot per requested path. A failed server query, or a missing LPAR, returns a
		// one-element failure array instead, and a missing LPAR discards results already built for
		// earlier paths.
		NIExportFileResult[] result = new NIExportFileResult[fullFileNames.length];

		NIStorageServer server = null;
		NIConfigQueryResult srvResult = this.getStorageServers();
		if (srvResult.isSuccessful() == false) {
			NIExportFileResult[] tmpResult = { new NIExportFileResultImpl(
					false, srvResult.getCode()) };
			return tmpResult;
		}
		List srvList = srvResult.getResourceList();

		for (int i = 0; i < fullFileNames.length; i++) {
			try {
				// The lookup is repeated for every path even though essID and lparNo do not change
				// inside the loop.
				server = getServer(srvList, essID, lparNo);
				if (server == null) {
					NIExportFileResult[] tmpResult = { new NIExportFileResultImpl(
							false,
							-1099694070) };
					return tmpResult;
				}
				String lparIP = server.getLocationCode();
				String lpar = server.getLparName();

				// remoteFilePath is already the full path
				String remoteFilePath = fullFileNames[i];
				String fileName = getFileName(remoteFilePath);
				// Query mode only reports the LPAR-prefixed name; nothing is copied and no port is
				// registered.
				if (isQueryContentOnly) {
					result[i] = new NIExportFileResultImpl(true, 0, null,
							appendLparName(fileName, lpar), getHMC(), 0, null,
							null);
				} else {
					// Two separate timestamps are taken: the LPAR-side name lacks the LPAR prefix,
					// while the download name, which becomes the file server key, includes it.
					String timeStampLftFileName = appendTimeStamp(fileName);

					String timeStampDownloadFileName = appendTimeStamp(appendLparName(
							fileName, lpar));

					// step 1: copy the file to the lft directory
					int copyResult = copyRemoteFile(lparIP, remoteFilePath,
							timeStampLftFileName);

					if (copyResult == 0) {
						// step 2:get the file from lpar
						String localFilePath = HMC_LFT_DIRECTORY
								+ timeStampDownloadFileName;
						// Its return value is unused; if the fetch left no file, zipFile below
						// throws FileNotFoundException and the catch records a failure for this
						// slot.
						NIMcApiAdapter.getFileFromLPAR(lparIP,
								timeStampLftFileName, timeStampDownloadFileName);

						// step 3: zip the downloaded file into the offload
						// directory
						String zipFile = fileOffloadDir
								+ timeStampDownloadFileName;
						// The downloaded copy is deleted after zipping; the gzip file keeps the
						// timestamped name without a .gz suffix, and that name is the registered
						// key.
						zipFile(localFilePath, zipFile, true);
						int port = addKeyToFileServer(
								timeStampDownloadFileName, Boolean.TRUE);
						// lparNo 0 is labelled "Lpar0", and any other value "Lpar1".
						result[i] = new NIExportFileResultImpl(true, 0,
								timeStampDownloadFileName, appendLparName(
										fileName, lpar), getHMC(), port,
								lparNo == 0 ? "Lpar0" : "Lpar1", localFile);

					} else {
						result[i] = new NIExportFileResultImpl(false,
								-1099688445);
					}
				}
			} catch (Exception e) {
				// Any exception fails only this slot, and the loop continues with the next path.
				logger.throwable(e);
				result[i] = new NIExportFileResultImpl(false, -1099694070);
			}
		}
		return result;
	}

	/**
	 * Always does a real transfer.
	 */
	private NIExportFileResult[] offloadHMCFile(String fullFileNames[],
			File localFile, String descriptor) throws NIServerException {
		return offloadHMCFile(fullFileNames, localFile, descriptor, false);
	}

	/**
	 * The files are on the HMC already, so we need to zip them to the
	 * fileOffloadDir.
	 * 
	 * @param fullFileNames
	 * @param localFile
	 *            the local file to export to
	 * @return
	 * @throws NIServerException
	 */
	private NIExportFileResult[] offloadHMCFile(String fullFileNames[],
			File localFile, String descriptor, boolean isQueryContentOnly)
			throws NIServerException {
		// Each file is gzipped without deleting the source and registered under "<millis>_<name>".
		// The isQueryContentOnly and descriptor arguments are not read here, so callers in query
		// mode must not reach this method.
		NIExportFileResult[] results = new NIExportFileResult[fullFileNames.length];
		for (int i = 0; i < fullFileNames.length; i++) {
			String fileName = getFileName(fullFileNames[i]);
			String timeStampLftFileName = appendTimeStamp(fileName);

			NIExportFileResult result = null;
			try {
				zipFile(fullFileNames[i], fileOffloadDir
						+ timeStampLftFileName, false);
				int port = NIFileManagementServiceAgent.addKeyToFileServer(
						timeStampLftFileName, Boolean.TRUE);
				result = new NIExportFileResultImpl(true, 0,
						timeStampLftFileName, fileName, getHMC(), port,
						getHMC() == 0 ? "HMC1" : "HMC2", localFile);
			} catch (FileNotFoundException e) {
				logger.throwable(e);
				result = new NIExportFileResultImpl(false, -1099688445);
			} catch (IOException e) {
				logger.throwable(e);
				throw new NIServerException(2, "failed to zip files");
			}
			results[i] = result;
		}
		return results;
	}

	private NIExportFileResult[] offloadSDOCertificate(File localFile,
			boolean isQueryContentOnly) throws NIServerException {
		// Only the primary HMC serves certificates; others get a single failure.
		if (!isPrimaryHMC()) {
			logger.debug_detailed("Local hmc is not primary");
			NIExportFileResult[] results = new NIExportFileResult[1];
			results[0] = new NIExportFileResultImpl(false, -1099688440);
			return results;
		}

		NIExportFileResult[] results = null;
		NIConfigQueryResult facilityResult = getStorageFacilities();
		if (facilityResult.isSuccessful() == false) {
			results = new NIExportFileResult[1];
			results[0] = new NIExportFileResultImpl(false, facilityResult
					.getCode());
			return results;
		}
		// Slots line up with the facility list, one certificate per facility.
		results = new NIExportFileResult[facilityResult.getResourceList()
				.size()];
		for (int i = 0; i < facilityResult.getResourceList().size(); i++) {
			NIStorageFacility facility = (NIStorageFacility) facilityResult
					.getResourceList().get(i);
			NIStorageFacilityID facilityID = (NIStorageFacilityID) facility
					.getID();
			// The '*' characters in the RAS string become '-' to form file names, while the
			// unmodified string is passed to the SRC generator.
			final String rasIDNice = new NIMtmsParser(facilityID.toString(),
					facility.getModel()).getRASString();
			final String rasIDWithHyphen = rasIDNice.replace('*', '-');
			File sdoFile = findLatest(SDO_CERT_DIR, "SDOCertificate_"
					+ rasIDWithHyphen);
			if (sdoFile == null) {
				logger
						.debug_general("No SDO certificate file found for storage facility : "
								+ rasIDWithHyphen);
				// A facility with no certificate fails its own slot, and the loop goes on to the
				// next facility.
				results[i] = new NIExportFileResultImpl(false, -1099688445);
			} else if (isQueryContentOnly) {
				results[i] = new NIExportFileResultImpl(true, 0, null, sdoFile
						.getName(), getHMC(), 0, getHMC() == 0 ? "HMC1"
						: "HMC2", null);
			} else {
				// The lock is per instance, so deleting the old touch files and creating the new
				// one do not interleave between threads using this agent.
				final String touchName = "SDO_OFFLOADED_" + rasIDWithHyphen;
				synchronized (sdoOffloadLock) {
					// Delete all existing touch files
					File[] touchFiles = new File(SDO_CERT_DIR)
							.listFiles(new FileFilter() {
								public boolean accept(File pathname) {
									return pathname.isFile()
											&& pathname.getName().startsWith(
													touchName);
								}
							});
					if (touchFiles != null) {
						for (int j = 0; j < touchFiles.length; ++j) {
							touchFiles[j].delete();
						}
					}

					// Create new touch file for the current export
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd_HH-mm-ss");
					// Name pattern is "SDO_OFFLOADED_<ras>_yyyy-MM-dd_HH-mm-ss", so only the most
					// recent export of each facility keeps a marker.
					File touchFile = new File(SDO_CERT_DIR + touchName + "_"
							+ sdf.format(new Date()));
					try {
						// The marker is created before the offload and is not removed if the
						// offload then fails; the boolean result of createNewFile is ignored.
						touchFile.createNewFile();
						logger.debug_general("Touch file created at "
								+ touchFile.getAbsolutePath());
						NIExportFileResult[] hmcFiles = offloadHMCFile(
								new String[] { sdoFile.getAbsolutePath() },
								localFile,
								"SDO_Certificate");
						results[i] = hmcFiles[0];

						// The SRC is logged only when the zip and registration succeeded.
						if (hmcFiles[0].isSuccessful()) {
							// Log an SRC for the offloaded certificate
							new NISDOSRCGenerator(-1100939168, rasIDNice)
									.logSRC();
						}

					} catch (IOException e) {
						logger.throwable(e);
						results[i] = new NIExportFileResultImpl(false,
								-1099688439);
					}
				}
			}
		}
		return results;
	}

	private NIExportFileResult[] offloadAuditLog(File localFile,
			boolean isQueryContentOnly) throws NIServerException {
		// One facility query serves both naming and the failure check; only the first facility's
		// MTMS goes into the name.
		NIConfigQueryResult facilityResults = getStorageFacilities();
		if (!facilityResults.isSuccessful()) {
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, facilityResults
					.getCode());
			return result;
		}

		String descriptor = "auditLogs";

		// On HMC1 with a first facility ID "x.y" the name becomes "x-y_auditlog_HMC1.log"; on a
		// server not named HMC* it is "auditlog_.log".
		String exportFilename = "auditlog_" + appendHMCName("") + ".log";
		if (!facilityResults.getResourceList().isEmpty()) {
			exportFilename = appendSfMtms(exportFilename,
					(NIStorageFacility) facilityResults.getResourceList().get(
							0));
		}

		// Query mode returns right after naming, before any file is touched.
		if (isQueryContentOnly) {
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(true, 0, null,
					exportFilename, getHMC(), 0, getHMC() == 0 ? "HMC1"
							: "HMC2", null);
			return result;
		}

		File auditFile = new File(fileOffloadDir, exportFilename);

		try {
			if (!auditFile.exists()) {
				auditFile.createNewFile();
			}

			// Opening without append truncates any previous export of the same name.
			FileOutputStream ostream = new FileOutputStream(auditFile);
			// The handler's audit entries are written first, so the RAS log always follows them
			// after the separator.
			NIAuditLogFileHandler.getInstance().copyTo(ostream);

			// Merge in RAS audit log if it exists:
			File rasAudit = new File(RAS_AUDIT_FILE);
			if (rasAudit.canRead()) {
				ostream.write(RAS_AUDIT_FILE_SEPARATOR, 0,
						RAS_AUDIT_FILE_SEPARATOR.length);
				FileInputStream istream = new FileInputStream(rasAudit);
				copyStream(istream, ostream);
				istream.close();
			}

			ostream.close();
		} catch (IOException e) {
			logger.throwable(e);
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, -1099688445);
			return result;
		}

		// Zips the merged file under a new timestamped name; the plain merged file stays in the
		// offload directory.
		return offloadHMCFile(new String[] { auditFile.getAbsolutePath() },
				localFile, descriptor);
	}

	private NIExportFileResult[] offloadIpsecConnFiles(File localFile,
			String descriptor, Object[] connNames, boolean isQueryContentOnly)
			throws NIServerException {
		// "All" takes every regular file ending in ".conn" in the connection directory. The named
		// variant maps each non-null name to "<name>.conn" there, and any other descriptor leaves
		// the list empty.
		List connFileList = new ArrayList();
		if (descriptor.equals("IPSec_Connection_File_Export_All")) {

			File connDir = new File("/etc/ipsec.d/hmc_conns");
			File[] cdFiles = connDir.listFiles();
			if (null != cdFiles) {
				for (int i = 0; i < cdFiles.length; i++) {
					File tmp = cdFiles[i];
					if (tmp.isFile() && tmp.getName().endsWith(".conn"))
						connFileList.add(tmp);
				}
			}
		} else if (descriptor
				.equals("IPSec_Connection_File_Export")) {
			if (null != connNames) {
				File connDir = new File("/etc/ipsec.d/hmc_conns");
				for (int i = 0; i < connNames.length; i++) {
					if (null != connNames[i]) {
						File connFile = new File(connDir, connNames[i]
								+ ".conn");
						// A name containing a separator, e.g. "sub/x", gives a parent of
						// ".../hmc_conns/sub", which fails the equality and is rejected like a
						// missing file.
						if (!connDir.equals(connFile.getParentFile())
								|| !connFile.isFile()) {
							logger
									.debug_detailed("Connection file for "
											+ connNames[i] + " is not found");
							// One bad name fails the whole request, even when other names were
							// valid.
							NIExportFileResult[] result = new NIExportFileResult[1];
							result[0] = new NIExportFileResultImpl(false,
									-1099688445);
							return result;
						}
						connFileList.add(connFile);
					}
				}
			}
		}

		if (connFileList.isEmpty()) {
			logger.debug_general("Not any connection file is found.");
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, -1099688445);
			return result;
		}

		// Facilities are queried only after files were found, so an empty selection fails without
		// calling dsAgent.
		NIExportFileResult[] result = new NIExportFileResult[connFileList
				.size()];
		NIConfigQueryResult facilityResults = getStorageFacilities();
		if (!facilityResults.isSuccessful()) {
			NIExportFileResult[] rc = new NIExportFileResult[1];
			rc[0] = new NIExportFileResultImpl(false, facilityResults.getCode());
			return rc;
		}

		for (int i = 0; i < connFileList.size(); i++) {
			// For "a.conn" on HMC1 with facility "x.y" this gives "x-y_conn_HMC1_a.conn".
			String exportFilename = "conn_"
					+ appendHMCName(((File) connFileList.get(i)).getName());
			if (!facilityResults.getResourceList().isEmpty()) {
				exportFilename = appendSfMtms(exportFilename,
						(NIStorageFacility) facilityResults.getResourceList()
								.get(0));
			}
			if (isQueryContentOnly) {
				result[i] = new NIExportFileResultImpl(true, 0, null,
						exportFilename, getHMC(), 0, getHMC() == 0 ? "HMC1"
								: "HMC2", null);
			} else {
				try {
					File destFile = new File(fileOffloadDir, exportFilename);
					// The copy keeps the readable name in the offload directory, and
					// offloadHMCFile then zips it under a timestamped key; an I/O error fails this
					// slot with code 2.
					NISecurityUtil.CopyFile((File) connFileList.get(i),
							destFile);
					NIExportFileResult[] results = offloadHMCFile(
							new String[] { destFile.getAbsolutePath() },
							localFile, descriptor, true);
					result[i] = results[0];
				} catch (IOException e) {
					logger
							.error("exception was caught while copying the file");
					logger.throwable(e);
					result[i] = new NIExportFileResultImpl(false, 2);
				}
			}
		}
		return result;
	}

	private NIExportFileResult[] offloadIpsecStatusAll(File localFile,
			String descriptor, boolean isQueryContentOnly)
			throws NIServerException {
		// The status can only be collected while the IPSec daemon runs.
		if (false == NIIPSecServiceAgent.isIPSecDaemonRunning()) {
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, -1099688370);
			return result;
		}

		Process proc = null;
		BufferedReader stdin = null;
		File destFile = null;
		FileWriter fw = null;
		try {
			// The command starts before the query-mode check below, so it also runs for queries;
			// the finally block closes its streams.
			proc = Runtime.getRuntime().exec("ipsec statusall");
			stdin = new BufferedReader(new InputStreamReader(proc
					.getInputStream()));

			String exportFilename = "conn_"
					+ appendHMCName("stat.txt");
			NIConfigQueryResult rc = getStorageFacilities();
			if (!rc.isSuccessful()) {
				NIExportFileResult[] results = new NIExportFileResult[1];
				results[0] = new NIExportFileResultImpl(false, rc.getCode());
				return results;
			}

			if (!rc.getResourceList().isEmpty()) {
				exportFilename = appendSfMtms(exportFilename,
						(NIStorageFacility) rc.getResourceList().get(0));
			}

			if (isQueryContentOnly) {
				NIExportFileResult[] result = new NIExportFileResult[1];
				result[0] = new NIExportFileResultImpl(true, 0, null,
						exportFilename, getHMC(), 0, getHMC() == 0 ? "HMC1"
								: "HMC2", null);
				return result;
			}

			destFile = new File(fileOffloadDir, exportFilename);

			if (!destFile.exists()) {
				destFile.createNewFile();
			}

			fw = new FileWriter(destFile, false);

			String line = null;
			// All of stdout is drained before waitFor so the child cannot block on a full pipe.
			while ((line = stdin.readLine()) != null) {
				fw.write(line);
				fw.write(System.getProperty("line.separator"));
			}
			fw.flush();

			int exitValue = proc.waitFor();
			// Only exit status 0 leads to the zip; the return value is computed before the finally
			// block deletes the plain text file, and the zip stays.
			if (0 == exitValue) {
				return offloadHMCFile(new String[] { destFile.getAbsolutePath() },
						localFile, descriptor);
			} else {
				NIExportFileResult[] result = new NIExportFileResult[1];
				result[0] = new NIExportFileResultImpl(false, -1099688373);
				return result;
			}
		} catch (Exception e) {
			logger.throwable(e);
		} finally {
			if (null != stdin) {
				try {
					stdin.close();
				} catch (IOException e) {
					logger.throwable(e);
				}
			}

			if (null != fw) {
				try {
					fw.close();
				} catch (IOException e) {
					logger.throwable(e);
				}
			}

			if (null != proc) {
				try {
					proc.getInputStream().close();
				} catch (IOException e) {
					logger.throwable(e);
				}
				try {
					proc.getOutputStream().close();
				} catch (IOException e) {
					logger.throwable(e);
				}
				try {
					proc.getErrorStream().close();
				} catch (IOException e) {
					logger.throwable(e);
				}
			}

			// The uncompressed status file is removed on every path, including success.
			if (null != destFile) {
				if (destFile.exists())
					destFile.delete();
			}
		}

		// Reached only after an exception was caught and logged.
		NIExportFileResult[] result = new NIExportFileResult[1];
		result[0] = new NIExportFileResultImpl(false, 2);
		return result;
	}

	private NIExportFileResult[] offloadIpsecResultRaw(File localFile,
			String descriptor, boolean isQueryContentOnly)
			throws NIServerException {
		// A missing raw output file fails before any facility query.
		File rawFile = new File(IPSEC_RAW_FILE);
		if (!rawFile.isFile()) {
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, -1099688445);
			return result;
		}

		String exportFilename = "conn_"
				+ appendHMCName("raw.txt");
		NIConfigQueryResult rc = getStorageFacilities();
		if (!rc.isSuccessful()) {
			NIExportFileResult[] results = new NIExportFileResult[1];
			results[0] = new NIExportFileResultImpl(false, rc.getCode());
			return results;
		}

		if (!rc.getResourceList().isEmpty()) {
			exportFilename = appendSfMtms(exportFilename,
					(NIStorageFacility) rc.getResourceList().get(0));
		}

		if (isQueryContentOnly) {
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(true, 0, null,
					exportFilename, getHMC(), 0, getHMC() == 0 ? "HMC1"
							: "HMC2", null);
			return result;
		}

		try {
			File destFile = new File(fileOffloadDir, exportFilename);
			NISecurityUtil.CopyFile(rawFile, destFile);
			// As with connection files, the readable copy stays in the offload directory beside
			// the timestamped zip.
			NIExportFileResult[] results = offloadHMCFile(new String[] { destFile
					.getAbsolutePath() }, localFile, descriptor, true);
			return results;
		} catch (IOException e) {
			logger
					.error("exception was caught while copying the file");
			logger.throwable(e);
			NIExportFileResult[] result = new NIExportFileResult[1];
			result[0] = new NIExportFileResultImpl(false, 2);
			return result;
		}
	}

	/**
	 * Export the files of a file set. The files are gathered from the lpars
	 * and/or the HMC, zipped into the offload directory and registered with
	 * the file server.
	 * 
	 * @param essID
	 * @param fileSet
	 *            a file set of the offload entry map
	 * @param localFile
	 * @param isQueryContentOnly
	 *            not used; the files are always transferred
	 * @return NIExportFileResult[] an array containing the result of the File
	 *         Offload operation for files in question
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 * @throws NIUnauthorizedServerException
	 */
	public NIExportFileResult[] exportFile(NIESSID essID, String fileSet,
			File localFile, boolean isQueryContentOnly)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {

		// Authorization runs before the map lookup. A null or unknown fileSet has no roles and
		// passes, then fails on the missing map entry.
		if (!authorizeByDescriptor(fileSet)) {
			throw new NIUnauthorizedServerException(
					2,
					"Cannot export file set "
							+ fileSet
							+ " due to authorization failure.");
		}

		NIExportFileResult[] hmcResult = null;
		NIExportFileResult[] lpar0Result = null;
		NIExportFileResult[] lpar1Result = null;

		/*
		 * use offload entry map to see which (if any) sources should be read
		 * from.
		 */
		NIOffloadEntry entry = (NIOffloadEntry) OFFLOAD_ENTRY_MAP.get(fileSet);
		if (entry == null) {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}

		// Sources run in the order LPAR0, LPAR1, HMC, but results are assembled HMC first, then
		// LPAR0, then LPAR1.
		if (entry.isOffloadableFromLpar0()) {
			// first, do an export file for lpar0.
			lpar0Result = offloadLparFile(essID, entry._LPAR0_Files, 0,
					localFile, false);
		}

		if (entry.isOffloadableFromLpar1()) {
			// now, do an export file for lpar1.
			lpar1Result = offloadLparFile(essID, entry._LPAR1_Files, 1,
					localFile, false);
		}
		if (entry.isOffloadableFromHMC()) {
			if (entry.isSDOCertificate()) {
				hmcResult = offloadSDOCertificate(localFile, false);
			} else {
				hmcResult = offloadHMCFile(entry._HMC_Files, localFile, fileSet);
			}
		}

		// build the actual result entry (using the results obtained above) to
		// place into the result array.
		List list = new ArrayList();
		int i = 0;
		// Each copy loop stops at the first null slot, so later entries of that source would be
		// dropped.
		if (hmcResult != null) {
			for (i = 0; i < hmcResult.length; i++) {
				if (hmcResult[i] != null) {
					list.add(hmcResult[i]);
				} else {
					break;
				}
			}
		}
		if (lpar0Result != null) {
			for (i = 0; i < lpar0Result.length; i++) {
				if (lpar0Result[i] != null) {
					list.add(lpar0Result[i]);
				} else {
					break;
				}
			}
		}
		if (lpar1Result != null) {
			for (i = 0; i < lpar1Result.length; i++) {
				if (lpar1Result[i] != null) {
					list.add(lpar1Result[i]);
				} else {
					break;
				}
			}
		}
		return (NIExportFileResult[]) list
				.toArray(new NIExportFileResult[0]);
	}

	/**
	 * Export a file to CLI. Additional params to indicate designated HMC ID and
	 * the PSK names.
	 * 
	 * @throws NIUnsupportedException
	 */
	public NIExportFileResult[] exportFile(NIESSID essID, String fileSet,
			File localFile, boolean isQueryContentOnly, int hmcId,
			Object[] connNames) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		// The IPSec check comes first, so a disabled IPSec yields NIUnsupportedException before
		// any HMC or role check.
		checkIPSecEnabled(fileSet);
		// Here HMC1 is 1 and any other name is 2, while hmcId 0 means any HMC. Example: hmcId 2
		// sent to HMC1 returns one failure result with dual HMCs, or an empty array without.
		int thisHmcId = NIMessageRouterMetaData.getEssServerName().equals(
				"HMC1") ? 1 : 2;
		if (hmcId != 0 && hmcId != thisHmcId) {
			// The hmcID is greater than 0 but is not equal to the current hmc.
			// so, return empty.
			if (NISecurityUtil.dualHMCsConfigured()) {
				NIExportFileResult[] noices = { new NIExportFileResultImpl(
						false, -1099688680) };
				return noices;
			} else {
				return new NIExportFileResult[0];
			}
		}
		if (!authorizeByDescriptor(fileSet)) {
			throw new NIUnauthorizedServerException(
					2,
					"Cannot export file set "
							+ fileSet
							+ " due to authorization failure.");
		}

		// The null check follows authorization; a null fileSet has no roles, so it passes that
		// check and fails here.
		if (fileSet == null) {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}

		// Only the IPSec and audit log sets are served by this overload; HotSpot and SDO fall to
		// the failure branch.
		if (fileSet
				.equals("IPSec_Connection_File_Export")
				|| fileSet
						.equals("IPSec_Connection_File_Export_All")) {
			return offloadIpsecConnFiles(localFile, fileSet, connNames, false);
		} else if (fileSet.equals("auditLogs")) {
			return offloadAuditLog(localFile, false);
		} else if (fileSet
				.equals("IPSec_Connection_File_Export_Stat")) {
			return offloadIpsecStatusAll(localFile, fileSet, false);
		} else if (fileSet
				.equals("IPSec_Connection_File_Export_Raw")) {
			return offloadIpsecResultRaw(localFile, fileSet, false);
		} else {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}
	}

	/**
	 * The boolean result of mkdirs is ignored, so a directory that cannot be created raises
	 * nothing here.
	 */
	private static void mkdir(String dir) throws Exception {
		File aDir = new File(dir);
		if (!aDir.exists()) {
			aDir.mkdirs();
		}
	}

	/**
	 * Import a file from CLI
	 * 
	 * @param essID
	 * @param fileSet
	 * @param localFile
	 *            a file on the file system which file is to be imported.
	 * @return NIImportFileResult the import file summary
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 * @throws NIUnauthorizedServerException
	 */
	public NIImportFileResult importFile(NIESSID essID, String fileSet,
			File localFile, boolean isForce)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {

		if (fileSet != null
				&& fileSet.equals("Client_Log_Import")) {
			// the client address is used as the sub directory
			String subDir = getClientAddress();
			// make subdirs
			File f = new File(FILE_IMPORT_DIR, subDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			String tmpFileName = subDir + "/" + localFile.getName();
			File tmpFile = new File(FILE_IMPORT_DIR,
					tmpFileName);
			// An existing target is refused unless isForce is set; with force the same key is
			// registered again.
			if (tmpFile.exists() && !isForce) {
				return new NIImportFileResultImpl(false, -1099688441L);
			}
			// FALSE keeps the file after the transfer closes.
			int port = NIFileManagementServiceAgent.addKeyToFileServer(
					tmpFileName, Boolean.FALSE);
			return new NIImportFileResultImpl(true, 0, tmpFileName, port,
					getHMC());
		} else {
			NIImportFileResultImpl i = new NIImportFileResultImpl(
					false,
					-1099688444L);
			return i;
		}
	}

	/**
	 * Import a file from CLI. Additional param to indicate what HMC is selected
	 * in SSR mode.
	 * 
	 * @throws NIUnsupportedException
	 */
	public NIImportFileResult[] importFile(NIESSID essID, String fileSet,
			File[] localFiles, boolean isForce, int hmcId)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// Same order as the export overload: the IPSec check, the HMC match, then roles.
		checkIPSecEnabled(fileSet);
		int thisHmcId = NIMessageRouterMetaData.getEssServerName().equals(
				"HMC1") ? 1 : 2;
		if (hmcId != 0 && hmcId != thisHmcId) {
			// The hmcID is greater than 0 but is not equal to the current hmc.
			// so, return empty.
			if (NISecurityUtil.dualHMCsConfigured()) {
				NIImportFileResult[] noices = { new NIImportFileResultImpl(
						false,
						-1099688680L) };
				return noices;
			} else {
				return new NIImportFileResult[0];
			}
		}
		if (!authorizeByDescriptor(fileSet)) {
			throw new NIUnauthorizedServerException(
					2,
					"Cannot import file set "
							+ fileSet
							+ " due to authorization failure.");
		}

		if (fileSet != null
				&& (fileSet
						.equals("IPSec_Connection_File_Import") || fileSet
						.equals("IPSec_Certificate_File_Import"))) {
			// The client connection token names the subdirectory; the cast requires the call to
			// run on an NICommandProcessor thread.
			String subDir = ((NICommandProcessor) Thread.currentThread())
					.getClientConnectionToken();
			// make subdirs
			File f = new File(FILE_IMPORT_DIR, subDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			NIImportFileResult[] result = new NIImportFileResult[localFiles.length];
			// Results line up with localFiles; a file that already exists without isForce fails
			// only its own slot and the loop continues.
			for (int i = 0; i < localFiles.length; ++i) {
				String tmpFileName = subDir + "/" + localFiles[i].getName();
				File tmpFile = new File(FILE_IMPORT_DIR,
						tmpFileName);
				if (tmpFile.exists() && !isForce) {
					result[i] = new NIImportFileResultImpl(false,
							-1099688441L);
					continue;
				}

				int port = NIFileManagementServiceAgent.addKeyToFileServer(
						tmpFileName, Boolean.FALSE);
				result[i] = new NIImportFileResultImpl(true, 0, tmpFileName,
						port, getHMC(), localFiles[i]);
			}
			return result;
		} else {
			NIImportFileResult[] results = { new NIImportFileResultImpl(
					false,
					-1099688444L) };
			return results;
		}
	}

	/**
	 * get the client address string
	 * 
	 * @return
	 */
	private String getClientAddress() {
		// Falls back to "Unknown" when no descriptor exists for the token or the server lookup
		// throws IOException.
		String remote = "Unknown";
		try {
			NICommunicationServer server = NICommunicationServer
					.getInstanceOf();
			NIClientDescriptor tmp = server
					.getClientDescriptor(((NICommandProcessor) Thread
							.currentThread()).getClientConnectionToken());
			if (tmp != null) {
				remote = tmp.getAddress().getHostAddress();
			}
		} catch (IOException e) {
			logger.debug_general("Unable to get NICommunicationServer");
		}
		return remote;

	}

	/**
	 * Chooses by name, not by modification time: between "SDOCertificate_X_2" and
	 * "SDOCertificate_X_10" the first wins, because '2' sorts after '1'.
	 */
	private File findLatest(String baseDir, String prefix) {
		File latest = new File("");
		File[] contents = new File(baseDir).listFiles();
		if (contents != null) {
			for (int i = 0; i < contents.length; ++i) {
				File child = contents[i];
				if (child.isFile() && child.getName().startsWith(prefix)) {
					if (child.getName().compareTo(latest.getName()) > 0) {
						// Use lexicographical ordering to determine latest
						// file.
						latest = child;
					}
				}
			}
		}

		// The starting File has an empty name, so it is replaced by null when no file matched the
		// prefix or the directory could not be listed.
		if ("".equals(latest.getName())) {
			latest = null;
		}

		return latest;
	}

	/**
	 * Copies until end of stream in 1 KB chunks; neither stream is closed here, which the caller
	 * must do.
	 */
	private void copyStream(InputStream istream, OutputStream ostream)
			throws IOException {
		byte buf[] = new byte[1024];
		int len;
		while ((len = istream.read(buf)) > 0) {
			ostream.write(buf, 0, len);
		}
	}

	/**
	 * Guards the SDO touch files in offloadSDOCertificate.
	 */
	private Object sdoOffloadLock = new Object();

	/**
	 * It is the query version of exportFile method. It returns the names of
	 * the files that would be exported without transferring them.
	 * 
	 * @param essID
	 * @param fileSet
	 *            One of "HotSpot_Summary_Report" or "SDO_Certificate"
	 * @return NIExportFileResult[] an array containing the result of the query
	 *         for files in question
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 * @throws NIUnsupportedException
	 * @throws NIUnauthorizedServerException
	 */
	public NIExportFileResult[] queryExportFileNames(NIESSID essID,
			String fileSet) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {

		// Unlike the other query overload, the null check comes before authorization here.
		boolean isQueryContentOnly = true;
		if (fileSet == null) {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}

		if (!authorizeByDescriptor(fileSet)) {
			throw new NIUnauthorizedServerException(
					2,
					"Cannot export file set "
							+ fileSet
							+ " due to authorization failure.");
		}

		// Both LPARs are queried for names only, with a null localFile, and the results are
		// appended LPAR0 first, each copy stopping at its first null slot.
		if (fileSet.equals("HotSpot_Summary_Report")) {
			NIOffloadEntry entry = (NIOffloadEntry) OFFLOAD_ENTRY_MAP
					.get(fileSet);
			// first, do an export file for lpar0. - get file name for lpar0
			NIExportFileResult[] lpar0results = offloadLparFile(essID,
					entry._LPAR0_Files, 0, null, isQueryContentOnly);
			// then, do an export file for lpar1. - get file name for lpar1
			NIExportFileResult[] lpar1results = offloadLparFile(essID,
					entry._LPAR1_Files, 1, null, isQueryContentOnly);

			// build the actual result entry (using the results obtained above)
			// to place into the result array.
			List tmpL = new ArrayList();
			int i = 0;
			if (lpar0results != null) {
				for (i = 0; i < lpar0results.length; i++) {
					if (lpar0results[i] != null) {
						tmpL.add(lpar0results[i]);
					} else {
						break;
					}
				}
			}
			if (lpar1results != null) {
				for (i = 0; i < lpar1results.length; i++) {
					if (lpar1results[i] != null) {
						tmpL.add(lpar1results[i]);
					} else {
						break;
					}
				}
			}
			return (NIExportFileResult[]) tmpL
					.toArray(new NIExportFileResult[0]);
		} else if (fileSet.equals("SDO_Certificate")) {
			// Returns certificate names per facility, or a single failure when this HMC is not
			// primary.
			return offloadSDOCertificate(null, isQueryContentOnly);
		} else {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}
	}

	/**
	 * Query the file names in a set. Additional hmcID param.
	 * @param hmcId 0 for any HMC, otherwise 1 or 2.
	 * 
	 * @throws NIUnsupportedException
	 */
	public NIExportFileResult[] queryExportFileNames(NIESSID essID,
			String fileSet, int hmcId, Object[] connNames)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// Mirrors the six-argument exportFile with query mode on, so only names are built and, for
		// the status set, the command is still run.
		checkIPSecEnabled(fileSet);
		int thisHmcId = NIMessageRouterMetaData.getEssServerName().equals(
				"HMC1") ? 1 : 2;
		if (hmcId != 0 && hmcId != thisHmcId) {
			// The hmcID is greater than 0 but is not equal to the current hmc.
			// so, return empty.
			if (NISecurityUtil.dualHMCsConfigured()) {
				NIExportFileResult[] noices = { new NIExportFileResultImpl(
						false,
						-1099688680) };
				return noices;
			} else {
				return new NIExportFileResult[0];
			}
		}
		if (!authorizeByDescriptor(fileSet)) {
			throw new NIUnauthorizedServerException(
					2,
					"Cannot export file set "
							+ fileSet
							+ " due to authorization failure.");
		}

		boolean isQueryContentOnly = true;
		if (fileSet == null) {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}
		if (fileSet
				.equals("IPSec_Connection_File_Export")
				|| fileSet
						.equals("IPSec_Connection_File_Export_All")) {
			return offloadIpsecConnFiles(null, fileSet, connNames,
					isQueryContentOnly);
		} else if (fileSet.equals("auditLogs")) {
			return offloadAuditLog(null, isQueryContentOnly);
		} else if (fileSet
				.equals("IPSec_Connection_File_Export_Stat")) {
			return offloadIpsecStatusAll(null, fileSet, isQueryContentOnly);
		} else if (fileSet
				.equals("IPSec_Connection_File_Export_Raw")) {
			return offloadIpsecResultRaw(null, fileSet, isQueryContentOnly);
		} else {
			NIExportFileResult[] result = { new NIExportFileResultImpl(
					false, -1099688444) };
			return result;
		}
	}

	/**
	 * Grants when the thread has no authorization info or the descriptor has no roles; otherwise
	 * any single matching role suffices. The cast fails on any thread that is not an
	 * NICommandProcessor.
	 */
	private boolean authorizeByDescriptor(String descriptor) {
		NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread
				.currentThread()).getAuthorizationInfo();
		String[] roles = (String[]) AUTHORIZE_MAP.get(descriptor);
		boolean authorization = true; // default to true
		if (authorizationInfo != null && roles != null) {
			authorization = false;
			for (int i = 0; i < roles.length; i++) {
				if (authorizationInfo.authorizedAs(roles[i])) {
					authorization = true;
					break;
				}
			}
		}
		return authorization;
	}

	/**
	 * Only the six IPSec descriptors are refused when IPSec is disabled; every other set, and
	 * null, passes.
	 */
	private void checkIPSecEnabled(String fileSet)
			throws NIUnsupportedException {
		if (false == NIIPSecServiceAgent.isIPSecEnabled()
				&& ("IPSec_Certificate_File_Import"
						.equals(fileSet)
						|| "IPSec_Connection_File_Import"
								.equals(fileSet)
						|| "IPSec_Connection_File_Export"
								.equals(fileSet)
						|| "IPSec_Connection_File_Export_All"
								.equals(fileSet)
						|| "IPSec_Connection_File_Export_Raw"
								.equals(fileSet) || "IPSec_Connection_File_Export_Stat"
							.equals(fileSet))) {
			throw new NIUnsupportedException("IPSec is not supported.");
		}
	}

	/**
	 * Shared by all instances and the static helpers.
	 */
	private static final Logger logger = NILoggerFactory
			.getLogger(NIFileManagementServiceAgent.class);
}
