/*
 * Wraps configuration and query calls on an NIServices connection so that most public methods
 * return an ESSNIResponse instead of throwing. A caller builds the connection with getServices and
 * opens it with connectNIService. It then passes that NIServices, with ESS, extent pool, volume,
 * volume group or host port objects, to the other methods. Each method calls a logical, host,
 * physical, copy or domain service, or a configuration or sefc advisor. It then sets status true
 * with data on success, the result code on a reported failure, or the caught exception. Changes
 * usually re-read the server copy, edit it and write it back whole.
 */
package com.ibm.storage.hsg.ess;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMask;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIPortProfile;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorageAdvisor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIAll;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no connection of its own: every method works on the NIServices passed in. The only
 * per-instance state is essniUtils, which the LSS lookups, batched queries, capacity checks and
 * volume construction all go through.
 */
public class ESSNIEntryPoint {
	/**
	 * Every message in this class is logged at FINEST, so none of these traces appear unless this
	 * logger's level is set that low.
	 */
	private static Logger logger = Logger.getLogger(ESSNIEntryPoint.class
			.getName());
	/**
	 * Shared helper for LSS ID lookups, batched volume and extent-summary queries, capacity
	 * checks, host profile lookup and NIVolume construction. It is public and not final, so a
	 * caller can replace it before calling any method.
	 */
	public ESSNIUtils essniUtils = new ESSNIUtils();

	/**
	 * Result codes that connectNIService stores in the response. They are public static but not
	 * final, so the value reported is whatever the field holds when connectNIService runs.
	 */
	public static int CONNECTION_SUCCESSFUL = 0;
	public static int CONNECTION_ESTABLISHED_WITH_ONE_SERVER_ONLY = 10;
	public static int CONNECTED_TO_SERVER_ONE_ONLY_UNABLE_TO_VALIDATE_SERVER_TWO = 15;
	public static int CONNECTION_FAILED_INVALID_PEERS = 20;
	public static int CONNECTION_FAILED = 30;
	public static int CONNECTION_FAILED_UNKNOWN_CODE = 40;
	/**
	 * Codes 50, 60 and 70 are used when connect throws rather than returns; in each of those cases
	 * the services are also disconnected.
	 */
	public static int CONNECTION_EXCEPTION_UNAVAILABLE_SERVER = 50;
	public static int CONNECTION_EXCEPTION_AUTHENTICATION_FAILURE = 60;
	public static int CONNECTION_EXCEPTION_UNKNOW_EXCEPTION = 70;

	/**
	 * Number of LSS IDs sent per helper query in the pool-based volume and extent-summary lookups;
	 * for example, 70 LSS IDs go out as batches of 32, 32 and 6.
	 */
	public static int LSS_BATCH_SIZE = 32;

	/**
	 * Builds an NIServices that is not yet connected, for one or two management hosts. Names are
	 * resolved with InetAddress.getByName, so a name that cannot be resolved throws
	 * UnknownHostException to the caller instead of into a response. The credentials are stored in
	 * NIAuthenticationInfo here and must be given again to connectNIService.
	 */
	public NIServices getServices(String hmc1, String hmc2, String userName,
			String password) throws Exception {
		InetAddress address1 = InetAddress.getByName(hmc1);
		InetAddress address2 = null;
		// An empty hmc2 means a single host, and the second address stays null; hmc2 itself must
		// not be null, because isEmpty is called on it.
		if (hmc2.isEmpty()) {
			address2 = null;
		} else {
			address2 = InetAddress.getByName(hmc2);

		}
		NIServicesInfo services = new NIServicesInfo(address1, address2);
		NIAuthenticationInfo authenticationInfo = new NIAuthenticationInfo(
				userName, password);
		return new NIServices(services, authenticationInfo);
	}

	/**
	 * Opens the connection and turns connect's int return or exception into a response whose error
	 * code is one of the class constants. Callers therefore compare against these constants rather
	 * than against raw connect codes.
	 */
	public ESSNIResponse connectNIService(NIServices services, String userName,
			String password) {
		ESSNIResponse response = new ESSNIResponse();
		try {
			int retcode = services.connect(userName, password);
			// Return codes map as follows: 0 to 0, 1 to 10, 6 to 15, 4 to 20 and 3 to 30. Any
			// other value, for example 2, becomes 40, and the raw value is kept in the message.
			if (retcode == 0) {
				logger.log(Level.FINEST,
						"connect succeeded with return code CONNECTION_SUCCESSFUL.");
				response.setStatus(true);
				response.setErrorCode(CONNECTION_SUCCESSFUL);
			} else if (retcode == 1) {
				logger.log(
						Level.FINEST,
						"connect succeeded with return code CONNECTION_ESTABLISHED_WITH_ONE_SERVER_ONLY.");
				response.setStatus(true);
				response.setErrorCode(CONNECTION_ESTABLISHED_WITH_ONE_SERVER_ONLY);
				response.setMessage("connect succeeded with return code CONNECTION_ESTABLISHED_WITH_ONE_SERVER_ONLY");
			} else if (retcode == 6) {
				logger.log(
						Level.FINEST,
						"connect succeeded with return code CONNECTED_TO_SERVER_ONE_ONLY_UNABLE_TO_VALIDATE_SERVER_TWO.");
				response.setErrorCode(CONNECTED_TO_SERVER_ONE_ONLY_UNABLE_TO_VALIDATE_SERVER_TWO);
				response.setMessage("connect succeeded with return code CONNECTED_TO_SERVER_ONE_ONLY_UNABLE_TO_VALIDATE_SERVER_TWO");
			} else if (retcode == 4) {
				logger.log(Level.FINEST,
						"connect failed with error CONNECTION_FAILED_INVALID_PEERS.");
				response.setErrorCode(CONNECTION_FAILED_INVALID_PEERS);
				response.setMessage("connect failed with error CONNECTION_FAILED_INVALID_PEERS");
			} else if (retcode == 3) {
				logger.log(Level.FINEST,
						"connect failed with error CONNECTION_FAILED.");
				response.setErrorCode(CONNECTION_FAILED);
				response.setMessage("connect failed with error CONNECTION_FAILED");
			} else {
				logger.log(Level.FINEST, "connect failed with error unknown code: "
						+ retcode);
				response.setErrorCode(CONNECTION_FAILED_UNKNOWN_CODE);
				response.setMessage("connect failed with error unknown code: "
						+ retcode);

			}
		} catch (NIUnavailableServerException ex) {
			// Each exception path keeps the exception in the response and calls disconnect on the
			// services. The two specific catch clauses must stay ahead of the catch of Exception,
			// which would otherwise receive every case.
			logger.log(Level.FINEST, "ESSNI server is unavailable.", ex);
			response.setErrorCode(CONNECTION_EXCEPTION_UNAVAILABLE_SERVER);
			response.setMessage("ESSNI server is unavailable.");
			response.setException(ex);
			services.disconnect();
		} catch (NIAuthenticationFailureException ex) {
			logger.log(Level.FINEST, "authentication failure.", ex);
			response.setErrorCode(CONNECTION_EXCEPTION_AUTHENTICATION_FAILURE);
			response.setMessage("Authentication failure.");
			response.setException(ex);
			services.disconnect();
		} catch (Exception ex) {
			logger.log(Level.FINEST, "connect failed with unknown exception.",
					ex);
			response.setErrorCode(CONNECTION_EXCEPTION_UNKNOW_EXCEPTION);
			response.setMessage("connect failed with unknown exception.");
			response.setException(ex);
			services.disconnect();
		}
		return response;
	}

	/*
	 * Get all ESS list
	 */
	public ESSNIResponse getESSs(NIServices services) throws Exception {
		// Lists the ESS resources visible through the domain service. Only connection type 3 is
		// accepted: any other type raises an exception that the catch below stores, so the query
		// is never made.
		logger.log(Level.FINEST, "Start running method <getESSs>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			int ctype = services.getConnectionType();
			if (ctype != 3) {
				logger.log(Level.FINEST, "Connection type of " + ctype
						+ "is not supported.\n");
				throw new Exception("Connection type of " + ctype
						+ "is not supported.\n");
			}

			NIConfigQueryResult ESSRes = services.getDomainService().getESSs();
			// On a reported failure only the result code is stored; no data is set.
			if (ESSRes.isSuccessful()) {
				response.setStatus(true);
				response.setData(ESSRes.getResourceList());
				logger.log(Level.FINEST, "Method <getESSs> returns successfully.");

			} else {
				response.setErrorCode(ESSRes.getCode());
				logger.log(Level.FINEST, "Method <getESSs> returns with error:"
						+ ESSRes.getCode());
			}

		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST, "Method <getESSs> returns with error.", e);
		}
		return response;

	}

	/*
	 * Get extent pool list
	 */
	public ESSNIResponse getExtentPoolList(NIServices services, NIESS ess)
			throws Exception {
		// Returns the full extent pool resource list for the ESS. The ESS ID is cast to NIESSID,
		// so an ESS whose ID is of another type fails with a ClassCastException that lands in the
		// response.
		logger.log(Level.FINEST, "Start running method <getExtentPoolList>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigQueryResult extPoolRes = services
					.getLogicalConfigurationService().getExtentPools(
							(NIESSID) ess.getID());

			if (extPoolRes.isSuccessful()) {
				response.setStatus(true);
				response.setData(extPoolRes.getResourceList());
				logger.log(Level.FINEST,
						"Method <getExtentPoolList> returns successfully.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPoolList> returns with error.", e);
		}
		return response;

	}

	/*
	 * Get a extent pool
	 */
	public ESSNIResponse getExtentPool(NIServices services, NIESS ess,
			int extPoolNum) throws Exception {
		// Looks up one extent pool by number within the ESS and returns the first item of the
		// result list as the data.
		logger.log(Level.FINEST,
				"Start running method <getExtentPool>. extentpoolNumber: "
						+ extPoolNum + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// The pool ID pairs the ESS ID with the pool number, and it is sent as a one-element
			// array so that only this pool is requested.
			NIExtentPoolID extentPoolID = new NIExtentPoolID(
					(NIESSID) ess.getID(), extPoolNum);
			NIExtentPoolID[] extentPoolIDs = { extentPoolID };

			NIConfigQueryResult extPoolRes = services
					.getLogicalConfigurationService().getExtentPools(
							extentPoolIDs);
			if (extPoolRes.isSuccessful()) {
				// A successful query with an empty list is not treated as an error: status is
				// true, data is null, and the message names the pool. For example, pool number 2
				// gives "There is no extent pool of ID P2".
				if (extPoolRes.getResourceList().size() > 0) {
					response.setStatus(true);
					response.setData(extPoolRes.getResourceList().get(0));
					logger.log(Level.FINEST,
							"Method <getExtentPool> returns successfully.");
				} else {
					response.setStatus(true);
					response.setData(null);
					response.setMessage("There is no extent pool of ID P"+ extPoolNum);
					logger.log(Level.FINEST, "Method <getExtentPool> returns with null");
				}
			} else {
				response.setErrorCode(extPoolRes.getCode());
				logger.log(Level.FINEST,
						"Method <getExtentPool> returns with error: "
								+ extPoolRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPool> returns with error.", e);
		}
		return response;

	}

	/*
	 * Get the extent pool an volume live in.
	 */
	public ESSNIResponse getExtentPool(NIServices services, NIESS ess,
			NIVolume vol) throws Exception {
		// vol.getID() is read in this log line before the try block, so a null vol throws
		// NullPointerException to the caller instead of returning a response.
		logger.log(Level.FINEST,
				"Start running method <getExtentPool>. vol: " + vol.getID()
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Use extent pool id to get extent pool
			NIExtentPoolID extentPoolID = vol.getExtentPool();
			NIExtentPoolID[] extentPoolIDs = { extentPoolID };
			NIConfigQueryResult extPoolRes = services
					.getLogicalConfigurationService().getExtentPools(
							extentPoolIDs);
			if (extPoolRes.isSuccessful()) {
				// An empty result sets only a message containing the volume's string form; data is
				// left unset.
				if (extPoolRes.getResourceList().size() > 0) {
					response.setStatus(true);
					response.setData(extPoolRes.getResourceList().get(0));
					logger.log(Level.FINEST,
							"Method <getExtentPool> returns successfully.");
				} else {
					response.setMessage("There is no extent pool for volume "+ vol);
					logger.log(Level.FINEST,
							"Method <getExtentPool> returns null.");
				}

			} else {
				response.setErrorCode(extPoolRes.getCode());
				logger.log(Level.FINEST,
						"Method <getExtentPool> returns error: "
								+ extPoolRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPool> returns error.", e);

		}
		return response;

	}

	/*
	 * Get space-efficient repository list
	 */
	public ESSNIResponse getVirtualPools(NIServices services,
			NIExtentPool extentPool, boolean followCS) throws Exception {
		// Asks the sefc advisor for the repository records of one extent pool and passes followCS
		// through unchanged. The advisor's list becomes the data, and no result code is checked,
		// so success here means only that the advisor call did not throw.
		ESSNIResponse response = new ESSNIResponse();
		try {
			NISefcStorageAdvisor advisor = new NISefcStorageAdvisor(services);
			NIExtentPoolID[] extPoolIDs = new NIExtentPoolID[1];
			extPoolIDs[0] = (NIExtentPoolID) extentPool.getID();
			List result = advisor.getSefcStorage(extPoolIDs, followCS);
			response.setStatus(true);
			response.setData(result);
			logger.log(Level.FINEST,
					"Method <getVirtualPools> returns successfully.");
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVirtualPools> returns with error. ", e);
		}
		return response;
	}

	/*
	 * Modify space-efficient repository
	 */
	public ESSNIResponse resizeSeFcStorageVirtualCapacity(NIServices services,
			NIExtentPool extPool, long newlocVirtCapacity, boolean extendFlag)
			throws Exception {
		// Changes the requested virtual capacity of the single repository in the pool. With
		// extendFlag false the new value replaces the old one; with extendFlag true it is added to
		// the current requested value, so 100 requested plus 50 gives 150.
		logger.log(Level.FINEST,
				"Start running method <resizeSeFcStorageVirtualCapacity>. extentPool: "
						+ extPool.getID()
						+ "; newlocVirtCapacity: "
						+ newlocVirtCapacity + "; extendFlag: " + extendFlag
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NISefcStorageAdvisor advisor = new NISefcStorageAdvisor(services);
			NIExtentPoolID[] extPoolIDs = new NIExtentPoolID[1];
			extPoolIDs[0] = (NIExtentPoolID) extPool.getID();
			// followCS is false here. The advisor must return exactly one record for the pool; any
			// other count stores an exception that reports the count, and nothing is modified.
			List list = advisor.getSefcStorage(extPoolIDs, false);
			int size = list.size();
			if (size != 1) {
				logger.log(Level.FINEST,
						"Get virtual pool of extentPool error. Got " + size
								+ " virtual pool.");
				throw new Exception(
						"Get virtual pool of extentPool error. Got " + size
								+ " virtual pool.");
			}
			NISefcStorage modifiedstorage = (NISefcStorage) list.get(0);
			if (extendFlag) {
				newlocVirtCapacity = modifiedstorage
						.getVirtualCapacityRequested() + newlocVirtCapacity;
			}
			// The fetched record is edited in place and sent back, so all its other settings go to
			// modifySefcStorage exactly as the advisor returned them.
			modifiedstorage.setVirtualCapacityRequested(newlocVirtCapacity);
			NISefcStorage[] sefcs = { modifiedstorage };
			NISefcStorageConfigResult[] config = advisor
					.modifySefcStorage(sefcs);
			// Only one record was sent, so only the first result is read; on success the data is
			// the extent pool ID taken from that result.
			NISefcStorageConfigResult result = config[0];
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getExtentPoolId());
				logger.log(Level.FINEST,
						"Method <resizeSeFcStorageVirtualCapacity> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <resizeSeFcStorageVirtualCapacity> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <resizeSeFcStorageVirtualCapacity> returns with error.",
					e);
		}
		return response;
	}

	/*
	 * Create space-efficient repository
	 */
	public ESSNIResponse createSeFcStorage(NIServices services, NIESS ess,
			NIExtentPool extPool, long locReposCapacity, long locVirtCapacity)
			throws Exception {
		// Creates a repository in the pool with the given repository and virtual capacities, which
		// go straight to the NISefcStorage constructor. Only FB extent pools are accepted: any
		// other extent type is rejected before the advisor is contacted.
		logger.log(Level.FINEST,
				"Start running method <createSeFcStorage>. extentPool: "
						+ extPool.getID() + "; locReposCapacity: "
						+ locReposCapacity + "; locVirtCapacity: "
						+ locVirtCapacity + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {

			NIExtentType etype = extPool.getExtentType();
			if (!etype.equals(NIExtentTypeFB.Option)) {
				logger.log(Level.FINEST,
						"The extent pool type " + etype.toString()
								+ " is not supported.");
				throw new Exception("The extent pool type " + etype.toString()
						+ " is not supported.");
			}

			NISefcStorage sefstorage = new NISefcStorage(
					(NIExtentPoolID) extPool.getID(), locReposCapacity,
					locVirtCapacity);
			NISefcStorageAdvisor advisor = new NISefcStorageAdvisor(services);
			NISefcStorage[] sefcs = { sefstorage };
			NISefcStorageConfigResult[] configs = advisor
					.createSefcStorage(sefcs);
			// Only one record was sent, so the first result decides the outcome; its resource ID
			// becomes the data on success.
			NISefcStorageConfigResult result = configs[0];
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <createSeFcStorage> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <createSeFcStorage> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <createSeFcStorage> returns with error.", e);
		}
		return response;
	}

	/*
	 * Remove space-efficient repository
	 */
	public ESSNIResponse removeSeFcStorage(NIServices services,
			NIExtentPool extPool) throws Exception {
		// Deletes the repository of one extent pool through the advisor, addressed only by the
		// pool ID. The first result is reported in the same way as in the create path.
		logger.log(Level.FINEST,
				"Start running method <removeSeFcStorage>. extPool: " + extPool
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIExtentPoolID[] extPoolIDs = new NIExtentPoolID[1];
			extPoolIDs[0] = (NIExtentPoolID) extPool.getID();
			NISefcStorageAdvisor advisor = new NISefcStorageAdvisor(services);
			NISefcStorageConfigResult[] result = advisor
					.deleteSefcStorage(extPoolIDs);

			if (result[0].isSuccessful()) {
				response.setStatus(true);
				response.setData(result[0].getResourceID());
				logger.log(Level.FINEST,
						"Method <removeSeFcStorage> returns successfully.");
			} else {
				response.setErrorCode(result[0].getCode());
				logger.log(Level.FINEST,
						"Method <removeSeFcStorage> returns with error: "
								+ result[0].getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <removeSeFcStorage> returns with error.", e);

		}
		return response;
	}

	/*
	 * Get volume list
	 */
	public ESSNIResponse getExtentPoolVolumes(NIServices services, NIESS ess,
			NIExtentPool extentpool) throws Exception {
		// Gathers the volumes of one extent pool by querying the pool's LSSs in batches, because
		// the helper query takes a list of LSS IDs plus a filter. Three cases return status true
		// with null data: the pool reports zero volumes, no FB LSS is found for it, or the batched
		// queries find nothing.
		logger.log(Level.FINEST,
				"Start running method <getExtentPoolVolumes>. extentPool: "
						+ extentpool.getID() + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			int volnum = extentpool.getNumVolumes();
			// Checking the pool's own volume count first avoids every server query for an empty
			// pool.
			if (volnum == 0) {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumes> returns with null.");
				return response;
			}

			// The filter is keyed on the getExtentPool accessor and this pool's ID, so each
			// batched query is narrowed to volumes whose pool is this one.
			NIFilter filter = new NIFilter();
			filter.addMatchFilter("getExtentPool",
					(NIExtentPoolID) extentpool.getID());

			int extpoolnum = ((NIExtentPoolID) extentpool.getID())
					.getExtentPoolNumber();
			List lssids = null;
			// getAllFBLSSIDs supplies the LSS IDs to search; its result must not be null, because
			// size is called on it next.
			lssids = essniUtils.getAllFBLSSIDs(services, ess, extentpool);

			if (lssids.size() == 0) {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumes> returns with null.");
				return response;
			}

			// Query the volumes in batches of LSS_BATCH_SIZE LSSs
			List vols = new ArrayList();
			int count = 0;
			List tmplssids = new ArrayList();
			NILSSID lssid = null;
			Iterator iter = lssids.iterator();
			// count starts at 1 for the first ID, so a batch is sent after every LSS_BATCH_SIZE-th
			// ID and tmplssids then starts over. With 70 IDs, batches go out after the 32nd and
			// the 64th ID, and the remaining 6 are sent after the loop.
			while (iter.hasNext()) {
				count++;
				lssid = (NILSSID) iter.next();
				tmplssids.add(lssid);
				if (((count > 0) && (count % LSS_BATCH_SIZE == 0))) {
					List runtimevols = essniUtils
							.getVolumesByLSSsAndExtPoolFilter(services,
									tmplssids, filter);
					vols.addAll(runtimevols);
					tmplssids = new ArrayList();
				}
			}
			// Sends the partial last batch. When the number of IDs is an exact multiple of the
			// batch size this list is empty, and no extra query is made.
			if (tmplssids.size() > 0) {
				List runtimevols = essniUtils
						.getVolumesByLSSsAndExtPoolFilter(services, tmplssids,
								filter);
				vols.addAll(runtimevols);
			}

			// An empty result becomes null data rather than an empty list, matching the early
			// returns above.
			if (vols.size() == 0) {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumes> returns with null.");
			} else {
				response.setStatus(true);
				response.setData(vols);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumes> returns successfully.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPoolVolumes> returns with error.", e);

		}
		return response;

	}

	/*
	 * Get volume list extent summary
	 */
	public ESSNIResponse getExtentPoolVolumeExtentSummary(NIServices services,
			NIESS ess, List<String> volumes) throws Exception {
		// Turns each hex volume ID string into an NIVolumeID on this ESS and requests all their
		// extent summaries in one call. The returned array is the data, and success means only
		// that the call did not throw. volumes must not be null, because its size is logged before
		// the try block.
		logger.log(Level.FINEST,
				"Start running method <getExtentPoolVolumeExtentSummary>. "
						+ volumes.size() + " volumes in total.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIExtentSummaryResult[] result = null;

			List nivolids = new ArrayList();
			NIESSID essid = (NIESSID) ess.getID();
			Iterator iter = volumes.iterator();
			while (iter.hasNext()) {
				// Each string goes through the NIVolumeID constructor; a string that the
				// constructor rejects ends the whole call with an exception, before any query is
				// made.
				String volid = (String) iter.next();
				NIVolumeID volumeID = new NIVolumeID(essid, volid);
				nivolids.add(volumeID);
			}
			NIVolumeID[] nivolids2 = (NIVolumeID[]) nivolids
					.toArray(new NIVolumeID[nivolids.size()]);
			result = services.getLogicalConfigurationService()
					.queryExtentSummary(nivolids2);
			response.setStatus(true);
			response.setData(result);
			logger.log(Level.FINEST,
					"Method <getExtentPoolVolumes> returns successfully.");
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPoolVolumes> returns with error.", e);

		}
		return response;

	}

	/**
	 * Pool-based variant with the same early returns and the same LSS batching as
	 * getExtentPoolVolumes, but each batch asks the helper for extent summary results instead of
	 * volumes. The lists from the batches are appended in LSS order.
	 */
	public ESSNIResponse getExtentPoolVolumeExtentSummary(NIServices services,
			NIESS ess, NIExtentPool extentpool) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentPoolVolumeExtentSummary>. extentPool: "
						+ extentpool.getID() + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			int volnum = extentpool.getNumVolumes();
			if (volnum == 0) {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumeExtentSummary> returns with null.");
				return response;
			}

			NIFilter filter = new NIFilter();
			filter.addMatchFilter("getExtentPool",
					(NIExtentPoolID) extentpool.getID());

			int extpoolnum = ((NIExtentPoolID) extentpool.getID())
					.getExtentPoolNumber();
			List lssids = null;
			lssids = essniUtils.getAllFBLSSIDs(services, ess, extentpool);

			if (lssids.size() == 0) {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumeExtentSummary> returns with null.");
				return response;
			}

			// Query the extent summaries in batches of LSS_BATCH_SIZE LSSs
			List result = new ArrayList();
			int count = 0;
			List tmplssids = new ArrayList();
			NILSSID lssid = null;
			Iterator iter = lssids.iterator();
			// A batch goes out after every LSS_BATCH_SIZE-th ID; for example, 40 IDs give one call
			// with 32 IDs here and a final call with 8 after the loop.
			while (iter.hasNext()) {
				count++;
				lssid = (NILSSID) iter.next();
				tmplssids.add(lssid);
				if (((count > 0) && (count % LSS_BATCH_SIZE == 0))) {
					List runtimevols = essniUtils
							.getExtentSummaryResultsByLSSsAndExtPoolFilter(
									services, tmplssids, filter);
					result.addAll(runtimevols);
					tmplssids = new ArrayList();
				}
			}
			if (tmplssids.size() > 0) {
				List runtimevols = essniUtils
						.getExtentSummaryResultsByLSSsAndExtPoolFilter(
								services, tmplssids, filter);
				result.addAll(runtimevols);
			}

			// Status is true in both branches, so callers tell an empty pool from a filled one by
			// the null data.
			if (result.size() > 0) {
				response.setStatus(true);
				response.setData(result);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumeExtentSummary> returns successfully.");
			} else {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST,
						"Method <getExtentPoolVolumeExtentSummary> returns with null.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentPoolVolumeExtentSummary> returns with error.",
					e);

		}
		return response;

	}

	/*
	 * Get all volume list
	 */
	public ESSNIResponse getVolumes(NIServices services, NIESS ess)
			throws Exception {
		// Lists the ESS's volumes of the FB device type only, as selected by the NIDeviceTypeFB
		// option passed to getVolumes.
		logger.log(Level.FINEST, "Start running method <getVolumes>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigQueryResult volRes = services
					.getLogicalConfigurationService().getVolumes(
							(NIESSID) ess.getID(), NIDeviceTypeFB.Option);
			if (volRes.isSuccessful()) {
				response.setStatus(true);
				response.setData(volRes.getResourceList());
				logger.log(Level.FINEST, "Method <getVolumes> returns successfully.");

			} else {
				response.setErrorCode(volRes.getCode());
				logger.log(Level.FINEST,
						"Method <getVolumes> returns with error: "
								+ volRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST, "Method <getVolumes> returns with error.",
					e);
		}
		return response;
	}

	/*
	 * Get a volume
	 */
	public ESSNIResponse getVolume(NIServices services, NIESS ess,
			String strVolID) throws Exception {
		// Fetches one volume by its hex ID string on this ESS and returns the first item of the
		// result. An empty successful result gives status true, null data and a message naming the
		// ID.
		logger.log(Level.FINEST, "Start running method <getVolume>. strVolID: "
				+ strVolID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeID[] volIDs = null;
			NIVolumeID volID = new NIVolumeID((NIESSID) ess.getID(), strVolID);
			volIDs = new NIVolumeID[1];
			volIDs[0] = volID;
			NIConfigQueryResult volRes = services
					.getLogicalConfigurationService().getVolumes(volIDs);

			if (volRes.isSuccessful()) {
				if (volRes.getResourceList().size() > 0) {
					response.setStatus(true);
					response.setData(volRes.getResourceList().get(0));
					logger.log(Level.FINEST, "Method <getVoluem> returns successfully.");
				} else {
					response.setStatus(true);
					response.setData(null);
					response.setMessage("There is no volume for ID "+ strVolID);
					logger.log(Level.FINEST, "Method <getVoluem> returns with null");
				}
			} else {
				response.setErrorCode(volRes.getCode());
				logger.log(Level.FINEST, "Method <getVoluem> returns with error: "+ volRes.getCode());

			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST, "Method <getVoluem> returns with error.", e);

		}
		return response;
	}

	/*
	 * Query next volume ID
	 */

	public int[] getNextVolumeNumber(NIServices services, NIESS ess,
			int LSS_add, int volQuantity) throws Exception {
		// Asks the configuration advisor for the next volume numbers in one LSS, identified by its
		// address and this ESS. Unlike most methods here it returns the raw int array and lets
		// exceptions reach the caller. createFB512Volumes makes the same advisor call inline.
		NILSSID tmpLSSID = new NILSSID((NIESSID) ess.getID(), LSS_add);
		NIConfigurationAdvisor advisor = new NIConfigurationAdvisor(services);
		int[] Indexes = advisor.getNextVolumeNumber(tmpLSSID, volQuantity);
		return Indexes;
	}

	/*
	 * Get volume group
	 */
	public ESSNIResponse getVolumeGroups(NIServices services, NIESS ess)
			throws Exception {
		// Returns the whole volume group list for the ESS from the logical service; a reported
		// failure stores its code and no data.
		logger.log(Level.FINEST, "Start running method <getVolumeGroups>");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigQueryResult volGrpRes = services
					.getLogicalConfigurationService().getVolumeGroups(
							(NIESSID) ess.getID());
			if (volGrpRes.isSuccessful()) {
				response.setStatus(true);
				response.setData(volGrpRes.getResourceList());
			} else {
				response.setErrorCode(volGrpRes.getCode());
				logger.log(Level.FINEST,
						"Method <getVolumeGroups> returns with error: "
								+ volGrpRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVolumeGroups> returns with error. ", e);
		}
		return response;
	}

	/*
	 * Get volume groups that a volume belongs to.
	 */
	public ESSNIResponse getVolumeGroups(NIServices services, NIVolume vol)
			throws Exception {
		// Asks the logical service for the groups that contain this volume, keyed by the volume's
		// ID. vol.getID() is read before the try block, so a null vol throws to the caller.
		logger.log(Level.FINEST,
				"Start running method <getVolumeGroups>. vol: " + vol.getID()
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigQueryResult VGRes = services
					.getLogicalConfigurationService().getVolumeGroups(
							(NIVolumeID) vol.getID());
			if (VGRes.isSuccessful()) {
				response.setStatus(true);
				response.setData(VGRes.getResourceList());
				logger.log(Level.FINEST, "Method <getVolumeGroups> returns successfully.");
			} else {
				response.setErrorCode(VGRes.getCode());
				logger.log(Level.FINEST,
						"Method <getVolumeGroups> returns with error: "
								+ VGRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVolumeGroups> returns with error.", e);

		}
		return response;
	}

	/*
	 * Get a volume group
	 */

	public ESSNIResponse getVolumeGroup(NIServices services, NIESS ess,
			int volGrpNumber) throws Exception {
		// Fetches one volume group by number: the ID pairs the ESS ID with the number, and the
		// first list item is the data. An empty result only sets a message, for example "Thers is
		// no volume group of ID V5" for number 5.
		logger.log(Level.FINEST,
				"Start running method <getVolumeGroup>. volGrpNumber: "
						+ volGrpNumber + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeGroupID volGrpID = new NIVolumeGroupID(
					(NIESSID) ess.getID(), volGrpNumber);
			NIVolumeGroupID[] volGrpIDs = { volGrpID };
			NIConfigQueryResult volGrpRes = services
					.getLogicalConfigurationService().getVolumeGroups(
							volGrpIDs);
			if (volGrpRes.isSuccessful()) {
				if (volGrpRes.getResourceList().size() > 0) {
					response.setStatus(true);
					response.setData(volGrpRes.getResourceList().get(0));
					logger.log(Level.FINEST,
							"Method <getVolumeGroup> returns successfully.");
				} else {
					response.setMessage("Thers is no volume group of ID V"
							+ volGrpNumber);
					logger.log(Level.FINEST,
							"Method <getVolumeGroup> returns with error:Thers is no volume group of ID V"
									+ volGrpNumber);
				}

			} else {
				response.setErrorCode(volGrpRes.getCode());
				logger.log(Level.FINEST,
						"Method <getVolumeGroup> returns with error:"
								+ volGrpRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVolumeGroup> returns with error.", e);

		}
		return response;

	}

	/*
	 * Get the volume group attach to a port
	 */
	public ESSNIResponse getVolumeGroup(NIServices services, NIESS ess,
			NISCSIHostPort port) throws Exception {
		// Finds the group attached to a host port from the group ID that the port object already
		// carries, without asking the host service. A port with no group gives status true and
		// null data. Otherwise the number from that ID is looked up on the given ess through the
		// number overload, and that overload's response replaces this one.
		logger.log(Level.FINEST,
				"Start running method <getVolumeGroup>. hostport: "
						+ port.getID() + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeGroupID volGrpID = port.getVolumeGroup();
			if (volGrpID != null) {
				response = getVolumeGroup(services, ess,
						volGrpID.getVolumeGroupNumber());
				logger.log(Level.FINEST, "Method <getVolumeGroup> returns with successfully.");
			} else {
				response.setStatus(true);
				response.setData(null);
				logger.log(Level.FINEST, "Method <getVolumeGroup> returns with null.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVolumeGroup> returns with error.", e);
		}
		return response;
	}

	/*
	 * Get volumes in a volume group
	 */
	public ESSNIResponse getVolumeGroupVolumeList(NIServices services, NIESS ess,
			NIVolumeGroup volGrp) throws Exception {
		// Resolves the volume IDs held in the group object into full NIVolume records with a
		// single getVolumes call. The IDs come from the group object passed in, not from a fresh
		// read of the group.
		logger.log(Level.FINEST,
				"Start running method <getVolumeGroupVolumeList>. volGrp: "
						+ volGrp.getID() + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			Vector VolumeIDs = volGrp.getVolumeGroupList()
					.getVolumesInVolumeGroup();
			// An empty group yields an empty ArrayList rather than null, and getVolumes is not
			// called with an empty array.
			if (VolumeIDs.size() == 0) {
				response.setStatus(true);
				response.setData(new ArrayList());
			} else {
				NIConfigQueryResult ret = services
						.getLogicalConfigurationService().getVolumes(
								(NIVolumeID[]) VolumeIDs
										.toArray(new NIVolumeID[VolumeIDs
												.size()]));

				if (ret.isSuccessful()) {
					response.setStatus(true);
					response.setData(ret.getResourceList());
					logger.log(Level.FINEST,
							"Method <getVolumeGroupVolumeList> returns successfully.");
				}

				else {
					response.setErrorCode(ret.getCode());
					logger.log(Level.FINEST,
							"Method <getVolumeGroupVolumeList> returns with error: "
									+ ret.getCode());
				}
			}

		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getVolumeGroupVolumeList> returns with error.", e);
		}
		return response;
	}

	/*
	 * Create a volume group
	 */
	public ESSNIResponse createVolumeGroup(NIServices services, NIESS ess,
			String name, String type) throws Exception {
		// Creates an empty volume group of the named type. Only "SCSIMASK" and "SCSIMAP256" are
		// accepted, ignoring case. getHostTypes uses the words All, Map256 and Mask instead, so
		// the two sets of type words are not interchangeable.
		logger.log(Level.FINEST,
				"Start running method <createVolumeGroup>. name: " + name
						+ "; type: " + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeGroupType niVGType = null;
			if (type.equalsIgnoreCase("SCSIMASK")) {
				niVGType = NIVolumeGroupTypeSCSIMask.Option;
			} else if (type.equalsIgnoreCase("SCSIMAP256")) {
				niVGType = NIVolumeGroupTypeSCSIMap256.Option;
			} else {
				logger.log(Level.FINEST, "Volume Group " + type
						+ " is not supported.");
				throw new Exception("Volume Group " + type
						+ " is not supported.");
			}

			// NIResourceFactory builds only a local group object; the group exists on the server
			// once createVolumeGroup succeeds, and its resource ID is what the caller gets back.
			NIVolumeGroup volGrp1 = NIResourceFactory.newVolumeGroup(
					(NIESSID) ess.getID(), name, niVGType);

			NIConfigResult result = services
					.getLogicalConfigurationService().createVolumeGroup(volGrp1);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <createVolumeGroup> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <createVolumeGroup> returns with error: "
								+ result.getCode());
			}

		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <createVolumeGroup> returns with error.", e);
		}
		return response;
	}

	/*
	 * Remove a volume group
	 */
	public ESSNIResponse removeVolumeGroup(NIServices services, NIVolumeGroupID volGrpID)
			throws Exception {
		// Deletes a group by its ID in one call and returns the resource ID from the result as
		// data.
		logger.log(Level.FINEST,
				"Start running method <removeVolumeGroup>. volGrpID: "
						+ volGrpID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigResult result = services.getLogicalConfigurationService()
					.deleteVolumeGroup(volGrpID);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <removeVolumeGroup> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST, "Method <removeVolumeGroup> returns with error: "
						+ result.getCode());
			}

		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <removeVolumeGroup> returns with error.", e);

		}
		return response;
	}

	/**
	 * Number-based variant: builds the group ID from the ESS ID and the number, then returns the
	 * ID-based overload's response in place of its own.
	 */
	public ESSNIResponse removeVolumeGroup(NIServices services, NIESS ess,
			int volGrpNumber) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <removeVolumeGroup>. volGrpNumber: "
						+ volGrpNumber + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeGroupID volGrpID = new NIVolumeGroupID(
					(NIESSID) ess.getID(), volGrpNumber);
			response = removeVolumeGroup(services, volGrpID);
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <removeVolumeGroup> returns with error.", e);

		}
		return response;
	}

	/*
	 * Attach a volume group a port
	 */
	public ESSNIResponse attachVolumeGroup(NIServices services,
			NISCSIHostPort port, NIVolumeGroupID volGrpID) throws Exception {
		logger.log(Level.FINEST, "Start running method <attachVolumeGroup>. port: "
				+ port.getID() + "; volGrpID: " + volGrpID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Binds a volume group to a host port. The port passed in is used only for its ID: the
			// current port is read back from the host service, has its volume group set, and is
			// written with modifyHostPort, so its other fields go out as the server returned them.
			NIHostConfigurationService hostConfigService = services
					.getHostConfigurationService();
			NIConfigQueryResult ret = hostConfigService
					.getSCSIHostPorts(new NISCSIHostPortID[] { (NISCSIHostPortID) port
							.getID() });

			if (ret.isSuccessful()) {
				// If a successful query finds no matching port, get(0) throws
				// IndexOutOfBoundsException, and the catch block stores that in the response.
				NISCSIHostPort port2 = (NISCSIHostPort) ret.getResourceList()
						.get(0);
				port2.setVolumeGroup(volGrpID);
				NIConfigResult result = hostConfigService.modifyHostPort(port2);
				if (result.isSuccessful()) {
					response.setStatus(true);
					response.setData(result.getResourceID());
					logger.log(Level.FINEST,
							"Method <attachVolumeGroup> returns successfully.");
				}

				else {
					response.setErrorCode(result.getCode());
					logger.log(Level.FINEST,
							"Method <attachVolumeGroup> returns with error: "
									+ result.getCode());

				}
			}

			else {
				response.setErrorCode(ret.getCode());
				logger.log(Level.FINEST,
						"Method <attachVolumeGroup> returns with error: "
								+ ret.getCode());

			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <attachVolumeGroup> returns with error.", e);

		}
		return response;
	}

	/**
	 * Number-based variant: the group ID is built from the ESS ID and the number, and the ID
	 * overload does the work and supplies the response.
	 */
	public ESSNIResponse attachVolumeGroup(NIServices services, NIESS ess,
			NISCSIHostPort port, int volGrpNumber) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <attachVolumeGroup>. port: "
						+ port.getID() + "; volGrpNumber: " + volGrpNumber
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeGroupID volGrpID = new NIVolumeGroupID(
					(NIESSID) ess.getID(), volGrpNumber);
			response = attachVolumeGroup(services, port, volGrpID);
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <attachVolumeGroup> returns with error.", e);

		}
		return response;
	}

	/*
	 * Detach the volume group from a host port
	 */
	public ESSNIResponse detachVolumeGroup(NIServices services,
			NISCSIHostPort port) throws Exception {
		logger.log(Level.FINEST, "Start running method <detachVolumeGroup>. port: "
				+ port.getID() + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Follows the same read, edit and write sequence as attachVolumeGroup, but sets the
			// port's volume group to null to unbind it. The port query must return at least one
			// item, or the exception from get(0) ends up in the response.
			NIHostConfigurationService hostConfigService = services
					.getHostConfigurationService();
			NIConfigQueryResult ret = hostConfigService
					.getSCSIHostPorts(
							new NISCSIHostPortID[] { (NISCSIHostPortID) port
									.getID() });

			if (ret.isSuccessful()) {
				NISCSIHostPort port2 = (NISCSIHostPort) ret.getResourceList()
						.get(0);
				port2.setVolumeGroup(null);
				NIConfigResult result = hostConfigService.modifyHostPort(port2);
				if (result.isSuccessful()) {
					response.setStatus(true);
					response.setData(result.getResourceID());
					logger.log(Level.FINEST,
							"Method <detachVolumeGroup> returns successfully.");
				} else {
					response.setErrorCode(result.getCode());
					logger.log(Level.FINEST,
							"Method <detachVolumeGroup> returns with error: "
									+ result.getCode());
				}
			}

			else {
				response.setErrorCode(ret.getCode());
				logger.log(Level.FINEST,
						"Method <detachVolumeGroup> returns with error: "
								+ ret.getCode());

			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <detachVolumeGroup> returns with error.", e);

		}
		return response;
	}

	/*
	 * Check if volume group contains the volume
	 */
	public boolean volGrpContains(NIVolumeGroup volGrp, NIVolumeID volID)
			throws Exception {
		// Checks membership against the group object held locally, not against the server, so the
		// answer reflects the group as it was fetched or last edited by the caller.
		return volGrp.getVolumeGroupList().contains(volID);
	}

	/**
	 * String variant: the hex ID is paired with the ESS of the group's own ID, so the volume is
	 * always looked for on the group's ESS.
	 */
	public boolean volGrpContains(NIVolumeGroup volGrp, String hexIDString)
			throws Exception {
		logger.log(Level.FINEST,
				"Start running method <volGrpContains>. volGrp: "
						+ volGrp.getID() + "; hexIDString: " + hexIDString);
		return volGrpContains(volGrp, new NIVolumeID(volGrp.getID().getESS(), hexIDString));
	}

	/*
	 * Get all port list
	 */
	public ESSNIResponse getSCSIHostPorts(NIServices services, NIESS ess)
			throws Exception {
		// Lists every SCSI host port of the ESS through the host configuration service and returns
		// the resource list as data when the query succeeds.
		logger.log(Level.FINEST, "Start running method <getSCSIHostPorts>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIHostConfigurationService hostConfigService = services
					.getHostConfigurationService();

			NIConfigQueryResult ret = hostConfigService
					.getSCSIHostPorts((NIESSID) ess.getID());
			if (ret.isSuccessful()) {
				response.setStatus(true);
				response.setData(ret.getResourceList());
				logger.log(Level.FINEST,
						"Method <getSCSIHostPorts> returns successfully.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getSCSIHostPorts> returns with error.", e);
		}
		return response;

	}

	/*
	 * Get host type with volume group.
	 */
	public ESSNIResponse getHostTypes(NIServices services, String vgType)
			throws Exception {
		// Asks the configuration advisor which host types fit a volume group type. vgType is
		// matched against All, Map256 and Mask, ignoring case; any other word stores an exception
		// instead of data.
		logger.log(Level.FINEST, "Start running method <getHostTypes>. vgType: "
				+ vgType + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigurationAdvisor configAdvisor = new NIConfigurationAdvisor(
					services);
			if (vgType.equalsIgnoreCase("All")) {
				response.setData(configAdvisor
						.getCompatibleHostTypes(NIVolumeGroupTypeSCSIAll.Option));
			} else if (vgType.equalsIgnoreCase("Map256")) {
				response.setData(configAdvisor
						.getCompatibleHostTypes(NIVolumeGroupTypeSCSIMap256.Option));
			} else if (vgType.equalsIgnoreCase("Mask")) {
				response.setData(configAdvisor
						.getCompatibleHostTypes(NIVolumeGroupTypeSCSIMask.Option));
			} else {
				throw new Exception("Volume Group type <" + vgType
						+ "> is not supported.");
			}
			// Status becomes true only after one of the three advisor calls has returned.
			response.setStatus(true);
			logger.log(Level.FINEST, "Method <getHostTypes> returns successfully.");

		} catch (Exception e) {
			response.setException(e);
		}
		return response;
	}

	/*
	 * Get volume id hex string
	 */
	public String getVolIDHexString(NIVolumeID volID) throws Exception {
		// Formats the LSS number and the volume number as two zero-padded hex digits each, in
		// upper case. LSS 18 and volume 10 give "12" and "0A", so the result is "120A". Numbers
		// above 255 print with more digits, so the four-character form holds only for values from
		// 0 to 255.
		int lss = volID.getLSS().getLSSNumber();
		int vol = volID.getVolNumber();

		String idstring = String.format("%02x%02x", lss, vol).toUpperCase();

		return idstring;
	}

	/*
	 * Add volume to volume group. For a SCSI map volume group a lunID of -1
	 * lets the volume group pick the slot.
	 */
	public ESSNIResponse addVolumeToVolumeGroup(NIServices services,
			NIVolumeGroup volGrp, NIVolumeID volID, int lunID) throws Exception {
		// Adds one volume to a group and then sends the whole edited group with modifyVolumeGroup.
		// The add happens on the local list first, and checkAddRet throws on any refusal, so a
		// refused add never reaches the server.
		logger.log(Level.FINEST,
				"Start running method <addVolumeToVolumeGroup>. volGrp: "
						+ volGrp.getID() + "; volID: " + volID + "; lunID: "
						+ lunID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Map256 groups place volumes in numbered slots: a lunID of -1 calls add without a
			// slot so the list picks one, and any other lunID asks for that slot. Mask groups take
			// no slot, so lunID is ignored for them, and every other group type is rejected.
			if (volGrp.getType().equals(NIVolumeGroupTypeSCSIMap256.Option)) {
				NIVolumeGroupSCSIMap volumeGroupList = (NIVolumeGroupSCSIMap) volGrp
						.getVolumeGroupList();
				if (lunID == -1) {
					checkAddRet(volumeGroupList.add(volID), volID, -1);
				} else {
					checkAddRet(volumeGroupList.add(volID, lunID), volID, lunID);
				}
				// The edited list is set back on the group before modifyVolumeGroup sends it.
				volGrp.setVolumeGroupList(volumeGroupList);

			} else if (volGrp.getType().equals(NIVolumeGroupTypeSCSIMask.Option)) {
				NIVolumeGroupSCSIMask volumeGroupList = (NIVolumeGroupSCSIMask) volGrp
						.getVolumeGroupList();
				checkAddRet(volumeGroupList.add(volID), volID, -1);
				volGrp.setVolumeGroupList(volumeGroupList);
			} else {
				logger.log(Level.FINEST, "Unsupported volume group type.");
				throw new Exception("Unsupported volume group type.");
			}

			NIConfigResult result = services
					.getLogicalConfigurationService()
					.modifyVolumeGroup(volGrp);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <addVolumeToVolumeGroup> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <addVolumeToVolumeGroup> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <addVolumeToVolumeGroup> returns with error.", e);
		}
		return response;
	}

	/**
	 * Turns the int returned by a volume list add into pass or throw. Only 1 passes, with a trace.
	 * 0, 2, 3, 4, 5, 6 and any other value each throw an exception whose message gives the reason.
	 */
	private void checkAddRet(int ret, NIVolumeID vol, int lunID)
			throws Exception {
		if (ret == 0) {
			logger.log(Level.FINEST, "Add volume " + vol
					+ " error. Reason for failure unknown.");
			throw new Exception("Add volume " + vol
					+ " error. Reason for failure unknown.");
		} else if (ret == 1) {
			logger.log(Level.FINEST, "Add volume " + vol + " ok.");
		} else if (ret == 2) {
			logger.log(
					Level.FINEST,
					"Add volume " + vol
							+ " error. The action requsted failed as it "
							+ "would cause the list to exceed the maximum allowed.");
			throw new Exception(
					"Add volume "
							+ vol
							+ " error. The action requsted failed as it "
							+ "would cause the list to exceed the maximum allowed.");
		} else if (ret == 3) {
			logger.log(
					Level.FINEST,
					"Add volume "
							+ vol
							+ " error. The action requested failed as the input "
							+ "parameter is null.");
			throw new Exception(
					"Add volume "
							+ vol
							+ " error. The action requested failed as the input "
							+ "parameter is null.");
		} else if (ret == 4) {
			// lunID appears only in the messages for codes 4 and 5, where -1 means no slot was
			// requested. The 256 in the text is fixed wording, not read from the group.
			logger.log(
					Level.FINEST,
					"Add volume "
							+ vol
							+ " error. The slot specified("
							+ lunID
							+ ") is not invalid. I.e., either "
							+ "less than 0, or greater than "
							+ 256);
			throw new Exception(
					"Add volume "
							+ vol
							+ " error. The slot specified("
							+ lunID
							+ ") is not invalid. I.e., either "
							+ "less than 0, or greater than "
							+ 256);
		} else if (ret == 5) {
			logger.log(Level.FINEST, "Add volume " + vol
					+ " error. The slot specified(" + lunID
					+ ") is already in use.");
			throw new Exception("Add volume " + vol
					+ " error. The slot specified(" + lunID
					+ ") is already in use.");
		} else if (ret == 6) {
			logger.log(
					Level.FINEST,
					"Add volume " + vol
							+ " error. The volume passed in already exists "
							+ "in the Map");
			throw new Exception(
					"Add volume " + vol
							+ " error. The volume passed in already exists "
							+ "in the Map");
		} else {
			logger.log(Level.FINEST, "Add volume " + vol
					+ " error. Unknown return code: " + ret);
			throw new Exception("Add volume " + vol
					+ " error. Unknown return code: " + ret);
		}
	}

	/**
	 * Add volumes to volume group. For a SCSI map volume group the volumes
	 * get consecutive slots starting at lunID, or slots picked by the volume
	 * group if lunID is -1.
	 */
	public ESSNIResponse addVolumesToVolumeGroup(NIServices services,
			NIESS ess, NIVolumeGroup volGrp, List<String> volumes, int lunID)
			throws Exception {
		// Adds several volumes, given as hex ID strings on this ESS, to one group and sends a
		// single modifyVolumeGroup for all of them. The first refused add throws before any server
		// call, so the server receives either the whole batch or nothing.
		logger.log(Level.FINEST,
				"Start running method <addVolumeToVolumeGroup>. volGrp: "
						+ volGrp.getID() + "; numVolIDs: " + volumes.size()
						+ "; lunID: " + lunID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIESSID essid = (NIESSID) ess.getID();
			if (volGrp.getType().equals(NIVolumeGroupTypeSCSIMap256.Option)) {
				NIVolumeGroupSCSIMap volGrpList = (NIVolumeGroupSCSIMap) volGrp.getVolumeGroupList();
				Iterator iter = volumes.iterator();
				while (iter.hasNext()) {
					String volumestring = (String) iter.next();

					NIVolumeID volID = new NIVolumeID(essid, volumestring) ;

					if (lunID == -1) {
						int ret = volGrpList.add(volID);
						checkAddRet(ret, volID, -1);
					} else {
						// lunID++ passes the current slot and then advances it, and lunID - 1
						// recovers that slot for the message. Starting at 5 with three volumes
						// uses slots 5, 6 and 7.
						int ret = volGrpList.add(volID, lunID++);
						checkAddRet(ret, volID, lunID - 1);
					}

				}
				volGrp.setVolumeGroupList(volGrpList);

			} else if (volGrp.getType().equals(NIVolumeGroupTypeSCSIMask.Option)) {
				// Mask groups add each volume without a slot, so lunID has no effect on this
				// branch.
				NIVolumeGroupSCSIMask volGrpList = (NIVolumeGroupSCSIMask) volGrp
						.getVolumeGroupList();
				Iterator iter = volumes.iterator();
				while (iter.hasNext()) {
					String volumestring = (String) iter.next();

					NIVolumeID volID = new NIVolumeID(essid, volumestring) ;
					int ret = volGrpList.add(volID);
					checkAddRet(ret, volID, -1);
				}
				volGrp.setVolumeGroupList(volGrpList);

			} else {
				logger.log(Level.FINEST, "Unsupported volume group type.");
				throw new Exception("Unsupported volume group type.");
			}

			NIConfigResult result = services
					.getLogicalConfigurationService()
					.modifyVolumeGroup(volGrp);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <addVolumeToVolumesGroup> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <addVolumeToVolumesGroup> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <addVolumeToVolumesGroup> returns with error.", e);
		}
		return response;
	}

	/*
	 * Remove volume from volume group
	 */

	public ESSNIResponse removeVolumeFromVolumeGroup(NIServices services,
			NIVolumeGroup volGrp, NIVolumeID volID) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <removeVolumeFromVolumeGroup>. volGrp: "
						+ volGrp.getID() + "; volID: " + volID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Removes the volume from the local list, and only if remove reports true sends the
			// group with modifyVolumeGroup. When remove returns false an exception is stored and
			// no server call is made.
			boolean retcode = volGrp.getVolumeGroupList().remove(volID);
			if (retcode) {
				NIConfigResult result = services
						.getLogicalConfigurationService().modifyVolumeGroup(
								volGrp);
				if (result.isSuccessful()) {
					response.setStatus(true);
					response.setData(result.getResourceID());
					logger.log(
									Level.FINEST,
									"Method <removeVolumeFromVolumeGroup> returns successfully.");
				}

				else {
					response.setErrorCode(result.getCode());
					logger.log(
							Level.FINEST,
							"Method <removeVolumeFromVolumeGroup> returns with error:"
									+ result.getCode());
				}

			} else {
				throw new Exception("Remove " + volID + " Error.");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(
					Level.FINEST,
					"Method <removeVolumeFromVolumeGroup> returns with error.",
					e);
		}
		return response;
	}

	/**
	 * Removes many volumes from the local list, each of which must report true, then sends one
	 * modifyVolumeGroup. The first false stops the loop with an exception, so no modify is sent to
	 * the server.
	 */
	public ESSNIResponse removeVolumesFromVolumeGroup(NIServices services,
			NIESS ess, NIVolumeGroup volGrp, List<String> volumes)
			throws Exception {
		logger.log(Level.FINEST,
				"Start running method <removeVolumeFromVolumeGroup>. volGrp: "
						+ volGrp.getID() + "; numVolIDs: " + volumes.size()
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIESSID essid = (NIESSID) ess.getID();
			NIVolumeGroupVolumeList volGrpList = volGrp.getVolumeGroupList();
			Iterator iter = volumes.iterator();
			while (iter.hasNext()) {
				String volumestring = (String) iter.next();
				NIVolumeID volID = new NIVolumeID(essid, volumestring) ;
				boolean retcode = volGrpList.remove(volID);
				if (!retcode){
					throw new Exception("Remove " + volID + " Error.");
				}
			}
			NIConfigResult result = services
					.getLogicalConfigurationService().modifyVolumeGroup(
							volGrp);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(
						Level.FINEST,
						"Method <removeVolumesFromVolumeGroup> returns successfully.");
			}

			else {
				response.setErrorCode(result.getCode());
				logger.log(
						Level.FINEST,
						"Method <removeVolumesFromVolumeGroup> returns with error:"
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(
					Level.FINEST,
					"Method <removeVolumeFromVolumeGroup> returns with error.",
					e);
		}
		return response;
	}
	
	/*
	 * Migrate volume to another extent pool
	 */
	public ESSNIResponse migVolume(NIServices services, NIESS ess,
			NIVolume vol, int extPoolNumber) throws Exception {
		logger.log(Level.FINEST, "Start running method <migVolume>. vol: "
				+ vol.getID() + "; extPollNumer: " + extPoolNumber + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// volume is the same object as vol, so the caller's NIVolume has its extent pool
			// changed before modifyVolumes runs, whatever the outcome.
			NIVolume volume = vol ;
			volume.setExtentPool(new NIExtentPoolID((NIESSID) ess.getID(),
					extPoolNumber));
			NIVolume[] volumes2 = { volume };
			NIConfigResult[] rets = services
					.getLogicalConfigurationService()
					.modifyVolumes(volumes2);

			// A one-element array was sent, so the first result decides the response; its resource
			// ID is the data on success.
			if (rets[0].isSuccessful()) {
				response.setStatus(true);
				response.setData(rets[0].getResourceID());
				logger.log(Level.FINEST,
						"Method <migVolume> returns successfully.");
			} else {
				response.setErrorCode(rets[0].getCode());
				logger.log(Level.FINEST,
						"Method <migVolume> returns with error:"
								+ rets[0].getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <migVolume> returns with error.", ex);
		}
		return response;
	}

	/*
	 * Query whether volume has flashCopies
	 */
	public ESSNIResponse getFlashCopies(NIServices services, NIVolume vol)
			throws Exception {
		// Delegates with the volume's ID. vol.getID() is evaluated outside any try block, so a
		// null vol throws to the caller.
		return getFlashCopies(services, (NIVolumeID) vol.getID());
	}

	public ESSNIResponse getFlashCopies(NIServices services, NIVolumeID volID)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <getFlashCopies>. volID: "
				+ volID + ".");
		ESSNIResponse response = new ESSNIResponse();

		try {
			// Queries the FlashCopy service for relationships of this one volume and returns the
			// relationship list as data.
			NICopyServicesQueryResult result = services.getFlashCopyService()
					.queryRelationship(volID);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getRelationshipList());
				logger.log(Level.FINEST,
						"Method <getFlashCopies> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getFlashCopies> returns with error: "
								+ result.getCode());
			}

		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <getFlashCopies> returns with error.", ex);
		}

		return response;
	}

	/*
	 * Query whether volume has remoteCopies
	 */
	public ESSNIResponse getRemoteCopies(NIServices services, NIVolume vol)
			throws Exception {
		// Delegates with the volume's ID. As with getFlashCopies, a null vol throws to the caller
		// rather than into a response.
		return getRemoteCopies(services, (NIVolumeID) vol.getID());
	}

	public ESSNIResponse getRemoteCopies(NIServices services, NIVolumeID volID)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <getRemoteCopies>. volID: "
				+ volID + ".");
		ESSNIResponse response = new ESSNIResponse();

		try {
			// The PPRC query takes a start volume and an end volume; passing volID as both asks
			// for the range that holds only this volume.
			NICopyServicesQueryResult result = services.getPPRCService()
					.queryRelationship(volID, volID);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getRelationshipList());
				logger.log(Level.FINEST,
						"Method <getRemoteCopies> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getRemoteCopies> returns with error: "
								+ result.getCode());
			}

		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <getRemoteCopies> returns with error.", ex);
		}

		return response;
	}

	/*
	 * Get volume extent summary
	 */
	public ESSNIResponse getExtentSummary(NIServices services, NIVolume vol)
			throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentSummary>. vol: " + vol.getID());
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Sends a one-element ID array and reads the first summary; on success the whole
			// result object is the data.
			NIVolumeID[] volIDs = new NIVolumeID[1];
			volIDs[0] = (NIVolumeID) vol.getID();

			NIExtentSummaryResult result = services
					.getLogicalConfigurationService()
					.queryExtentSummary(volIDs)[0];
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result);
				logger.log(Level.FINEST,
						"Method <getExtentSummary> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST, "Method <getExtentSummary> returns with error:"
						+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentSummary> returns with error.", e);
		}
		return response;
	}

	/*
	 * Get extent pool availability
	 */
	public ESSNIResponse getExtentAvailability(NIServices services,
			NIExtentPool extPool) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentAvailability>. extPool: "
						+ extPool.getID());
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Queries the availability of one extent pool by its ID and returns the result object
			// as data when it reports success.
			NIExtentAvailabilityResult result = services
					.getLogicalConfigurationService()
					.queryExtentAvailability((NIExtentPoolID) extPool.getID());
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result);
				logger.log(Level.FINEST,
						"Method <getExtentAvailability> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getExtentAvailability> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentAvailability> returns with error.", e);

		}
		return response;

	}

	public ESSNIResponse getExtentAvailabilityResults(NIServices services,
			NIESS ess, List<Integer> extPools) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentAvailability>. numExtPool: "
						+ extPools.size());
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Builds pool IDs on this ESS from plain pool numbers and queries their availability
			// in one call. The returned array is the data, with no success check per item, so
			// callers inspect each result. A null number in the list fails unboxing, and that
			// exception is stored.
			NIExtentAvailabilityResult[] result = null;

			List nivolids = new ArrayList();
			NIESSID essid2 = (NIESSID) ess.getID();
			Iterator iter = extPools.iterator();
			while (iter.hasNext()) {
				int volid = (Integer) iter.next();
				NIExtentPoolID poolid = new NIExtentPoolID(essid2, volid);
				nivolids.add(poolid);
			}
			NIExtentPoolID[] poolids = (NIExtentPoolID[]) nivolids
					.toArray(new NIExtentPoolID[nivolids.size()]);
			result = services.getLogicalConfigurationService()
					.queryExtentAvailability(poolids);
			response.setStatus(true);
			response.setData(result);
			logger.log(Level.FINEST,
					"Method <getExtentAvailability> returns successfully.");
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentAvailability> returns with error.", e);

		}
		return response;

	}

	/*
	 * Get extent pool descreiptor
	 */
	public ESSNIResponse getExtentDescriptors(NIServices services,
			NIExtentPool extPool) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentDescriptors>. extPool: "
						+ extPool.getID());
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Requests descriptors for one pool and keeps the first result, which becomes the data
			// when it reports success.
			NIExtentPoolID[] poolIDs = new NIExtentPoolID[1];
			poolIDs[0] = (NIExtentPoolID) extPool.getID();

			NIExtentDescriptorsResult result = services
					.getLogicalConfigurationService()
					.queryExtentDescriptors(poolIDs)[0];
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result);
				logger.log(Level.FINEST,
						"Method <getExtentDescriptors> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(
						Level.FINEST,
						"Method <getExtentDescriptors> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentDescriptors> returns with error.", e);

		}
		return response;

	}

	public ESSNIResponse getExtentDescriptors(NIServices services, NIESS ess,
			List<Integer> extPools) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getExtentDescriptors>. numExtPool: "
						+ extPools.size());
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIExtentDescriptorsResult[] result = null;
			// The descriptor query runs only after a listing of the ESS's extent pools succeeds; a
			// failed listing returns the listing's code instead.
			NIConfigQueryResult extPoolRes = services
					.getLogicalConfigurationService()
					.getExtentPools((NIESSID) ess.getID());

			if (extPoolRes.isSuccessful()) {
				List nivolids = new ArrayList();
				NIESSID essid2 = (NIESSID) ess.getID();
				Iterator iter = extPools.iterator();
				while (iter.hasNext()) {
					int volid = (Integer) iter.next();
					NIExtentPoolID poolid = new NIExtentPoolID(essid2, volid);
					nivolids.add(poolid);
				}
				// The numbers become pool IDs on this ESS, and all descriptors are requested at
				// once. The data is the array as returned, with no success check per item.
				NIExtentPoolID[] poolids = (NIExtentPoolID[]) nivolids
						.toArray(new NIExtentPoolID[nivolids.size()]);

				result = services.getLogicalConfigurationService()
						.queryExtentDescriptors(poolids);
				response.setStatus(true);
				response.setData(result);
				logger.log(Level.FINEST,
						"Method <getExtentDescriptors> returns successfully.");
			} else {
				response.setErrorCode(extPoolRes.getCode());
				logger.log(Level.FINEST,
						"Method <getExtentDescriptors> returns with error: "
								+ extPoolRes.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getExtentDescriptors> returns with error.", e);

		}
		return response;

	}

	/*
	 * Get the authenticated client information
	 */
	public ESSNIResponse getClientDescriptor(NIServices services)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <getClientDescriptor>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Asks the ESSNI service which client this session is authenticated as, through
			// whoami. The descriptor is returned as data, and no result code is checked.
			NIClientDescriptor result = services.getEssniService().whoami();
			response.setStatus(true);
			response.setData(result);
			logger.log(Level.FINEST, "Method <getClientDescriptor> returns with successfully.");
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <getClientDescriptor> returns with error.", e);

		}
		return response;

	}

	/*
	 * Create a volume with specific volume ID
	 */
	public ESSNIResponse createFB512VolumeWithID(NIServices services, NIESS ess,
			String volIDHexString, String volumeName, int extentpoolNum,
			long volCap, String sam) throws Exception {

		logger.log(Level.FINEST,
				"Start running method <createFB512VolumeWithID>. hexVolID: "
						+ volIDHexString
						+ "; userName: "
						+ volumeName
						+ "; extentPoolNumber: " + extentpoolNum
						+ "; capacity: " + volCap + "; sam: " + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Parses the hex string into an NIVolumeID so that its LSS number and volume number
			// can be handed to essniUtils.newVolume together with BLOCK512 and FB.
			NIVolumeID volID = new NIVolumeID((NIESSID) ess.getID(),
					volIDHexString);
			NIVolume vol = null;
			int samint = 0;
			// sam must be STD, ESE or TSE, ignoring case, and maps to 0, 2 and 1 respectively. Any
			// other value stores an exception before a volume is built.
			if (sam.equalsIgnoreCase("STD")) {
				samint = 0;
			} else if (sam.equalsIgnoreCase("ESE")) {
				samint = 2;
			} else if (sam.equalsIgnoreCase("TSE")) {
				samint = 1;
			} else {
				throw new Exception("Unknown storage allocation method.");
			}

			vol = essniUtils.newVolume(ess, volID.getLSS().getLSSNumber(), volID.getVolNumber(), 
					volumeName, extentpoolNum, "BLOCK512",
				"FB", volCap, samint);
			NIVolume[] vols = { vol };

			// Only one volume is sent, so the first created result decides the response; its
			// resource ID is the data on success.
			NIConfigCreatedResult result = services
					.getLogicalConfigurationService().createVolumes(vols)[0];
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <createFB512VolumeWithID> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <createFB512VolumeWithID> returns with error code: "
								+ result.getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <createFB512VolumeWithID> returns with error: ", ex);
		}
		return response;
	}

	/*
	 * Create volumes
	 */
	public ESSNIResponse createFB512Volumes(NIServices services, NIESS ess,
			List<String> volumeNames, NIExtentPool extentpool,
			long volCapacity, int quantity, String sam) throws Exception {

		logger.log(Level.FINEST,
				"Start running method <createFB512Volumes>. extPool: "
						+ extentpool.getID()
						+ "; capacity: "
						+ volCapacity
						+ "; quantity: "
						+ quantity
						+ "; sam: " + sam + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Creates quantity FB volumes in one pool with IDs chosen automatically, in this
			// order: check capacity, find LSSs with room, reserve numbers LSS by LSS, then send
			// everything in one createVolumes call. sam is mapped as in createFB512VolumeWithID.
			int samint = 0;
			if (sam.equalsIgnoreCase("STD")) {
				samint = 0;
			} else if (sam.equalsIgnoreCase("ESE")) {
				samint = 2;
			} else if (sam.equalsIgnoreCase("TSE")) {
				samint = 1;
			} else {
				throw new Exception("Unknown storage allocation method.");
			}

			int epnum = ((NIExtentPoolID) extentpool.getID())
					.getExtentPoolNumber();
			// The capacity check runs before any volume number is requested; an exception from it
			// ends the call with nothing created.
			essniUtils.checkAvailableCapacityFB512(services, ess, extentpool,
					samint, volCapacity, quantity);

			// The NIAvailableLSS entries are filled in the order this list gives them.
			List availableLSSs = essniUtils.getAvailableLSS(services, ess, -1,
					extentpool, quantity);

			NIConfigurationAdvisor configService = new NIConfigurationAdvisor(
					services);

			List allvols1 = new ArrayList(quantity) ;
			// Maps the string form of each volume ID to its user name, so that every createVolumes
			// result can be matched back to its name by resource ID.
			Map volIDMap = new HashMap() ;
			int curIndex = 0;
			int name_index = 0;

			// Fill the available LSSs one after another until all volumes are placed
			for (int pending_volume = quantity; pending_volume > 0;) {
				// Each pass takes the next LSS and uses as much of its room as is still needed.
				// For 10 volumes with LSSs offering 4 and 8 devices, the first pass takes 4 and
				// the second takes the remaining 6. If the list runs out while volumes are still
				// pending, get throws and the exception is stored, with nothing created.
				NIAvailableLSS neededlss = (NIAvailableLSS) availableLSSs
						.get(curIndex);
				NILSSID neededLSSID = new NILSSID((NIESSID) ess.getID(),
						neededlss.getLssAddress());
				int extAvaibleDevs = neededlss.getNumberOfAvailableDevices();

				int volNumsToCreate = 0;
				if (pending_volume <= extAvaibleDevs) {
					volNumsToCreate = pending_volume;
				} else {
					volNumsToCreate = extAvaibleDevs;
				}

				int[] LSSValues = configService.getNextVolumeNumber(
						neededLSSID, volNumsToCreate);

				for (int i = 0; i < LSSValues.length; i++) {
					// The LSS address and the advisor's volume number form each new volume's ID.
					// name_index runs across all LSSs, so volumeNames must hold at least quantity
					// names, each used once and in order.
					NIVolume curvol = essniUtils.newVolume(ess, neededlss.getLssAddress(), LSSValues[i],
							volumeNames.get(name_index), epnum,
							"Block512",
							"FB", volCapacity, samint);
					volIDMap.put(curvol.getID().toString(), volumeNames.get(name_index)) ;
					allvols1.add(curvol) ;
					name_index++;
					
				}
				// pending_volume drops by the number of volume numbers actually returned, so a
				// shorter array than requested leaves the rest to the next LSS.
				pending_volume -= LSSValues.length;
				curIndex++;
			}
			NIVolume[] vols = (NIVolume[])allvols1.toArray(new NIVolume[allvols1.size()]) ;

			NIConfigCreatedResult[] result = services
					.getLogicalConfigurationService().createVolumes(vols);
			// Every created result becomes a VolumeCreationResult carrying the name, success flag,
			// ID and code. Status is true once createVolumes returns, even if some volumes failed,
			// so callers must check each entry.
			List rs = new ArrayList() ;
			for (int i = 0; i < result.length; i++) {
				NIConfigCreatedResult createresult = result[i];
				VolumeCreationResult rt = new VolumeCreationResult((String)volIDMap.get(createresult.getResourceID().toString()), createresult.isSuccessful(), 
						(NIVolumeID)createresult.getResourceID(), createresult.getCode()) ;
				rs.add(rt) ;
				logger.log(Level.FINEST,
						"Create volume: " + createresult.getResourceID()
								+ " result: " + createresult.isSuccessful()
								+ ". " + rt.getMessage());
			}
			response.setStatus(true);
			response.setData(rs);
			logger.log(Level.FINEST,
					"Method <createFB512Volumes> returns successfully.");
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <createFB512Volumes> returns with error:", ex);
		}

		return response;

	}

	public ESSNIResponse removeVolume(NIServices services, NIESS ess,
			NIVolumeID volID) throws Exception {
		logger.log(Level.FINEST, "Start running method <removeVolume>. volID: "
				+ volID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Deletes one volume using a one-element array and reports its first result; the
			// deleted resource ID is the data on success.
			NIVolumeID[] volumeIDs = { volID };
			NIConfigResult[] result = services.getLogicalConfigurationService()
					.deleteVolumes(volumeIDs);
			if (result[0].isSuccessful()) {
				response.setStatus(true);
				response.setData(result[0].getResourceID());
				logger.log(Level.FINEST, "Method <removeVolume> returns successfuly. Volume "
						+ volID + " is removed.");
			} else {
				response.setErrorCode(result[0].getCode());
				logger.log(Level.FINEST,
						"Method <removeVolume> returns with an error. Error code: "
								+ result[0].getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <removeVolume> returns with an exception.", ex);
		}
		return response;

	}

	/*
	 * Modify volume ---Rename
	 */
	public ESSNIResponse renameVolume(NIServices services, NIVolume vol, String newName)
			throws Exception {
		logger.log(Level.FINEST,
				"Start running method <renameVolume>. vol: " + vol.getID()
						+ "; newName: " + newName + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Re-reads the volume from the server by ID, sets the new user name on that fresh copy
			// and writes it back, so the server copy's other fields are sent unchanged.
			NIVolumeID volID = (NIVolumeID) vol.getID();
			NIVolumeID[] volIDs = new NIVolumeID[1];
			volIDs[0] = volID;

			NIConfigQueryResult volumeRes = services
					.getLogicalConfigurationService().getVolumes(volIDs);
			if (volumeRes.isSuccessful()) {
				// Anything other than exactly one volume in the read result stores an exception,
				// and nothing is modified.
				if (volumeRes.getResourceList().size() != 1) {
					logger.log(Level.FINEST, "Can not get a volume for ID: "
							+ volID);
					throw new Exception("Can not get a volume for ID: " + volID);
				}

				NIVolume newvol = (NIVolume) volumeRes.getResourceList().get(0);
				newvol.setUserName(newName);

				NIVolume[] newvols = { newvol };

				NIConfigResult result = services
						.getLogicalConfigurationService()
						.modifyVolumes(newvols)[0];
				if (result.isSuccessful()) {
					response.setStatus(true);
					response.setData(result.getResourceID());
					logger.log(Level.FINEST,
							"Method <renameVolume> returns successfully.");
				} else {
					response.setErrorCode(result.getCode());
					logger.log(Level.FINEST,
							"Method <renameVolume> returns with error: "
									+ result.getCode());
				}
			} else {
				response.setErrorCode(volumeRes.getCode());
				logger.log(Level.FINEST,
						"Method <renameVolume> returns with error: "
								+ volumeRes.getCode() + ".");
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <renameVolume> returns with error.", e);
		}
		return response;
	}

	/**
	 * Hex-string variant: builds the ID on this ESS and returns the ID overload's response. The
	 * constructor runs outside any try block, so a string it rejects throws to the caller.
	 */
	public ESSNIResponse removeVolume(NIServices services, NIESS ess,
			String strVolID) throws Exception {
		NIVolumeID volID = new NIVolumeID((NIESSID) ess.getID(), strVolID);

		return removeVolume(services, ess, volID);
	}

	/**
	 * Re-reads the volume by ID, sets its requested capacity to newcapacity and writes it back
	 * with modifyVolumes. Declared without throws: every failure, including an empty read result
	 * that makes get(0) throw, ends up in the response.
	 */
	public ESSNIResponse resizeVolume(NIServices services, NIESS ess,
			NIVolumeID volID, long newcapacity) {
		logger.log(Level.FINEST, "Start running method <resizeVolume>. volID: "
				+ volID + "; newCapacity: " + newcapacity + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeID[] volIDs = new NIVolumeID[1];
			volIDs[0] = volID;

			NIConfigQueryResult volumeRes = services
					.getLogicalConfigurationService().getVolumes(volIDs);
			if (volumeRes.isSuccessful()) {
				NIVolume modifiedvol = (NIVolume) volumeRes.getResourceList()
						.get(0);
				modifiedvol.setRequestedCapacity(newcapacity);
				NIVolume[] modifiedvols = { modifiedvol };
				NIConfigResult[] results = services
						.getLogicalConfigurationService()
						.modifyVolumes(modifiedvols);
				if (results[0].isSuccessful()) {
					response.setStatus(true);
					response.setData(results[0].getResourceID());
					logger.log(Level.FINEST,
							"Method <resizeVolume> returns successfully. Volume "
									+ volID
									+ " is resized to "
									+ newcapacity);
				} else {
					response.setErrorCode(results[0].getCode());
					logger.log(Level.FINEST,
							"Method <resizeVolume> returns with an error. Error code: "
									+ results[0].getCode());
				}

			} else {
				response.setErrorCode(volumeRes.getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <resizeVolume> returns with an exception.", ex);
		}
		return response;
	}

	/**
	 * String variant: the ID is built on this ESS inside the try block, so a string that is
	 * rejected is stored in the response rather than thrown.
	 */
	public ESSNIResponse resizeVolume(NIServices services, NIESS ess,
			String volID, long newcapacity) {
		logger.log(Level.FINEST, "Start running method <resizeVolume>. volIDStr: "
				+ volID + "; newCapacity: " + newcapacity + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIVolumeID VolID = new NIVolumeID((NIESSID) ess.getID(), volID);
			response = resizeVolume(services, ess, VolID, newcapacity);
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <resizeVolume> returns with an exception.", ex);
		}
		return response;
	}

	public ESSNIResponse getCodeLevel(NIServices services, NIESS ess)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <getCodeLevel>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NIConfigQueryResult queryresult = services
					.getPhysicalConfigurationService().getStorageServers();
			if (queryresult.isSuccessful()) {
				NIStorageServer server = (NIStorageServer) queryresult.getResourceList().get(0);
				int[] intlst = server.getLICVersion().getVersion();
				response.setStatus(true);
				String versionStr = intlst[0] + "." + intlst[1] + "."
						+ intlst[2] + "." + intlst[3];
				response.setData(versionStr);
				logger.log(Level.FINEST,
						"Method <getCodeLevel> returns successfully. Version: "
								+ versionStr);
			} else {
				response.setErrorCode(queryresult.getCode());
				logger.log(Level.FINEST,
						"Method <getCodeLevel> returns with an error. Error code: "
								+ queryresult.getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <getCodeLevel> returns with error.", ex);
		}
		return response;
	}

	/*
	 * Create a SCSI host port
	 */
	public ESSNIResponse createSCSIHostPort(NIServices services, NIESS ess,
			Long wwpn, String hostProfile, String hostName,
			String strDescription, int portGrp) throws Exception {
		// Registers a host port for a WWPN in two steps. First it is created with the profile,
		// host name and description. Then it is read back and given the profile's recommended
		// address discovery and logical block size, the SCSI FCP topology, an all-enabled port
		// mask and the port group. The data is the ID from that final modify.
		logger.log(Level.FINEST,
				"Start running method <createSCSIHostPort>. wwpn: " + wwpn
						+ "; strHostProfile: " + hostProfile + "; strHostName: "
						+ hostName + "; strDescription: " + strDescription
						+ "; portGrp: " + portGrp + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// An empty profile is refused before any call is made; a null wwpn or hostProfile
			// throws NullPointerException, which is stored like any other exception.
			if (hostProfile.equals("")) {
				throw new Exception("hostProfile is empty.");
			}

			NISCSIHostPort niPort = NIResourceFactory.newSCSIHostPort((NIESSID)ess.getID(), wwpn.longValue(),
					hostProfile, hostName, strDescription);

			niPort.setHostType(hostProfile);

			NIESSID id = (NIESSID) ess.getID();
			// The initial port mask is built from the ESS ID's type and fully enabled before
			// creation; the mask on the re-read port is enabled again before the modify.
			NIPortMask portmask = new NIPortMask(id.getType());
			portmask.setAllEnabled(true);
			niPort.setPortMask(portmask);

			NIHostConfigurationService configService = services
					.getHostConfigurationService();
			NIConfigCreatedResult result = configService.createHostPort(niPort);
			if (result.isSuccessful()) {
				NISCSIHostPortID portid = (NISCSIHostPortID) result
						.getResourceID();
				NISCSIHostPortID[] portids = { portid };
				NIConfigQueryResult portres = configService
						.getSCSIHostPorts(portids);
				if (portres.isSuccessful()) {
					// If the read-back returns fewer than one port, an exception naming the local
					// object's ID is stored, and the modify step is skipped.
					if (portres.getResourceList().size() < 1) {
						logger.log(Level.FINEST,
								"Can not get the SCSI host port just created. ID: "
										+ niPort.getID());
						throw new Exception(
								"Can not get the SCSI host port just created. ID: "
										+ niPort.getID());
					}
					NISCSIHostPort createdPort = (NISCSIHostPort) portres
							.getResourceList().get(0);
					// getCorrespondingProfile looks up the NIPortProfile for the same profile name
					// used at creation, and its recommendations are copied onto the port.
					NIPortProfile portprofile = essniUtils.getCorrespondingProfile(
							services, hostProfile);
					createdPort.setAddressDiscovery(portprofile
							.getRecommendedAddressDiscovery());
					createdPort.setLogicalBlockSize(portprofile
							.getRecommendedLogicalBlockSize());
					createdPort
							.setAttachingPortTopology(NIFabricTopologyScsiFcp.Option);
					NIPortMask mask = createdPort.getPortMask();
					mask.setAllEnabled(true);
					createdPort.setPortMask(mask) ;
					createdPort.setPortGroup(portGrp);

					// If this modify fails, its code is stored, while the port made by
					// createHostPort remains on the server.
					NIConfigResult result1 = configService
							.modifyHostPort(createdPort);

					if (result1.isSuccessful()) {
						response.setStatus(true);
						response.setData(result1.getResourceID());
						logger.log(Level.FINEST,
								"Method <createSCSIHostPort> returns successfully.");
					} else {
						response.setErrorCode(result1.getCode());
						logger.log(Level.FINEST,
								"Method <createSCSIHostPort> returns with error: "
										+ result1.getCode());
					}
				} else {
					response.setErrorCode(portres.getCode());
					logger.log(Level.FINEST,
							"Method <createSCSIHostPort> returns with error: "
									+ portres.getCode());
				}
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <createSCSIHostPort> returns with error: "
								+ result.getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <createSCSIHostPort> returns with error.", ex);
		}
		return response;
	}

	/*
	 * Remove a SCSI host port
	 */
	public ESSNIResponse removeSCSIHostPort(NIServices services, NIESS ess,
			NISCSIHostPortID portID) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <removeSCSIHostPort>. portID: " + portID
						+ ".");
		ESSNIResponse response = new ESSNIResponse();
		try {

			// Deletes a host port by ID through the host configuration service and returns the
			// resource ID from the result as data.
			NIHostConfigurationService hports = services
					.getHostConfigurationService();
			NIConfigResult result = hports.deleteHostPort(portID);

			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getResourceID());
				logger.log(Level.FINEST,
						"Method <removeSCSIHostPort> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <removeSCSIHostPort> returns with error: "
								+ result.getCode());
			}
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <removeSCSIHostPort> returns with error.", ex);

		}
		return response;
	}

	/**
	 * Number variant: the port ID is the ESS ID plus the number, and the ID overload's response
	 * replaces this one.
	 */
	public ESSNIResponse removeSCSIHostPort(NIServices services, NIESS ess,
			int portID) throws Exception {
		logger.log(Level.FINEST, "Start running method <removeSCSIHostPort>. portNumber: "
				+ portID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NISCSIHostPortID niPortID = new NISCSIHostPortID((NIESSID) ess.getID(),
					portID);
			response = removeSCSIHostPort(services, ess, niPortID);
		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST,
					"Method <removeSCSIHostPort> returns with error.", ex);
		}
		return response;
	}

	/*
	 * Get a SCSI host port
	 */
	public ESSNIResponse getSCSIHostPort(NIServices services, NIESS ess,
			NISCSIHostPortID portID) throws Exception {
		logger.log(Level.FINEST, "Start running method <getSCSIHostPort>. portID: "
				+ portID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			int size = 0;

			NISCSIHostPortID[] portIDs = { portID };
			NIConfigQueryResult result = services
					.getHostConfigurationService().getSCSIHostPorts(portIDs);
			if (result.isSuccessful()) {
				// Zero ports gives status true and null data, and exactly one gives that port.
				// More than one stores an exception before status is set.
				size = result.getResourceList().size();
				if (size == 0) {
					response.setData(null);
					logger.log(Level.FINEST, "Method <getSCSIHostPort> returns with null.");
				} else if (size == 1) {
					response.setData(result.getResourceList().get(0));
					logger.log(Level.FINEST, "Method <getSCSIHostPort> returns successfully.");
				} else {
					logger.log(Level.FINEST, "Unexpected result. size: " + size);
					throw new Exception("Unexpected result. size: " + size);
				}
				response.setStatus(true);
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getSCSIHostPort> returns with error: "
								+ result.getCode());
			}

		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST, "Method <getSCSIHostPort> returns with error.", ex);
		}
		return response;
	}

	/**
	 * Number variant: builds the port ID from the ESS ID and the number and returns the ID
	 * overload's response.
	 */
	public ESSNIResponse getSCSIHostPort(NIServices services, NIESS ess,
			int portID) throws Exception {
		logger.log(Level.FINEST, "Start running method <getSCSIHostPort>. portNumber: "
				+ portID + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			NISCSIHostPortID niPortID = new NISCSIHostPortID((NIESSID) ess.getID(),
					portID);
			response = getSCSIHostPort(services, ess, niPortID);

		} catch (Exception ex) {
			response.setException(ex);
			logger.log(Level.FINEST, "Method <getSCSIHostPort> returns with error.", ex);
		}

		return response;
	}

	/*
	 * Get all flashcopy relationship
	 */

	public ESSNIResponse getAllFlashCopyRelationships(NIServices services,
			NIESS ess, String startVol, String endVol) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getAllFlashCopyRelationShips>. start: "
						+ startVol + "; end: " + endVol + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Both ends are hex ID strings on this ESS; the FlashCopy query covers the range from
			// startVol to endVol and returns its relationship list.
			NIVolumeID start = new NIVolumeID((NIESSID) ess.getID(), startVol);
			NIVolumeID end = new NIVolumeID((NIESSID) ess.getID(), endVol);
			NICopyServicesQueryResult result = services.getFlashCopyService()
					.queryRelationship(start, end);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getRelationshipList());
				logger.log(Level.FINEST,
						"Method <getAllFlashCopyRelationShips> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getAllFlashCopyRelationShips> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(
					Level.FINEST,
					"Method <getAllFlashCopyRelationShips> returns with error.");
		}
		return response;
	}

	/*
	 * Get all remote copy relationship
	 */

	public ESSNIResponse getAllRemoteCopyRelationships(NIServices services,
			NIESS ess, String startVol, String endVol) throws Exception {
		logger.log(Level.FINEST,
				"Start running method <getAllRemoteCopyRelationShips>. start: "
						+ startVol + "; end: " + endVol + ".");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Same range query as the FlashCopy version, but through the PPRC service; both ends
			// are built on this ESS.
			NIVolumeID start = new NIVolumeID((NIESSID) ess.getID(), startVol);
			NIVolumeID end = new NIVolumeID((NIESSID) ess.getID(), endVol);
			NICopyServicesQueryResult result = services.getPPRCService()
					.queryRelationship(start, end);
			if (result.isSuccessful()) {
				response.setStatus(true);
				response.setData(result.getRelationshipList());
				logger.log(Level.FINEST,
						"Method <getAllRemoteCopyRelationShips> returns successfully.");
			} else {
				response.setErrorCode(result.getCode());
				logger.log(Level.FINEST,
						"Method <getAllRemoteCopyRelationShips> returns with error: "
								+ result.getCode());
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(
					Level.FINEST,
					"Method <getAllRemoteCopyRelationShips> returns with error.");
		}
		return response;
	}

	/*
	 * Query all known login descriptor
	 */
	public ESSNIResponse queryKnownWWPNs(NIServices services, NIESS ess)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <queryKnownWWPNs>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Collects all known login descriptors by paging. Each call requests up to 128 entries
			// starting at startSequence and appends them. The loop stops when the result reports
			// no more entries. If every page reports 128, calls start at 0, 128, 256 and so on.
			List descriptors = new ArrayList();
			int pageSize = 128;
			int startSequence = 0;
			// The loop has no fixed bound; it ends only on a failed page, the no-more-entries
			// flag, or an exception.
			while (true) {
				logger.log(Level.FINEST, "queryKnowWWPNs(" + ess.toString()
						+ ", " + startSequence + ", " + pageSize + ")");

				NIQueryKnownWWPNResult knownResult;
				knownResult = services.getHostConfigurationService()
						.queryKnownWWPNs((NIESSID) ess.getID(), startSequence,
								pageSize);
				// something has gone awry, so get out
				if (!knownResult.isSuccessful()) {
					// A failed page returns at once with its code, and the descriptors gathered
					// from earlier pages are not returned.
					response.setErrorCode(knownResult.getCode());
					logger.log(Level.FINEST,
							"Method <queryKnownWWPNs> returns with error: "
									+ knownResult.getCode());
					return response;
				}
				NILoginDescriptor[] descs = knownResult.getLoginDescriptors();
				for (int j = 0; j < descs.length; j++) {
					descriptors.add(descs[j]);
				}
				// now decide whether it's time to quit
				if (knownResult.noMoreEnteries()) {
					response.setStatus(true);
					response.setData(descriptors);
					logger.log(Level.FINEST,
							"Method <queryKnownWWPNs> returns successfully.");
					return response;
				} else {
					// The next page starts after the count the service reports for this page, not
					// after pageSize, so a short page moves the start by only what it returned.
					startSequence += knownResult.getCount();
				}
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <queryKnownWWPNs> returns with error.", e);
			return response;
		}
	}

	/*
	 * Query all unknow login descriptor
	 */
	public ESSNIResponse queryUnknownWWPNs(NIServices services, NIESS ess)
			throws Exception {
		logger.log(Level.FINEST, "Start running method <queryUnknownWWPNs>.");
		ESSNIResponse response = new ESSNIResponse();
		try {
			// Same paging as queryKnownWWPNs, using the unknown-WWPN query; the local variable
			// named knownResult holds the unknown result here.
			List descriptors = new ArrayList();
			int pageSize = 128;
			int startSequence = 0;
			while (true) {
				logger.log(Level.FINEST, "queryUnknowWWPNs(" + ess.toString()
						+ ", " + startSequence + ", " + pageSize + ")");

				NIQueryUnknownWWPNResult knownResult;
				knownResult = services.getHostConfigurationService()
						.queryUnknownWWPNs((NIESSID) ess.getID(),
								startSequence, pageSize);
				// something has gone awry, so get out
				if (!knownResult.isSuccessful()) {
					// As in the known query, a failed page drops everything gathered so far and
					// returns only the code.
					response.setErrorCode(knownResult.getCode());
					logger.log(Level.FINEST,
							"Method <queryUnknownWWPNs> returns with error: "
									+ knownResult.getCode());
					return response;
				}
				NILoginDescriptor[] descs = knownResult.getLoginDescriptors();
				for (int j = 0; j < descs.length; j++) {
					descriptors.add(descs[j]);
				}
				// now decide whether it's time to quit
				if (knownResult.noMoreEnteries()) {
					response.setStatus(true);
					response.setData(descriptors);
					logger.log(Level.FINEST,
							"Method <queryUnknownWWPNs> returns successfully.");
					return response;
				} else {
					// Advances by the reported count, as in queryKnownWWPNs, so pages follow one
					// another without gaps as the service counts them.
					startSequence += knownResult.getCount();
				}
			}
		} catch (Exception e) {
			response.setException(e);
			logger.log(Level.FINEST,
					"Method <queryUnknownWWPNs> returns with error.", e);
			return response;
		}
	}
}
