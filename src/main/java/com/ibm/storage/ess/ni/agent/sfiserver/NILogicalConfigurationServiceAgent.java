/*
 * Exposes logical storage configuration: queries, creates, modifies and deletes array sites,
 * arrays, ranks, volumes, LSSs, volume groups, extent pools, auxiliary volumes, virtual ranks, and
 * encryption, resource and performance groups. Most calls pass a resource class name and a
 * matching converter to inherited execute helpers, then adjust the returned lists. Other calls
 * build command byte arrays and register an escrow and result builder under a fresh request ID in
 * the outstanding request table. They then send the commands through the NICpssddInterface
 * singleton and return escrow.issueIou()'s value. NIAgentCache.CACHE supplies LSS ownership, type
 * and volume numbers to both paths.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.NIFilteredQueryAgent;
import com.ibm.storage.ess.ni.agent.common.NIQueryVolSerAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAddressGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArrayConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArraySiteConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAuxVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NILSSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIResourceGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVirtualRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIConfigResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53ResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer1;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer3;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseSummaryInfo;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NISpaceEfficientVolumeQueryBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIVolInitStatusBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultRangeBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupRequest;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankOption;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankWithoutExtents;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.option.config.NIReserveNormalRank;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignReservedRank;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteCKDOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteFBOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIArraySiteImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentDescriptorsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryAllocResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankVolumesResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.util.NICCWBuilderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Extends NIConfigServiceAgent, whose execute helpers and createIdQueryString are called
 * unqualified throughout. The static Class fields below are filled by classForName on first use,
 * so later calls reuse the loaded class.
 */
public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent implements NILogicalConfigurationService {
  /**
   * The logger is created during class initialisation; the ternary both fills agentClass and
   * passes it, so agentClass is set once the class has loaded.
   */
  private static final Logger logger = NILoggerFactory.getLogger((NILogicalConfigurationServiceAgent.agentClass == null) 
		  ? (NILogicalConfigurationServiceAgent.agentClass = classForName("com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent"))
		  : NILogicalConfigurationServiceAgent.agentClass);
  /**
   * Upper bound on IDs per selection string in getVolumes(NIVolumeID[]); 1,234 IDs become
   * ceil(1234/500) = 3 queries of 500, 500 and 234 IDs.
   */
  private static final int VOLUME_QUERY_CHUNK = 500;
  /**
   * Shared singletons: ci sends the command buffers, and ort holds each pending request's escrow
   * and builder under the request ID that is also written into those commands.
   */
  private NICpssddInterface ci = NICpssddInterface.getInstance();
  private NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
  /**
   * Timeout in milliseconds handed to storeOutstandingRequest for the HARD query and apply
   * requests: 60 s, half of DEFAULT_TIMEOUT, which the other command-based requests use.
   */
  private static final long VOL_HARD_TIMEOUT = 60000L;
  /**
   * Written into byte 0 of the generated command arrays; as a signed Java byte, -127 is 0x81,
   * while 24 is 0x18.
   */
  private static final byte OPCODE_RELEASE_ALLOC_SPACE = -127;
  private static final byte OPCODE_PRSD_QUERY = 24;
  /**
   * Sub-query values for byte 6: 82 is ORed in for the space-efficient volume query and 83 for
   * both the summary and the detailed repository queries, while 70 is written directly into byte 6
   * of the 32-byte init-status command.
   */
  private static final byte PRSD_SPACE_EFFICIENT_VOLUME_QUERY = 82;
  private static final byte PRSD_REPOSITORY_ALLOCATION_QUERY = 83;
  private static final byte PRSD_FLASHCOPY_QUERY = 70;
  /**
   * Lengths of the command arrays: 32 bytes for release-allocated-space and 12 bytes for the query
   * commands.
   */
  private static final int MAX_CCW_SIZE_OF_RELEASE_ALLOC_SPACE = 32;
  private static final int MAX_CCW_SIZE_OF_PRSD_QUERY = 12;
  private static final int SUB_ORDER_FC_RELATIONSHIP_TABLE_CCW_LEN = 32;
  /**
   * Bit flags ORed into single command bytes. 16 (0x10) goes into byte 1 for fixed-block LSSs on
   * release, and -128 (0x80) into byte 2 on release and into byte 8 to mark the pool number valid.
   * 1 goes into byte 2 for LSS type 1 on queries, and 64 (0x40) or 32 (0x20) into byte 8 to
   * request detailed-info version 2 or 3.
   */
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B1_FB = 16;
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B2_RELEASE_SE_VOL = -128;
  private static final byte BITFLAG_PRSD_QUERY_B2_FB = 1;
  private static final byte BITFLAG_EXTENT_POOL_ID_VALID = -128;
  private static final byte BITFLAG_DETAILED_INFO_V2 = 64;
  private static final byte BITFLAG_DETAILED_INFO_V3 = 32;
  /**
   * Timeout in milliseconds (120 s) for the space-efficient, release, init-status and query-53
   * requests.
   */
  private static final long DEFAULT_TIMEOUT = 120000L;
  /**
   * Passed to every NIPabsByteOS built here; COMMANDS_TO_BUNDLE caps the entries per sent buffer,
   * so 70 volumes go out as 32, 32 and 6.
   */
  private static final int CCW_TYPE_PSF = 247;
  private static final int COMMANDS_TO_BUNDLE = 32;
  /**
   * LSS type values: FIXED_BLOCK is passed to isType when building release commands, and
   * deleteVolumesSerially uses the matching literals 0 and 1 for the CKD-only and FB-only options.
   */
  private static final byte CKD = 0;
  private static final byte FIXED_BLOCK = 1;
  private static final byte UNKNOWN_TYPE = -1;
  /**
   * Path whose existence makes createVolumes and deleteVolumes fall back to one request per
   * volume; isBatchSupported tests the same path written as a literal, so both must change
   * together.
   */
  private static final String BATCH_VOL_CONFIG_FILE = "/essni/etc/noBatchVolumeConfig";
  /**
   * Largest number of volumes in one batch create or delete call. 150 volumes in one LSS are
   * created as 64, 64 and 22, or deleted as 32, 32, 32, 32 and 22.
   */
  private static final int BATCH_MAX_VOLUMES_FOR_CREATE = 64;
  private static final int BATCH_MAX_VOLUMES_FOR_DELETE = 32;
  /**
   * Lazily loaded classes: each is null-checked, assigned from classForName on first use, and
   * reused by later calls.
   */
  static Class agentClass;
  static Class configQueryResultImplClass;
  static Class extentUsageResultImplClass;
  static Class extentAvailabilityResultImplClass;
  static Class queryRankExtentsResultImplClass;
  static Class extentSummaryResultImplClass;
  static Class volumeMapQueryResultImplClass;
  static Class queryLICFeatureKeysResultImplClass;
  static Class queryVolumeGroupResultImplClass;
  static Class queryVolumeHARDResultClass;
  static Class configResultClass;
  static Class queryRankExtentsAuxVolResultImplClass;
  static Class extentSummaryAuxVolResultImplClass;
  static Class extentUsageVRResultImplClass;
  static Class querySpaceEfficientVolumeResultClass;
  static Class queryVolInitStatusClass;
  static Class queryEncryptionGroupsResultImplClass;
  static Class queryConfigActionsResultImplClass;
  static Class mcLogicalConfigQuery53ResultClass;
  static Class sledRunnerKpipeInterfaceClass;

  /**
   * Queries every array site with no selection string, then setDualLoop folds DDM dual-loop data
   * into the returned sites.
   */
  public NIConfigQueryResult getArraySites(NIESSID essImage) throws NIServerException {
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite", null, new NIArraySiteConverter());
    setDualLoop(result);
    return result;
  }

  /**
   * Same as the all-sites query, but restricted by an ID selection string built by the array-site
   * converter; dual-loop values are filled the same way.
   */
  public NIConfigQueryResult getArraySites(NIArraySiteID[] arraySites) throws NIServerException {
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite", createIdQueryString(arraySites, new NIArraySiteConverter()), new NIArraySiteConverter());
    setDualLoop(result);
    return result; }

  /**
   * Array queries: all arrays, or only those matching the ID selection string.
   */
  public NIConfigQueryResult getArrays(NIESSID essImage) throws NIServerException {
    return executeQuery("IBM.EssArray", null, new NIArrayConverter()); }

  public NIConfigQueryResult getArrays(NIArrayID[] arrays) throws NIServerException {
    return executeQuery("IBM.EssArray", createIdQueryString(arrays, new NIArrayConverter()), new NIArrayConverter());
  }

  /**
   * Create and delete each send one request through the array converter and return its single
   * result.
   */
  public NIConfigCreatedResult createArray(NIArray array) throws NIServerException {
    return executeCreate("IBM.EssArray", array, new NIArrayConverter());
  }

  public NIConfigResult deleteArray(NIArrayID array) throws NIServerException {
    return executeDelete("IBM.EssArray", array, new NIArrayConverter());
  }

  /**
   * Rank queries, with no selection string or with an ID selection string; deleteRank uses the ID
   * form to learn each rank's configuration state.
   */
  public NIConfigQueryResult getRanks(NIESSID essImage) throws NIServerException {
    return executeQuery("IBM.EssRank", null, new NIRankConverter()); }

  public NIConfigQueryResult getRanks(NIRankID[] ranks) throws NIServerException {
    return executeQuery("IBM.EssRank", createIdQueryString(ranks, new NIRankConverter()), new NIRankConverter());
  }

  public NIConfigCreatedResult createRank(NIRank rank) throws NIServerException {
    return executeCreate("IBM.EssRank", rank, new NIRankConverter());
  }

  /**
   * Delegates with NIDeleteRankWithoutExtents as the option.
   */
  public NIConfigResult[] deleteRank(NIRankID[] ranks) throws NIServerException {
    return deleteRank(ranks, NIDeleteRankWithoutExtents.option);
  }

  /**
   * Deletes ranks after moving each one through the steps its configuration state needs. State 3
   * is unassigned; states 0 and 12 are reserved and then unassigned; state 7 is released; any
   * other state is deleted at once. A rank that clears its steps is deleted; a rank that fails a
   * step gets a failure result instead. Results are gathered stage by stage, so their order does
   * not follow the input order.
   */
  public NIConfigResult[] deleteRank(NIRankID[] ranks, NIDeleteRankOption option) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[ranks.length];
    Vector resultList = new Vector();
    NIConfigQueryResult queryResult = getRanks(ranks);
    // When the rank query fails, no rank is touched and each input rank gets a failure result
    // carrying the query's code.
    if (!queryResult.isSuccessful()) {
      for (int x = 0; x < ranks.length; x++) {
        results[x] = new NIConfigResultImpl(ranks[x], queryResult.isSuccessful(), queryResult.getCode());
      }

      return results;
    }
    // Starts with every requested ID; each rank the query returns is removed when classified. The
    // leftovers are IDs the query did not find, and they are reported as successes with code 0 at
    // the end.
    Vector remainingRankList = new Vector();
    for (int x = 0; x < ranks.length; x++) {
      remainingRankList.add(ranks[x]);
    }
    Vector deleteList = new Vector();
    Vector unassignList = new Vector();
    Vector reserveList = new Vector();
    Vector releaseList = new Vector();

    for (int x = 0; x < queryResult.getResourceList().size(); x++) {
      int configState = ((NIRankImpl)queryResult.getResourceList().get(x)).getConfigurationState();
      // State 3 ranks only need unassigning before deletion.
      if (configState == 3)
      {
        unassignList.add(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
        remainingRankList.remove(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
      }
      else if ((configState == 12) || (configState == 0))
      {
        reserveList.add(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
        remainingRankList.remove(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
      } else {
        // State 7 ranks are released and then deleted.
        if (configState == 7)
        {
          releaseList.add(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
          remainingRankList.remove(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
        }
        else {
          // Any other state goes straight to deletion without a preparatory action.
          deleteList.add(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
          remainingRankList.remove(((NIRankImpl)queryResult.getResourceList().get(x)).getID());
        }
      }

    }

    // Reserve failures become final results; only ranks reserved successfully go on to be
    // unassigned.
    Vector reservedRankList = new Vector();
    if (reserveList.size() > 0) {
      NIConfigResult[] reserveResults = reserveRank((NIRankID[])reserveList.toArray(new NIRankID[reserveList.size()]), NIReserveNormalRank.option);
      for (int i = 0; i < reserveResults.length; i++) {
        if (reserveResults[i].isSuccessful())
        {
          reservedRankList.add(reserveResults[i].getResourceID());
        }
        else {
          resultList.add(reserveResults[i]);
        }
      }
    }

    // Unassigns the ranks reserved above; a success joins the delete list. On failure the rank is
    // released. The recorded result is a failure with the unassign code when the release works, or
    // the release's own result when it does not.
    if (reservedRankList.size() > 0) {
      NIConfigResult[] unassignResults = unassignRanks((NIRankID[])reservedRankList.toArray(new NIRankID[reservedRankList.size()]), NIUnassignReservedRank.option);
      for (int i = 0; i < unassignResults.length; i++) {
        if (unassignResults[i].isSuccessful()) {
          deleteList.add(unassignResults[i].getResourceID());
        } else {
          NIConfigResult releaseResult = releaseRank((NIRankID)unassignResults[i].getResourceID());
          if (releaseResult.isSuccessful())
          {
            resultList.add(new NIConfigResultImpl(unassignResults[i].getResourceID(), false, unassignResults[i].getCode()));
          }
          else {
            resultList.add(releaseResult);
          }

        }

      }

    }

    // A successfully released rank is deleted; a failed release is the final result for that rank.
    if (releaseList.size() > 0) {
      for (int i = 0; i < releaseList.size(); i++) {
        NIConfigResult releaseResult = releaseRank((NIRankID)releaseList.get(i));
        if (releaseResult.isSuccessful())
          deleteList.add(releaseResult.getResourceID());
        else {
          resultList.add(releaseResult);
        }
      }
    }
    // State 3 ranks are unassigned with NIUnassignReservedRank, the same option used for freshly
    // reserved ranks; successes are deleted.
    if (unassignList.size() > 0) {
      NIConfigResult[] unassignResults = unassignRanks((NIRankID[])unassignList.toArray(new NIRankID[unassignList.size()]), NIUnassignReservedRank.option);
      for (int i = 0; i < unassignResults.length; i++) {
        if (unassignResults[i].isSuccessful())
          deleteList.add(unassignResults[i].getResourceID());
        else {
          resultList.add(unassignResults[i]);
        }
      }
    }

    // Each delete is attempted one rank at a time, and its result is recorded whether it succeeded
    // or not.
    if (deleteList.size() > 0) {
      for (int i = 0; i < deleteList.size(); i++) {
        NIConfigResult deleteResult = executeDelete("IBM.EssRank", (NIRankID)deleteList.get(i), new NIRankConverter());
        resultList.add(deleteResult);
      }
    }
    for (int x = 0; x < remainingRankList.size(); x++) {
      resultList.add(new NIConfigResultImpl((NIRankID)remainingRankList.get(x), true, 0L));
    }
    results = (NIConfigResult[])resultList.toArray(new NIConfigResult[resultList.size()]);
    return results;
  }

  /**
   * Single-rank reserve using the normal reserve option; returns the only element of the
   * one-element result array.
   */
  public NIConfigResult reserveRank(NIRankID rank) throws NIServerException {
    return reserveRank(new NIRankID[] { rank }, NIReserveNormalRank.option)[0];
  }

  /**
   * One reserve action per rank, with the option converted by a shared converter; results line up
   * with the input indices.
   */
  public NIConfigResult[] reserveRank(NIRankID[] ranks, NIReserveRankOption option) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[ranks.length];
    NIRankConverter conv = new NIRankConverter();
    for (int x = 0; x < ranks.length; x++) {
      results[x] = executeAction("IBM.EssRank", ranks[x], conv, "reserve", conv.toReserveAction(option));
    }
    return results;
  }

  /**
   * Runs the release action on one rank.
   */
  public NIConfigResult releaseRank(NIRankID rank) throws NIServerException {
    NIRankConverter conv = new NIRankConverter();
    return executeAction("IBM.EssRank", rank, conv, "release", conv.toReleaseAction());
  }

  /**
   * Assigns each rank to the given extent pool with one action per rank; the result array matches
   * the input order and length.
   */
  public NIConfigResult[] assignRanks(NIExtentPool extentpool, NIRankID[] ranks) throws NIServerException {
    NIRankConverter conv = new NIRankConverter();
    NIConfigResult[] results = new NIConfigResult[ranks.length];
    for (int x = 0; x < ranks.length; x++) {
      results[x] = executeAction("IBM.EssRank", ranks[x], conv, "assign", conv.toAssignAction(extentpool));
    }
    return results;
  }

  /**
   * Defaults to NIUnassignReservedRank.
   */
  public NIConfigResult[] unassignRanks(NIRankID[] ranks) throws NIServerException {
    return unassignRanks(ranks, NIUnassignReservedRank.option);
  }

  /**
   * One unassign action per rank with the supplied option; results follow input order.
   */
  public NIConfigResult[] unassignRanks(NIRankID[] ranks, NIUnassignRankOption option) throws NIServerException {
    NIRankConverter conv = new NIRankConverter();
    NIConfigResult[] results = new NIConfigResult[ranks.length];
    for (int x = 0; x < ranks.length; x++) {
      results[x] = executeAction("IBM.EssRank", ranks[x], conv, "unassign", conv.toUnassignAction(option));
    }
    return results;
  }

  /**
   * Runs the volume query action on one rank; the result class is loaded lazily and cached for
   * later calls.
   */
  public NIConfigQueryResult queryVolumes(NIRankID rank) throws NIServerException {
    NIRankConverter conv = new NIRankConverter();
    return (NIConfigQueryResult)executeQueryAction("IBM.EssRank", rank, conv, "queryLogicalVolumes", conv.toQueryVolumesAction(),
      configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);
  }

  /**
   * Merges the volumes of several ranks into one success result. The first failing rank's result
   * is returned as is, and the volumes gathered so far are dropped. An empty array yields an empty
   * success.
   */
  public NIConfigQueryResult queryVolumes(NIRankID[] ranks) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    NIConfigQueryResult result = null;
    List resultList = new ArrayList();
    for (int i = 0; i < ranks.length; i++) {
        result = queryVolumes(ranks[i]);
        if (!result.isSuccessful())
        	return result;
        resultList.addAll(result.getResourceList());
    }
    result = new NIConfigQueryResultImpl(resultList, true, 0L);
    return result;
  }

  /**
   * Unlike queryVolumes(NIRankID[]), a failure does not stop the loop: each rank gets its own
   * entry, holding a null volume list and the failing code when its query failed.
   */
  public NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] ranks) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
      NIQueryRankVolumesResult[] rankResultArray = new NIQueryRankVolumesResult[ranks.length];
      for (int i = 0; i < ranks.length; i++) {
          List volList = new ArrayList();
          NIRankConverter conv = new NIRankConverter();
          NIConfigQueryResult result = (NIConfigQueryResult)executeQueryAction("IBM.EssRank", ranks[i], conv, "queryLogicalVolumes", conv.toQueryVolumesAction(),
              configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);
          if (result.isSuccessful()) {
              volList.addAll(result.getResourceList());
              rankResultArray[i] = new NIQueryRankVolumesResultImpl(ranks[i], volList, true, 0L);
          } else {
            rankResultArray[i] = new NIQueryRankVolumesResultImpl(ranks[i], null, false, result.getCode());
          }
      }
      return rankResultArray;
  }

  /**
   * Looks up the LSSs first so each returned volume's ID can carry the LSS ID built by
   * getLogicalSubsystems, whose ESS part comes from the storage facility image query. If the LSS
   * query fails, its result is returned in place of volumes.
   */
  public NIConfigQueryResult getVolumes(NIESSID essImage) throws NIServerException
  {
    NIConfigQueryResult lssResult = getLogicalSubsystems(essImage);
    NIConfigQueryResult result;
    if (lssResult.getCode() != 0) {
      result = lssResult;
    } else {
      result = executeQuery("IBM.EssLogicalVolume", null, new NIVolumeConverter());
      if (result.getCode() == 0) {
        // Swaps each volume's LSS part for the equal LSS ID from the LSS query and keeps the
        // volume and base numbers; a volume whose LSS is not found keeps its own LSS ID.
        for (NIVolumeImpl volume : (List<NIVolumeImpl>) result.getResourceList()) {
          NIVolumeID volId = (NIVolumeID)volume.getID();
          NILSSID lssID = volId.getLSS();
          for (NILSS lss : (List<NILSS>) lssResult.getResourceList()) {
            NILSSID eLSSID = (NILSSID)lss.getID();
            if (eLSSID.equals(lssID)) {
              lssID = eLSSID;

              break;
            }
          }
          volume.setID(new NIVolumeID(lssID, volId.getVolNumber(), volId.getBaseVolumeNum()));
        }
      }
    }
    return result;
  }

  /**
   * Same as getVolumes(NIESSID), but both the LSS query and the volume query are narrowed to the
   * given device type.
   */
  public NIConfigQueryResult getVolumes(NIESSID essImage, NIDeviceType devType)
    throws NIServerException
  {
    NIConfigQueryResult lssResult = getLogicalSubsystems(essImage, devType);
    NIConfigQueryResult result;
    if (lssResult.getCode() != 0) {
      result = lssResult;
    } else {
      result = executeQuery("IBM.EssLogicalVolume", new NIVolumeConverter().toSelectStringWithDeviceType(devType), new NIVolumeConverter());
      if (result.getCode() == 0) {
        for (NIVolumeImpl volume : (List<NIVolumeImpl>) result.getResourceList()) {
          NIVolumeID volId = (NIVolumeID)volume.getID();
          NILSSID lssID = volId.getLSS();
          for (NILSS lss : (List<NILSS>) lssResult.getResourceList()) {
            NILSSID eLSSID = (NILSSID)lss.getID();
            if (eLSSID.equals(lssID)) {
              lssID = eLSSID;

              break;
            }
          }
          volume.setID(new NIVolumeID(lssID, volId.getVolNumber(), volId.getBaseVolumeNum()));
        }
      }
    }
    return result;
  }

  /**
   * Queries the one LSS, then its volumes. If the LSS query returns nothing, the volume result is
   * returned unmodified after a warning. Otherwise every volume ID is rebuilt on the returned LSS
   * ID, whose ESS part includes the cached WWNN, and the list is sorted by natural order.
   */
  public NIConfigQueryResult getVolumes(NILSSID lss) throws NIServerException {
    NIConfigQueryResult lssResult = getLogicalSubsystems(new NILSSID[] { lss });
    NIConfigQueryResult result;
    if (lssResult.getCode() != 0) {
      result = lssResult;
    } else {
      result = executeQuery("IBM.EssLogicalVolume", new NIVolumeConverter().toSelectString(lss), new NIVolumeConverter());
      if (lssResult.getResourceList().size() == 0)
      {
        logger.warning("The elements in the volume array is empty.");
      } else if (result.getCode() == 0) {
        NILSSID newLss = (NILSSID)((NILSS)lssResult.getResourceList().get(0)).getID();
        for (NIVolumeImpl volume : (List<NIVolumeImpl>) result.getResourceList()) {
          NIVolumeID volId = (NIVolumeID)volume.getID();
          volume.setID(new NIVolumeID(newLss, volId.getVolNumber(), volId.getBaseVolumeNum()));
        }
        Collections.sort(result.getResourceList());
      }
    }
    return result;
  }

  /**
   * Returns the LSS query result itself when it failed or found nothing, so in the not-found case
   * callers see code 0 with an empty list.
   */
  public NIConfigQueryResult getVolumes(NILSSID lss, NIDeviceType devType) throws NIServerException
  {
    NIConfigQueryResult lssResult = getLogicalSubsystems(new NILSSID[] { lss });

    if (lssResult.getCode() != 0)
      return lssResult;
    if (lssResult.getResourceList().size() == 0) {
      return lssResult;
    }

    // When the LSS's device type matches the requested one, all its volumes are returned;
    // otherwise the result is an empty success. Asking an FB LSS for CKD volumes yields no volumes
    // and code 0.
    NIDeviceType deviceType = ((NILSS)lssResult.getResourceList().get(0)).getDeviceType();
    if (compareTypes(deviceType, devType)) {
      return getVolumes(lss);
    }
    NIConfigQueryResult result = new NIConfigQueryResultImpl(new Vector(0), true, 0L);

    return result;
  }

  /**
   * Matches by device-type class family only: CKD with CKD, FB with FB, unknown with unknown. A
   * null on either side fails every instanceof test and so gives false.
   */
  private boolean compareTypes(NIDeviceType type1, NIDeviceType type2) {
    boolean typesMatch = false;

    if (((type1 instanceof NIDeviceTypeCKD)) && ((type2 instanceof NIDeviceTypeCKD)))
      typesMatch = true;
    else if (((type1 instanceof NIDeviceTypeFB)) && ((type2 instanceof NIDeviceTypeFB)))
      typesMatch = true;
    else if (((type1 instanceof NIDeviceTypeUnknown)) && ((type2 instanceof NIDeviceTypeUnknown))) {
      typesMatch = true;
    }
    return typesMatch;
  }

  /**
   * Builds a per-array-site dual-loop value by ORing the dual-loop field of every DDM whose disk
   * usage is 2, then stores it on the matching array sites. Two such DDMs with values 1 and 2 on
   * one site give 3. Sites with no such DDM keep their existing value.
   */
  private void setDualLoop(NIConfigQueryResult arraySiteResult) {
    Map alignmentMap = new HashMap();
    NIConfigQueryResult ddmResult = null;
    if ((arraySiteResult == null) || 
      (arraySiteResult.getResourceList() == null)) {
      return;
    }
    // Any exception from the DDM query is caught and logged, so array-site results are still
    // returned, only without dual-loop values.
    try {
      ddmResult = executeQuery("IBM.EssDDM", null, new NIDDMConverter());
    }
    catch (Exception e) {
      logger.debug_general("getArraySites(NIESSID essImage): Unable to set dual loop attribute");
    }
    if (ddmResult != null) {
      for (int x = 0; x < ddmResult.getResourceList().size(); x++) {
        NIStorageDeviceFRU ddm = (NIStorageDeviceFRU)ddmResult.getResourceList().get(x);
        if (ddm.getDiskUsage() == 2)
        {
          NIArraySiteID asID = ddm.getArraySite();
          if (alignmentMap.containsKey(asID)) {
            int alignment = ((Integer)alignmentMap.get(asID)).intValue() | ddm.getDualLoop();
            alignmentMap.put(asID, new Integer(alignment));
          } else {
            alignmentMap.put(asID, new Integer(ddm.getDualLoop()));
          }
        }
      }
    }
    for (int x = 0; x < arraySiteResult.getResourceList().size(); x++) {
      NIArraySiteImpl NIArraySite = (NIArraySiteImpl)arraySiteResult.getResourceList().get(x);
      NIArraySiteID id = (NIArraySiteID)NIArraySite.getID();
      if (alignmentMap.containsKey(id)) {
        NIArraySite.setDualLoop(((Integer)alignmentMap.get(id)).intValue());
      }
    }
  }

  /**
   * Returns an empty success for a null or empty array or a null first element. Otherwise it loads
   * the LSSs and queries volumes in chunks of VOLUME_QUERY_CHUNK IDs. It rebuilds each volume ID
   * on the matching LSS ID as getVolumes(NIESSID) does, and returns the combined list sorted by
   * natural order.
   */
  public NIConfigQueryResult getVolumes(NIVolumeID[] volumeArray) throws NIServerException
  {
    NIConfigQueryResult result = null;
    if ((volumeArray == null) || (volumeArray.length == 0) || volumeArray[0] == null) {
      result = new NIConfigQueryResultImpl(new ArrayList(0), true, 0L);
      return result;
    }
    NIConfigQueryResult lssResult = getLogicalSubsystems(volumeArray[0].getESS());

    List resultList = new ArrayList();
    int code = 0;
    boolean isSuccessful = true;
    if (lssResult.getCode() == 0)
    {
      List volumeArrayList = Arrays.asList(volumeArray);
      // Number of chunks, rounded up; the double division keeps the fraction, so 501 IDs give
      // ceil(1.002) = 2.
      int iteration = (int)Math.ceil(volumeArrayList.size() / (double) VOLUME_QUERY_CHUNK);
      for (int i = 0; i < iteration; i++) {
        // Chunk i covers [i*500, min(i*500+500, size)); the last chunk may be shorter.
        List subVolumeList = volumeArrayList.subList(i * VOLUME_QUERY_CHUNK, Math.min(i * VOLUME_QUERY_CHUNK + VOLUME_QUERY_CHUNK, volumeArrayList.size()));
        NIConfigQueryResult subResult = executeQuery("IBM.EssLogicalVolume", createIdQueryString((NIVolumeID[])subVolumeList.toArray(new NIVolumeID[0]), new NIVolumeConverter()), new NIVolumeConverter());

        code = subResult.getCode();
        isSuccessful = subResult.isSuccessful();
        // A failing chunk stops the loop. Volumes from earlier chunks stay in the list, and the
        // returned result carries that chunk's code and success flag.
        if (code != 0) {
          resultList.addAll(subResult.getResourceList());
          break;
        }
        for (NIVolumeImpl volume : (List<NIVolumeImpl>) subResult.getResourceList()) {
          NIVolumeID volId = (NIVolumeID)volume.getID();
          NILSSID lssID = volId.getLSS();
          for (NILSS lss : (List<NILSS>) lssResult.getResourceList()) {
            NILSSID eLSSID = (NILSSID)lss.getID();
            if (eLSSID.equals(lssID)) {
              lssID = eLSSID;

              break;
            }
          }
          volume.setID(new NIVolumeID(lssID, volId.getVolNumber(), volId.getBaseVolumeNum()));
        }
        resultList.addAll(subResult.getResourceList());
      }
      Collections.sort(resultList);
    }
    else {
      // LSS query failure: that result is returned and no volume is queried.
      result = lssResult;
    }
    if (result == null)
      result = new NIConfigQueryResultImpl(resultList, isSuccessful, code);
    return result;
  }

  /**
   * Creates volumes one request at a time and skips any whose LSS is not owned here, so the
   * returned list can be shorter than the input. A volume failing isCapacityValid gets a fixed
   * failure code without a request. Every result goes through updateVolumeResultWithVRAVRet.
   */
  private ArrayList createVolumesSerially(NIVolume[] volumes, Map vravMap) throws NIServerException
  {
    ArrayList retVals = new ArrayList();
    NIVolumeConverter conv = new NIVolumeConverter();
    for (int x = 0; x < volumes.length; x++) {
      int lssNum = ((NIVolumeID)volumes[x].getID()).getLSS().getLSSNumber();
      if (NIAgentCache.CACHE.isLocallyOwned(lssNum)) {
        NIConfigCreatedResult result;
        if (((NIVolumeImpl)volumes[x]).isCapacityValid()) {
          result = executeCreate("IBM.EssLogicalVolume", volumes[x], conv);
        }
        else
          result = new NIConfigCreatedResultImpl(volumes[x].getID(), false, -1101829735L);

        retVals.add(
          (NIConfigCreatedResult)
          updateVolumeResultWithVRAVRet(volumes[x], vravMap, result));
      }
    }
    return retVals;
  }

  /**
   * Creates volumes while holding this agent's monitor, so VRAV configuration and the creates it
   * serves do not interleave with the synchronized part of another createVolumes or modifyVolumes
   * call. A single volume, or disabled batching, means serial creates; otherwise owned volumes are
   * grouped by LSS and each group is batched. Returns null when nothing produced a result, such as
   * when no volume's LSS is owned here.
   */
  public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes) throws NIServerException {
    NIConfigCreatedResult[] configCreatedResultArray = (NIConfigCreatedResult[])null;
    ArrayList createResultList = new ArrayList();
    NIVolumeConverter conv = new NIVolumeConverter();
    Map vravMap;
    synchronized (this) {
      // VRAV settings are prepared before any create so that their map can adjust each create
      // result.
      vravMap = NISefcStorageAgent.configureVRAV(this, volumes, false);
      if (volumes.length == 1) {
        logger.debug_general("Only one volume is specified. Create volume serially");
        createResultList = createVolumesSerially(volumes, vravMap);
      } else if (!isBatchSupported()) {
        logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Create volumes serially.");
        createResultList = createVolumesSerially(volumes, vravMap);
      }
      else {
        // Volumes are grouped by LSS ID; those whose LSS is not owned here are dropped and get no
        // result. HashMap iteration means the groups, and their results, come in no fixed order.
        HashMap lss2Volumes = new HashMap();
        int i;
        for (i = 0; i < volumes.length; i++) {
          NILSSID lssID = ((NIVolumeID)volumes[i].getID()).getLSS();
          if (NIAgentCache.CACHE.isLocallyOwned(lssID.getLSSNumber()))
          {
            if (lss2Volumes.get(lssID) == null) {
              lss2Volumes.put(lssID, new ArrayList());
            }
            ((ArrayList)lss2Volumes.get(lssID)).add(volumes[i]);
          }
        }
        for (Iterator it = lss2Volumes.keySet().iterator(); it.hasNext(); ) {
          Object key = it.next();
          ArrayList lssVolList = (ArrayList)lss2Volumes.get(key);
          List resultLList = new ArrayList();
          // A lone volume in its LSS is created serially.
          if (lssVolList.size() == 1) {
            logger.debug_general("Only one volume in LSS " + 
              ((NIVolumeID)((NIVolumeImpl)lssVolList.get(0)).getID()).getLSS() + ". Create volume serially");
            resultLList = createVolumesSerially((NIVolume[])lssVolList.toArray(new NIVolume[lssVolList.size()]), vravMap);
          }
          else
          {
            // Batching requires every volume in the LSS to match the first one by isAttriEquals; a
            // single mismatch sends the whole LSS group to serial creation.
            boolean volumeAttriMatched = true;
            for (i = 0; i < lssVolList.size(); i++) {
              volumeAttriMatched = ((NIVolumeImpl)lssVolList.get(0)).isAttriEquals((NIVolumeImpl)lssVolList.get(i));
              if (!volumeAttriMatched) {
                break;
              }
            }
            if (!volumeAttriMatched) {
              logger.debug_general("The attributes of volumes in same LSS are different. Create volumes serially");
              resultLList = createVolumesSerially((NIVolume[])lssVolList.toArray(new NIVolume[lssVolList.size()]), vravMap);
            }
            else {
              // The index shared with the grouping loop is reset to zero before chunking.
              i = 0;
              while (i < lssVolList.size()) {
                List volSublist = new ArrayList();
                // Takes the rest when fewer than BATCH_MAX_VOLUMES_FOR_CREATE remain, else a full
                // 64-volume slice; each slice is a view of the LSS list.
                if (lssVolList.size() - i < BATCH_MAX_VOLUMES_FOR_CREATE) {
                  volSublist = lssVolList.subList(i, lssVolList.size());
                  i = lssVolList.size();
                } else {
                  volSublist = lssVolList.subList(i, i + BATCH_MAX_VOLUMES_FOR_CREATE);
                  i += BATCH_MAX_VOLUMES_FOR_CREATE;
                }

                // One batch create for the whole slice, addressed by the first volume's ID.
                NIConfigBatchResultImpl[] createBatchResults = (NIConfigBatchResultImpl[])executeBatchClassAction("IBM.EssLogicalVolume", 
                  ((NIVolume)volSublist.get(0)).getID(), 
                  conv, 
                  "createVolumes", 
                  conv.toMutipleVolumesCreateAction((NIVolume[])volSublist.toArray(new NIVolume[volSublist.size()])));

                // If the first batch result asks for a retry, the whole slice is created again one
                // volume at a time and the batch results are ignored.
                if (createBatchResults[0].needsReTry()) {
                  logger.warning("Batch creation failed. Retry the operation serially.");
                  resultLList.addAll(createVolumesSerially((NIVolume[])volSublist.toArray(new NIVolume[volSublist.size()]), vravMap));
                }
                else {
                  // A single batch result stands for the whole slice: each volume gets its own
                  // result with that success flag and code.
                  if (createBatchResults.length == 1) {
                    for (int j = 0; j < volSublist.size(); j++) {
                      NIConfigCreatedResultImpl createResult = new NIConfigCreatedResultImpl(((NIVolume)volSublist.get(j)).getID(), createBatchResults[0].isSuccessful(), createBatchResults[0].getCode());
                      resultLList.add(
                        (NIConfigCreatedResult)
                        updateVolumeResultWithVRAVRet((NIVolume)volSublist.get(j), vravMap, createResult));
                    }

                  }
                  else
                  {
                    // With per-volume batch results, the ID comes from the batch result, while the
                    // VRAV check uses the volume at the same position in the slice.
                    for (int k = 0; k < createBatchResults.length; k++) {
                      NIConfigCreatedResultImpl createResult = new NIConfigCreatedResultImpl(createBatchResults[k].getResourceID(), createBatchResults[k].isSuccessful(), createBatchResults[k].getCode());
                      resultLList.add(
                        (NIConfigCreatedResult)
                        updateVolumeResultWithVRAVRet((NIVolume)volSublist.get(k), vravMap, createResult));
                    }
                  }
                }
              }
            }
          }
          createResultList.addAll(resultLList);
        }
      }
    }
    // The array is built only when there are results; otherwise null is returned.
    if (!createResultList.isEmpty()) {
      configCreatedResultArray = (NIConfigCreatedResult[])createResultList.toArray(new NIConfigCreatedResult[createResultList.size()]);
    }
    return configCreatedResultArray;
  }

  /**
   * Replaces a failed result's code with the VRAV map value for the volume's extent pool, but only
   * when all these hold: the volume's allocation method is 1 or 2, the result failed with one of
   * the four listed codes, and the map value is neither 0 nor 1. With method 2, a pool mapped to 7
   * and a failure with a listed code, the result becomes a failure with code 7 of the same result
   * kind. Otherwise the result passes through unchanged.
   */
  private NIConfigResult updateVolumeResultWithVRAVRet(NIVolume volume, Map vravMap, NIConfigResult result)
  {
    boolean needCheck = false;
    // Defaults to 1 so that a missing map entry counts as no override.
    int volId = 1;
    if ((volume.getStorageAllocationMethod() == 1) || (volume.getStorageAllocationMethod() == 2))
    {
      needCheck = true;
      if (vravMap.get(volume.getExtentPool()) != null)
        volId = ((Integer)vravMap.get(volume.getExtentPool())).intValue();
    }
    if ((needCheck) && 
      (!result.isSuccessful()) && (
      (result.getCode() == -1101839271L) || 
      (result.getCode() == -1101851547L) || 
      (result.getCode() == -1101839270L) || 
      (result.getCode() == -1101835195L)))
    {
      // Keeps the kind of result the caller expects: created results stay created results.
      if ((volId != 0) && (volId != 1)) {
        if ((result instanceof NIConfigCreatedResult))
          result = new NIConfigCreatedResultImpl(volume.getID(), false, volId);
        else {
          result = new NIConfigResultImpl(volume.getID(), false, volId);
        }
      }
    }
    return result;
  }

  /**
   * Checks the marker file on every call, so creating or removing it affects the next request; the
   * file's contents are not read.
   */
  private boolean isBatchSupported()
  {
    boolean isSupported = true;
    File batchFile = new File("/essni/etc/noBatchVolumeConfig");
    if (batchFile.exists()) {
      isSupported = false;
    }
    return isSupported;
  }

  /**
   * One plain create per volume, without the ownership filter, capacity check or VRAV handling
   * that createVolumes applies; results follow input order.
   */
  public NIConfigCreatedResult[] createAliasVolumes(NIVolume[] volumes) throws NIServerException
  {
    NIConfigCreatedResult[] results = new NIConfigCreatedResult[volumes.length];
    NIVolumeConverter conv = new NIVolumeConverter();
    for (int x = 0; x < volumes.length; x++) {
      results[x] = executeCreate("IBM.EssLogicalVolume", volumes[x], conv);
    }
    return results;
  }

  /**
   * Deletes with no options.
   */
  public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes) throws NIServerException
  {
    return deleteVolumes(volumes, new NIVolumeDelete[0]);
  }

  /**
   * Wraps the single option in an array.
   */
  public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes, NIVolumeDelete option) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return deleteVolumes(volumes, new NIVolumeDelete[] { option });
  }

  /**
   * Deletes volumes one request each. Options are scanned in order: CKD-only sets the required
   * type to 0 and FB-only to 1, with the later of the two winning; forced is kept as the delete
   * option. A volume is refused with a fixed failure code, and no request, when a type is
   * required, the cache says its LSS has volumes defined, and the LSS is not of that type. Results
   * follow input order.
   */
  private ArrayList deleteVolumesSerially(NIVolumeID[] volumes, NIVolumeDelete[] options)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    int requiredVolType = -1;
    NIVolumeDelete opt = null;
    for (int x = 0; x < options.length; x++) {
      if ((options[x] instanceof NIVolumeDeleteCKDOnly))
        requiredVolType = 0;
      else if ((options[x] instanceof NIVolumeDeleteFBOnly))
        requiredVolType = 1;
      else if ((options[x] instanceof NIVolumeDeleteForced))
        opt = options[x];
    }
    ArrayList resultL = new ArrayList();
    for (int x = 0; x < volumes.length; x++) {
      int lssNum = volumes[x].getLSS().getLSSNumber();
      if ((requiredVolType != -1) && 
        (NIAgentCache.CACHE.areVolumesDefined(lssNum)) && 
        (!NIAgentCache.CACHE.isType(requiredVolType, lssNum))) {
        resultL.add(new NIConfigResultImpl(volumes[x], false, -1099694066L));
      }
      else
      {
        NIVolumeConverter conv = new NIVolumeConverter();
        CtStructuredData cts = conv.toDeleteOption(opt);
        resultL.add(executeDelete("IBM.EssLogicalVolume", volumes[x], cts, conv));
      }
    }
    return resultL;
  }

  /**
   * Deletes serially for a single volume or when batching is disabled. Otherwise it groups volumes
   * by LSS and batch-deletes each group in slices of BATCH_MAX_VOLUMES_FOR_DELETE. Unlike
   * createVolumes there is no ownership filter, so every input volume is grouped. Result order
   * follows the grouping, not the input.
   */
  public NIConfigResult[] deleteVolumes(NIVolumeID[] orgVolumes, NIVolumeDelete[] options) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    ArrayList results = new ArrayList();
    NIVolumeConverter conv = new NIVolumeConverter();
    NIConfigBatchResultImpl[] deleteBatchResults = (NIConfigBatchResultImpl[])null;

    if (orgVolumes.length == 1) {
      logger.debug_general("Only one volume is specified. Delete volume serially");
      results.addAll(deleteVolumesSerially(orgVolumes, options));
    } else if (!isBatchSupported()) {
      logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Delete volumes serially.");
      results.addAll(deleteVolumesSerially(orgVolumes, options));
    } else {
      HashMap lss2Volumes = new HashMap();
      int i;
      for (i = 0; i < orgVolumes.length; i++) {
        if (lss2Volumes.get(orgVolumes[i].getLSS()) == null) {
          lss2Volumes.put(orgVolumes[i].getLSS(), new ArrayList());
        }
        ((ArrayList)lss2Volumes.get(orgVolumes[i].getLSS())).add(orgVolumes[i]);
      }
      // Same option scan as in deleteVolumesSerially; the forced option, if given, is passed into
      // each batch action.
      int requiredVolType = -1;
      NIVolumeDelete opt = null;
      for (int y = 0; y < options.length; y++) {
        if ((options[y] instanceof NIVolumeDeleteCKDOnly))
          requiredVolType = 0;
        else if ((options[y] instanceof NIVolumeDeleteFBOnly))
          requiredVolType = 1;
        else if ((options[y] instanceof NIVolumeDeleteForced)) {
          opt = options[y];
        }
      }
      for (Iterator iter = lss2Volumes.keySet().iterator(); iter.hasNext(); ) {
        Object key = iter.next();
        ArrayList lss = (ArrayList)lss2Volumes.get(key);
        int lssNum = ((NIVolumeID)lss.get(0)).getLSS().getLSSNumber();
        // The type check runs once per LSS group; on a mismatch every volume in the group fails
        // with the fixed code and no request is sent.
        if ((requiredVolType != -1) && 
          (NIAgentCache.CACHE.areVolumesDefined(lssNum)) && 
          (!NIAgentCache.CACHE.isType(requiredVolType, lssNum))) {
          for (int x = 0; x < lss.size(); x++) {
            results.add(new NIConfigResultImpl((NIResourceID)lss.get(x), false, -1099694066L));
          }
        } else if (lss.size() == 1) {
          logger.debug_general("Only one volume in LSS" + ((NIVolumeID)lss.get(0)).getLSS() + ". Delete volume serially.");

          NIVolumeID[] volIdArray = new NIVolumeID[1];
          volIdArray = (NIVolumeID[])lss.toArray(volIdArray);
          results.addAll(deleteVolumesSerially(volIdArray, options));
        } else {
          i = 0;
          while (i < lss.size()) {
            List volSublist = new ArrayList();
            // Takes the rest when fewer than 32 remain, else a 32-volume slice; 40 volumes give 32
            // and then 8.
            if (lss.size() - i < BATCH_MAX_VOLUMES_FOR_DELETE) {
              volSublist = lss.subList(i, lss.size());
              i = lss.size();
            }
            else {
              volSublist = lss.subList(i, i + BATCH_MAX_VOLUMES_FOR_DELETE);
              i += BATCH_MAX_VOLUMES_FOR_DELETE;
            }
            NIVolumeID[] volumes = (NIVolumeID[])volSublist.toArray(new NIVolumeID[volSublist.size()]);
            deleteBatchResults = (NIConfigBatchResultImpl[])executeBatchClassAction("IBM.EssLogicalVolume", 
              (NIResourceID)volSublist.get(0), 
              conv, 
              "deleteVolumes", 
              conv.toMutipleVolumesDeleteAction(volumes, opt));

            // If the first batch result asks for a retry, the slice is deleted one volume at a
            // time instead.
            if (deleteBatchResults[0].needsReTry()) {
              logger.warning("Deletion failed. Retry the operation serially.");
              NIVolumeID[] volArray = (NIVolumeID[])volSublist.toArray(new NIVolumeID[volSublist.size()]);
              results.addAll(deleteVolumesSerially(volArray, options));
            }
            else
            {
              // A single batch result is copied to every volume in the slice; several results are
              // used as returned, each with its own resource ID.
              if (deleteBatchResults.length == 1) {
                for (int j = 0; j < volSublist.size(); j++) {
                  results.add(new NIConfigResultImpl((NIResourceID)volSublist.get(j), deleteBatchResults[0].isSuccessful(), deleteBatchResults[0].getCode()));
                }
              }
              else {
                for (int k = 0; k < deleteBatchResults.length; k++) {
                  results.add(new NIConfigResultImpl(deleteBatchResults[k].getResourceID(), deleteBatchResults[k].isSuccessful(), deleteBatchResults[k].getCode()));
                }
              }
            }
          }
        }
      }
    }
    NIConfigResult[] resultsArray = (NIConfigResult[])results.toArray(new NIConfigResult[results.size()]);
    return resultsArray;
  }

  /**
   * Modifies volumes whose LSS is owned here; others get no result, and null is returned when none
   * are owned. If isAllTSEMigration reports true, each owned volume gets a fixed failure code and
   * nothing is modified. Otherwise, under this agent's monitor, VRAV is configured in modify mode
   * and each volume with valid capacity is modified. Every result passes through
   * updateVolumeResultWithVRAVRet.
   */
  public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIServerException
  {
    List resultList = new ArrayList();
    if (NISefcStorageAgent.isAllTSEMigration(this, volumes)) {
      for (int i = 0; i < volumes.length; i++) {
        int lssNum = ((NIVolumeID)volumes[i].getID()).getLSS().getLSSNumber();
        if (NIAgentCache.CACHE.isLocallyOwned(lssNum)) {
          resultList.add(new NIConfigResultImpl(volumes[i].getID(), false, -1101835166L));
        }
      }
    } else {
      synchronized (this)
      {
        Map vravMap = NISefcStorageAgent.configureVRAV(this, volumes, true);
        for (int i = 0; i < volumes.length; i++) {
          int lssNum = ((NIVolumeID)volumes[i].getID()).getLSS().getLSSNumber();
          if (NIAgentCache.CACHE.isLocallyOwned(lssNum)) {
            NIConfigResult result;
            if (((NIVolumeImpl)volumes[i]).isCapacityValid()) {
              result = executeModify("IBM.EssLogicalVolume", volumes[i], new NIVolumeConverter());
            }
            else {
              result = new NIConfigResultImpl(volumes[i].getID(), false, -1101829735L);
            }
            resultList.add(
              updateVolumeResultWithVRAVRet(volumes[i], vravMap, result));
          }
        }
      }
    }
    NIConfigResult[] resultArray = (NIConfigResult[])null;
    if (!resultList.isEmpty()) {
      resultArray = (NIConfigResult[])resultList.toArray(new NIConfigResult[resultList.size()]);
    }

    return resultArray;
  }

  /**
   * Reads the storage facility image first, then rebuilds every LSS ID on that image's ESS ID
   * while keeping the LSS number and SSID. A failed image query is returned in place of the LSS
   * result. When LSSs come back, the image query must have returned at least one resource, since
   * its first entry is read for each LSS.
   */
  public NIConfigQueryResult getLogicalSubsystems(NIESSID essImage) throws NIServerException {
    NIConfigQueryResult esses = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());
    NIConfigQueryResult result;
    if (esses.getCode() != 0) {
      result = esses;
    } else {
      result = executeQuery("IBM.EssLogicalSubsystem", null, new NILSSConverter());
      if (result.getCode() == 0) {
        for (NILSSImpl lss : (List<NILSSImpl>) result.getResourceList()) {
          lss.setID(new NILSSID((NIESSID)((NIESS)esses.getResourceList().get(0)).getID(), ((NILSSID)lss.getID()).getLSSNumber(), ((NILSSID)lss.getID()).getSSID()));
        }
      }
    }
    return result;
  }

  /**
   * Same as getLogicalSubsystems(NIESSID), with the LSS query narrowed to one device type.
   */
  public NIConfigQueryResult getLogicalSubsystems(NIESSID essImage, NIDeviceType devType)
    throws NIServerException
  {
    NIConfigQueryResult esses = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());
    NIConfigQueryResult result;
    if (esses.getCode() != 0) {
      result = esses;
    } else {
      result = executeQuery("IBM.EssLogicalSubsystem", new NILSSConverter().toSelectStringWithDeviceType(devType), new NILSSConverter());
      if (result.getCode() == 0) {
        for (NILSSImpl lss : (List<NILSSImpl>) result.getResourceList()) {
          lss.setID(new NILSSID((NIESSID)((NIESS)esses.getResourceList().get(0)).getID(), ((NILSSID)lss.getID()).getLSSNumber(), ((NILSSID)lss.getID()).getSSID()));
        }
      }
    }
    return result;
  }

  /**
   * Returns an empty success for a null or empty array or a null first element. Each returned LSS
   * ID is rebuilt on an ESS ID made from the first input's type, plant, sequence and model plus
   * the WWNN held in the agent cache. ESS parts of later inputs therefore play no part in the
   * rebuilt IDs.
   */
  public NIConfigQueryResult getLogicalSubsystems(NILSSID[] lssIDs) throws NIServerException {
    NIConfigQueryResult result = null;
    if ((lssIDs == null) || (lssIDs.length == 0) || lssIDs[0] == null) {
      result = new NIConfigQueryResultImpl(new ArrayList(0), true, 0L);
      return result;
    }
    NIESSID essID = lssIDs[0].getESS();

    NIESSID queryEssID = new NIESSID(essID.getType(), essID.getManufacturePlant(), essID.getSequence(), essID.getModel(), NIAgentCache.CACHE.getWWNN());
    result = executeQuery("IBM.EssLogicalSubsystem", createIdQueryString(lssIDs, new NILSSConverter()), new NILSSConverter());
    if (result.getCode() == 0) {
      for (NILSSImpl lss : (List<NILSSImpl>) result.getResourceList()) {
        lss.setID(new NILSSID(queryEssID, ((NILSSID)lss.getID()).getLSSNumber(), ((NILSSID)lss.getID()).getSSID()));
      }
    }
    return result;
  }

  /**
   * LSS create, delete and modify each send one request per element; the delete and modify results
   * follow input order.
   */
  public NIConfigCreatedResult createLogicalSubsystem(NILSS lss) throws NIServerException {
    return executeCreate("IBM.EssLogicalSubsystem", lss, new NILSSConverter());
  }

  public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lss) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[lss.length];

    for (int x = 0; x < lss.length; x++) {
      results[x] = executeDelete("IBM.EssLogicalSubsystem", lss[x], new NILSSConverter());
    }
    return results;
  }

  public NIConfigResult[] modifyLogicalSubsystems(NILSS[] lss) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[lss.length];

    for (int x = 0; x < lss.length; x++) {
      results[x] = executeModify("IBM.EssLogicalSubsystem", lss[x], new NILSSConverter());
    }
    return results;
  }

  /**
   * Address-group queries, all or by ID.
   */
  public NIConfigQueryResult getAddressGroups(NIESSID essImage) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", null, new NIAddressGroupConverter()); }

  public NIConfigQueryResult getAddressGroups(NIAddressGroupID[] addressGroups) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", createIdQueryString(addressGroups, new NIAddressGroupConverter()).toString(), new NIAddressGroupConverter());
  }

  /**
   * Queries all volume groups, then fetches each group's contents with a separate action:
   * getVolumeMap for the two map-256 types, getVolumeMask for the rest. The first resource of each
   * action result becomes that group's volume list. A failed fetch is logged and the loop goes on,
   * but the returned result becomes a failure with the latest failing code while still holding the
   * full group list.
   */
  public NIConfigQueryResult getVolumeGroups(NIESSID essImage) throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssVolumeGroup", null, new NIVolumeGroupConverter());
    if (result.getCode() != 0) {
      return result;
    }
    for (NIVolumeGroup volGroup : (List<NIVolumeGroup>) result.getResourceList()) {
      NIVolumeGroupType type = volGroup.getType();
      String actionName = (!(type instanceof NIVolumeGroupTypeSCSIMap256)) && 
        (!(type instanceof NIVolumeGroupTypeSCSI520Map256)) ? "getVolumeMask" : "getVolumeMap";

      NIConfigQueryResult volumeResult = (NIConfigQueryResult)executeQueryAction(
        "IBM.EssVolumeGroup", 
        volGroup.getID(), 
        new NIVolumeGroupConverter(), 
        actionName, 
        null, 
        configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);

      if (volumeResult.getCode() != 0) {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        result = new NIConfigQueryResultImpl(result.getResourceList(), false, volumeResult.getCode());
      } else {
        volGroup.setVolumeGroupList((NIVolumeGroupVolumeList)volumeResult.getResourceList().get(0));
      }
    }
    return result;
  }

  /**
   * Same content loading as getVolumeGroups(NIESSID), for the groups matched by the ID selection
   * string.
   */
  public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroups) throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssVolumeGroup", createIdQueryString(volumeGroups, new NIVolumeGroupConverter()), new NIVolumeGroupConverter());
    if (result.getCode() != 0) {
      return result;
    }
    for (NIVolumeGroup volGroup : (List<NIVolumeGroup>) result.getResourceList()) {
      NIVolumeGroupType type = volGroup.getType();
      String actionName = (!(type instanceof NIVolumeGroupTypeSCSIMap256)) && 
        (!(type instanceof NIVolumeGroupTypeSCSI520Map256)) ? "getVolumeMask" : "getVolumeMap";

      NIConfigQueryResult volumeResult = (NIConfigQueryResult)executeQueryAction(
        "IBM.EssVolumeGroup", 
        volGroup.getID(), 
        new NIVolumeGroupConverter(), 
        actionName, 
        null, 
        configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);

      if (volumeResult.getCode() != 0) {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        result = new NIConfigQueryResultImpl(result.getResourceList(), false, volumeResult.getCode());
      } else {
        volGroup.setVolumeGroupList((NIVolumeGroupVolumeList)volumeResult.getResourceList().get(0));
      }
    }
    return result;
  }

  /**
   * Throws NIUnsupportedException for any arguments.
   */
  public NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID vgID, int startVol, int endVol) throws NIServerException
  {
    throw new NIUnsupportedException("The method is unsupported.");
  }

  /**
   * Map-256 groups must carry a volume group list; without one the call throws before any request
   * is sent. Other types are created with whatever content they carry.
   */
  public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volGroup) throws NIServerException
  {
    NIVolumeGroupType type = volGroup.getType();
    if ((volGroup.getVolumeGroupList() == null) && 
      ((type instanceof NIVolumeGroupTypeSCSIMap256) || (type instanceof NIVolumeGroupTypeSCSI520Map256))) {
      throw new NIUnsupportedException("Unsupported downlevel application.");
    }

    return executeCreate("IBM.EssVolumeGroup", volGroup, new NIVolumeGroupConverter());
  }

  public NIConfigResult deleteVolumeGroup(NIVolumeGroupID volGroup) throws NIServerException
  {
    return executeDelete("IBM.EssVolumeGroup", volGroup, new NIVolumeGroupConverter());
  }

  /**
   * Modifies the group's attributes first and returns at once if that fails. It then gathers the
   * group's volume IDs from the volume group list, or, for non-map types without a list, from
   * getVolumeMap. It replaces the contents with changeVolumeMap or changeVolumeMask. A map-256
   * group without a volume group list throws only after the attribute modify has been sent.
   */
  public NIConfigResult modifyVolumeGroup(NIVolumeGroup volGroup) throws NIServerException
  {
    NIConfigResult result = null;
    result = executeModify("IBM.EssVolumeGroup", volGroup, new NIVolumeGroupConverter());
    if (result.getCode() != 0) {
      return result;
    }
    NIVolumeGroupID vgID = (NIVolumeGroupID)result.getResourceID();
    NIVolumeGroupType type = volGroup.getType();
    // Stays empty when a non-map group has neither a list nor a map, so the mask action is sent
    // with an empty ID array.
    NIVolumeID[] volumesInVolumeGroup = new NIVolumeID[0];

    if (volGroup.getVolumeGroupList() == null)
    {
      if ((type instanceof NIVolumeGroupTypeSCSIMap256) || 
        (type instanceof NIVolumeGroupTypeSCSI520Map256)) {
        throw new NIUnsupportedException("Unsupported downlevel application.");
      }
      NIVolumeMap newMap = volGroup.getVolumeMap();
      if (newMap != null)
        volumesInVolumeGroup = newMap.toArray();
    }
    else {
      if ((type instanceof NIVolumeGroupTypeSCSIMap256) || 
        (type instanceof NIVolumeGroupTypeSCSI520Map256)) {
        NIVolumeGroupMap newMap = (NIVolumeGroupMap)volGroup.getVolumeGroupList();
        volumesInVolumeGroup = (NIVolumeID[])newMap.getMapContents().toArray(new NIVolumeID[0]);
      } else {
        NIVolumeGroupVolumeList newVolList = volGroup.getVolumeGroupList();
        volumesInVolumeGroup = (NIVolumeID[])newVolList.getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
      }
    }

    NIConfigResult actionResults = null;
    if ((type instanceof NIVolumeGroupTypeSCSIMap256) || 
      (type instanceof NIVolumeGroupTypeSCSI520Map256))
    {
      actionResults = executeAction("IBM.EssVolumeGroup", 
        vgID, 
        new NIVolumeGroupConverter(), 
        "changeVolumeMap", (
        NItoMcConverter.toChangeVolumeMap(volumesInVolumeGroup)));
    }
    else {
      actionResults = executeAction("IBM.EssVolumeGroup", 
        vgID, 
        new NIVolumeGroupConverter(), 
        "changeVolumeMask", (
        NItoMcConverter.toChangeVolumeMask(volumesInVolumeGroup)));
    }

    // A failed content change turns the result into a created-result failure on the group ID with
    // the action's code; after a successful change the modify result is returned.
    if (actionResults.getCode() != 0) {
      result = new NIConfigCreatedResultImpl(vgID, false, actionResults.getCode());
    }
    return result;
  }

  /**
   * Extent usage for one rank through a query action; the array form calls it once per rank, in
   * input order.
   */
  public NIExtentUsageResult queryExtentUsage(NIRankID rank) throws NIServerException {
    NIRankConverter conv = new NIRankConverter();
    return (NIExtentUsageResult)executeQueryAction("IBM.EssRank", rank, conv, "queryExtentUsage", conv.toQueryExtentUsageAction(),
      extentUsageResultImplClass == null ? (extentUsageResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIExtentUsageResultImpl")) : extentUsageResultImplClass);
  }

  public NIExtentUsageResult[] queryExtentUsage(NIRankID[] ranks) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
      NIExtentUsageResult[] resultArray = new NIExtentUsageResult[ranks.length];
      for (int xu = 0; xu < ranks.length; xu++) {
          resultArray[xu] = queryExtentUsage(ranks[xu]);
      }
      return resultArray;
  }

  /**
   * Extent pool query, create, delete and modify go through the segment-pool resource class and
   * the extent-pool converter; delete and modify return one result per input, in order.
   */
  public NIConfigQueryResult getExtentPools(NIESSID essImage) throws NIServerException {
    return executeQuery("IBM.EssSegmentPool", null, new NIExtentPoolConverter()); }

  public NIConfigQueryResult getExtentPools(NIExtentPoolID[] extentPools) throws NIServerException {
    return executeQuery("IBM.EssSegmentPool", createIdQueryString(extentPools, new NIExtentPoolConverter()), new NIExtentPoolConverter());
  }

  public NIConfigCreatedResult createExtentPool(NIExtentPool extentPool) throws NIServerException {
    return executeCreate("IBM.EssSegmentPool", extentPool, new NIExtentPoolConverter());
  }

  public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] extentPools) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[extentPools.length];
    for (int x = 0; x < extentPools.length; x++) {
      results[x] = executeDelete("IBM.EssSegmentPool", extentPools[x], new NIExtentPoolConverter());
    }
    return results;
  }

  public NIConfigResult[] modifyExtentPool(NIExtentPool[] extentPools) throws NIServerException {
    NIConfigResult[] results = new NIConfigResult[extentPools.length];
    for (int x = 0; x < extentPools.length; x++) {
      results[x] = executeModify("IBM.EssSegmentPool", extentPools[x], new NIExtentPoolConverter());
    }
    return results;
  }

  /**
   * Extent availability for one pool through a query action; the array form calls it once per
   * pool.
   */
  public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPool) throws NIServerException {
    NIExtentPoolConverter conv = new NIExtentPoolConverter();
    return (NIExtentAvailabilityResult)executeQueryAction("IBM.EssSegmentPool", extentPool, conv, "queryExtentAvailability", conv.toQueryExtentAvailabilityAction(),
      extentAvailabilityResultImplClass == null ? (extentAvailabilityResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl")) : extentAvailabilityResultImplClass);
  }

  public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPools) throws NIServerException {
    NIExtentAvailabilityResult[] resultArray = new NIExtentAvailabilityResult[extentPools.length];
    for (int x = 0; x < resultArray.length; x++) {
      resultArray[x] = queryExtentAvailability(extentPools[x]);
    }
    return resultArray;
  }

  /**
   * Runs the detailed version-3 query on the pools owned here and maps each response to real and
   * virtual extent descriptors. The query returns a one-element array holding an IOU, which is
   * redeemed into the per-pool array; an interrupt becomes NIUnavailableServerException with
   * argument 6. The output has one entry per response, not per input pool, and is empty when no
   * requested pool is owned here.
   */
  public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPools) throws NIServerException {
    NIMcLogicalConfigQuery53Result[] query53Result = null;
    try {
      query53Result = mcQuery53DetailedInfo(extentPools, 3);
      if ((query53Result.length > 0) && ((query53Result[0] instanceof NIIou)))
        query53Result = (NIMcLogicalConfigQuery53Result[])((NIIou)query53Result[0]).redeem();
    }
    catch (InterruptedException ex)
    {
      throw new NIUnavailableServerException(6);
    }
    NIExtentDescriptorsResultImpl[] returnArray = new NIExtentDescriptorsResultImpl[query53Result.length];
    for (int x = 0; x < query53Result.length; x++) {
      if (query53Result[x].isSuccessful()) {
        logger.debug_detailed("query53Result[" + x + "] == {" + query53Result[x] + "}.");
        NIMcQuery53ResponseDetailedInfoVer3 detailedInfoVer3 = null;
        NIVirtualExtentDescriptor virtualExtntDescriptor = null;
        detailedInfoVer3 = (NIMcQuery53ResponseDetailedInfoVer3)query53Result[x].getDetailedInfo();
        // Pool ID = the response's ESS ID plus the pool number reported in the detailed info.
        NIExtentPoolID extntPoolID = new NIExtentPoolID((NIESSID)query53Result[x].getResourceID(), detailedInfoVer3.getExtentPoolID());
        NIRealExtentDescriptor realExtntDescriptor = new NIRealExtentDescriptor(extntPoolID, detailedInfoVer3.getSizeOfExtentPool(), detailedInfoVer3.getStdVolsCapConfigured(), detailedInfoVer3.getRealCapConsumedForESE(), detailedInfoVer3.getSizeOfRepository(), detailedInfoVer3.getRealCapConsumedForVR(), detailedInfoVer3.getRealCapInPreparationPhase(), detailedInfoVer3.getAllocatedRealCapForSrcDer(), detailedInfoVer3.getAllocatedRealCapForTgtDer());

        virtualExtntDescriptor = new NIVirtualExtentDescriptor(extntPoolID, detailedInfoVer3.getSizeOfVirCap(), detailedInfoVer3.getEseVolsVirCapConfigured(), detailedInfoVer3.getTseVolsVirCapConfigured(), detailedInfoVer3.getVirCapInPreparationPhase(), detailedInfoVer3.getAllocatedVirtualCapacity(), detailedInfoVer3.getReservedVirtualCapacity(), detailedInfoVer3.getAvailableVirtualCapacity());

        returnArray[x] = new NIExtentDescriptorsResultImpl(true, 0L, extntPoolID, realExtntDescriptor, virtualExtntDescriptor);
      }
      else {
        // A failed response carries only its code; pool ID and descriptors are null.
        returnArray[x] = new NIExtentDescriptorsResultImpl(false, query53Result[x].getCode(), null, null, null);
      }
    }

    return returnArray;
  }

  /**
   * Rank extents for one volume through a query action; the array form repeats it for each volume
   * with a fresh converter.
   */
  public NIQueryRankExtentsResult queryRankExtents(NIVolumeID volume) throws NIServerException {
    NIVolumeConverter conv = new NIVolumeConverter();
    return (NIQueryRankExtentsResult)executeQueryAction("IBM.EssLogicalVolume", volume, conv, "queryRankExtents", conv.toQueryRankExtentsAction(),
      queryRankExtentsResultImplClass == null ? (queryRankExtentsResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl")) : queryRankExtentsResultImplClass);
  }

  public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] volumes) throws NIServerException
  {
    NIQueryRankExtentsResult[] resultArray = new NIQueryRankExtentsResult[volumes.length];
    for (int xu = 0; xu < volumes.length; xu++) {
      NIVolumeConverter conv = new NIVolumeConverter();
      resultArray[xu] = ((NIQueryRankExtentsResult)executeQueryAction("IBM.EssLogicalVolume", volumes[xu], conv, "queryRankExtents", conv.toQueryRankExtentsAction(),
        queryRankExtentsResultImplClass == null ? (queryRankExtentsResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl")) : queryRankExtentsResultImplClass));
    }

    return resultArray;
  }

  /**
   * Extent summary per volume: one query action each, a shared converter, results in input order.
   */
  public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumes) throws NIServerException {
    NIVolumeConverter conv = new NIVolumeConverter();
    NIExtentSummaryResult[] resultArray = new NIExtentSummaryResult[volumes.length];
    for (int xu = 0; xu < volumes.length; xu++) {
      resultArray[xu] = ((NIExtentSummaryResult)executeQueryAction("IBM.EssLogicalVolume", volumes[xu], conv, "queryExtentSummary", conv.toQueryExtentSummaryAction(),
        extentSummaryResultImplClass == null ? (extentSummaryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl")) : extentSummaryResultImplClass));
    }
    return resultArray;
  }

  /**
   * Throws NIUnsupportedException for any ESS.
   */
  public NIConfigResult getFBVolumeFormatStatus(NIESSID essImage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Method not supported in 2105.");
  }

  /**
   * Volume map of one volume group through a query action.
   */
  public NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID volumeGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeGroupConverter conv = new NIVolumeGroupConverter();
    return (NIVolumeMapQueryResult)executeQueryAction("IBM.EssVolumeGroup", volumeGroup, conv, "getVolumeMap", conv.toQueryVolumeMapAction(),
      volumeMapQueryResultImplClass == null ? (volumeMapQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIVolumeMapQueryResultImpl")) : volumeMapQueryResultImplClass);
  }

  /**
   * Installs the feature key through an action on the given storage facility image.
   */
  public NIConfigResult installFeatureKey(NIESSID essImage, String featureKey) throws NIServerException
  {
    NIESSConverter conv = new NIESSConverter();
    return executeAction("IBM.EssStorageFacilityImage", essImage, conv, "installLICFeatureKey", conv.toInstallLICFeatureKeyAction(featureKey));
  }

  /**
   * Lists the installed feature keys through a query action on the image.
   */
  public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID essImage) throws NIServerException {
    NIESSConverter conv = new NIESSConverter();
    return (NIQueryLICFeatureKeysResult)executeQueryAction("IBM.EssStorageFacilityImage", essImage, conv, "queryLICFeatureKeys", conv.toQueryLICFeatureKeysAction(),
      queryLICFeatureKeysResultImplClass == null ? (queryLICFeatureKeysResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl")) : queryLICFeatureKeysResultImplClass);
  }

  /**
   * Finds the groups holding the volume with a class-level query action on the volume's ESS, then
   * loads those groups with their contents. A failed lookup gives a failure with a null list; no
   * groups gives an empty success.
   */
  public NIConfigQueryResult getVolumeGroups(NIVolumeID volume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeGroupConverter conv = new NIVolumeGroupConverter();
    NIQueryVolumeGroupResult queryResult = (NIQueryVolumeGroupResult)executeQueryClassAction("IBM.EssVolumeGroup", volume.getESS(), conv, "queryVolumeGroups", conv.toQueryVolumeGroupsVolumes(volume), queryVolumeGroupResultImplClass == null ? (queryVolumeGroupResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryVolumeGroupResultImpl")) : queryVolumeGroupResultImplClass);

    if (queryResult.getCode() != 0)
    {
      return new NIConfigQueryResultImpl(null, false, queryResult.getCode());
    }if (queryResult.getVolumeGroupIDs().length == 0) {
      return new NIConfigQueryResultImpl(new Vector(), true, queryResult.getCode());
    }
    return getVolumeGroups(queryResult.getVolumeGroupIDs());
  }

  /**
   * Delegates to NIQueryVolSerAgent.
   */
  public NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lssId) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NIQueryVolSerAgent.queryVolumeSerial(lssId);
  }

  /**
   * Sends one HARD query per volume, each carrying the one request ID under which the builder and
   * escrow were registered before the first send. The same request object is reused, with only its
   * LSS and volume numbers changed per volume. The combined result from issueIou is returned as a
   * one-element array.
   */
  public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] volumeIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIQueryVolumeHARDResultBuilder builder = new NIQueryVolumeHARDResultBuilder(volumeIDs);
    Integer id = ort.getNIRequestID().generateRequestID();
    NIFbIoctlLunHard fbIoctlLunHard = new NIFbIoctlLunHard();
    fbIoctlLunHard.essniTagID = id;
    NIQueryVolumeHARDResult response = null;

    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(queryVolumeHARDResultClass == null ? (queryVolumeHARDResultClass = classForName("com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult")) : queryVolumeHARDResultClass);
    ort.storeOutstandingRequest(id, escrow, builder, VOL_HARD_TIMEOUT);

    for (int i = 0; i < volumeIDs.length; i++) {
      // Keeps only the low eight bits: LSS 0x1A becomes byte 0x1A, and a value of 300 would become
      // 44.
      fbIoctlLunHard.lssNum = (byte)(volumeIDs[i].getLSS().getLSSNumber() & 0xFF);
      fbIoctlLunHard.volNum = (byte)(volumeIDs[i].getVolNumber() & 0xFF);
      ci.sendSyncRequest(3, fbIoctlLunHard);
    }
    // The result is taken only after every request has been sent.
    response = (NIQueryVolumeHARDResult)escrow.issueIou();
    return new NIQueryVolumeHARDResult[] { response };
  }

  /**
   * Expands the span from startVolume to lastVolume into (LSS, volume) byte pairs for existing
   * volumes in locally owned LSSs, using the cache's first and last volume numbers for interior
   * LSSs. Start 0x10/0xF0 and last 0x12/0x05 cover LSS 0x10 from 0xF0 to its last volume, every
   * volume of 0x11, and LSS 0x12 from its first volume to 0x05. With no matching volume it logs
   * and returns null, not an empty array.
   */
  public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID startVolume, NIVolumeID lastVolume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    Vector volRanges = null;
    NIQueryVolumeHARDResult[] resultArray = null;
    NILSSID startLssID = startVolume.getLSS();
    NILSSID lastLssID = lastVolume.getLSS();
    int startLss = startLssID.getLSSNumber();
    int lastLss = lastLssID.getLSSNumber();
    volRanges = new Vector();
    if (startLss == lastLss) {
      buildVolRangeForLss(startLss, startVolume.getVolNumber(), lastVolume.getVolNumber(), volRanges);
    }
    else {
      buildVolRangeForLss(startLss, startVolume.getVolNumber(), NIAgentCache.CACHE.getLastVolNum(startLss), volRanges);
      // Interior LSSs lie strictly between the two ends; if lastLss is below startLss this loop is
      // skipped and only the two end LSSs are scanned.
      for (int currentLss = startLss + 1; currentLss < lastLss; currentLss++) {
        buildVolRangeForLss(currentLss, 
          NIAgentCache.CACHE.getFirstVolNum(currentLss), 
          NIAgentCache.CACHE.getLastVolNum(currentLss), 
          volRanges);
      }

      buildVolRangeForLss(lastLss, NIAgentCache.CACHE.getFirstVolNum(lastLss), lastVolume.getVolNumber(), volRanges);
    }

    int rangeCount = volRanges.size();
    if (rangeCount > 0) {
      // The builder is given the range ends and the number of commands to expect.
      NIQueryVolumeHARDResultRangeBuilder builder = new NIQueryVolumeHARDResultRangeBuilder(startVolume, lastVolume, rangeCount);
      Integer id = ort.getNIRequestID().generateRequestID();
      NIQueryVolumeHARDResult response = null;
      NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(queryVolumeHARDResultClass == null ? (queryVolumeHARDResultClass = classForName("com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult")) : queryVolumeHARDResultClass);
      ort.storeOutstandingRequest(id, escrow, builder, VOL_HARD_TIMEOUT);
      NIFbIoctlLunHard fbIoctlLunHard = new NIFbIoctlLunHard();
      fbIoctlLunHard.essniTagID = id;

      for (int xu = 0; xu < rangeCount; xu++) {
        byte[] volRangeArray = (byte[])volRanges.get(xu);
        fbIoctlLunHard.lssNum = volRangeArray[0];
        fbIoctlLunHard.volNum = volRangeArray[1];
        ci.sendSyncRequest(3, fbIoctlLunHard);
      }
      response = (NIQueryVolumeHARDResult)escrow.issueIou();
      resultArray = new NIQueryVolumeHARDResult[] { response };
    } else {
      logger.debug_general("no volumes for this cluster");
    }
    return resultArray;
  }

  /**
   * Adds a two-byte pair for each volume number in [startVol, endVol] that the cache reports as
   * existing, but only when the LSS exists and is owned here. Both numbers are cast to byte,
   * keeping their low eight bits.
   */
  private void buildVolRangeForLss(int LSS, int startVol, int endVol, Vector volRanges)
  {
    if (NIAgentCache.CACHE.exists(LSS))
      if (NIAgentCache.CACHE.isLocallyOwned(LSS))
        for (int volume = startVol; volume <= endVol; volume++)
          if (NIAgentCache.CACHE.exists(LSS, volume)) {
            byte[] volRangeArray = new byte[2];
            volRangeArray[0] = ((byte)LSS);
            volRangeArray[1] = ((byte)volume);
            volRanges.add(volRangeArray);
          }
  }

  /**
   * Applies HARD extents with one tagged request per volume; all requests share one request ID,
   * whose builder and escrow are registered before sending. The combined result comes back as a
   * one-element array. Each request uses extent format 1 with 24-byte extent specifications.
   */
  public NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] hardData) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeHARDResultBuilder builder = new NIVolumeHARDResultBuilder(hardData);
    Integer id = ort.getNIRequestID().generateRequestID();
    NIFbIoctlLunHard fbIoctlLunHard = new NIFbIoctlLunHard();
    fbIoctlLunHard.extentFormat = 1;
    fbIoctlLunHard.extentSpecificationLen = 24;
    fbIoctlLunHard.essniTagID = id;
    NIConfigResult response = null;

    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(configResultClass == null ? (configResultClass = classForName("com.ibm.storage.ess.ni.application.results.NIConfigResult")) : configResultClass);
    ort.storeOutstandingRequest(id, escrow, builder, VOL_HARD_TIMEOUT);
    for (int i = 0; i < hardData.length; i++) {
      NIVolumeID volumeID = (NIVolumeID)hardData[i].getID();
      fbIoctlLunHard.lssNum = (byte)(volumeID.getLSS().getLSSNumber() & 0xFF);
      fbIoctlLunHard.volNum = (byte)(volumeID.getVolNumber() & 0xFF);

      Vector hardList = hardData[i].getHARDList();

      int extentListSize = hardList.size();

      // At most 32 extents are copied into the request's extent array.
      if (extentListSize > 32) {
        extentListSize = 32;
      }

      for (int j = 0; j < extentListSize; j++) {
        NIFbHARDExtent hardExtent = (NIFbHARDExtent)hardList.get(j);
        fbIoctlLunHard.hardExtents[j] = hardExtent;
      }

      fbIoctlLunHard.numExtents = ((short)hardList.size());
      // Data length = extent count times the 24-byte specification length; 3 extents give 72.
      fbIoctlLunHard.extentDataLen = (fbIoctlLunHard.numExtents * fbIoctlLunHard.extentSpecificationLen);
      ci.sendSyncRequest(2, fbIoctlLunHard);
    }

    response = (NIConfigResult)escrow.issueIou();
    return new NIConfigResult[] { response };
  }

  /**
   * Aux volume create, delete and modify send one request per element and return results in input
   * order.
   */
  public NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] auxVolumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigCreatedResult[] configCreatedResultArray = new NIConfigCreatedResult[auxVolumes.length];
    NIAuxVolumeConverter conv = new NIAuxVolumeConverter();

    for (int xv = 0; xv < auxVolumes.length; xv++) {
      configCreatedResultArray[xv] = executeCreate("IBM.EssAuxiliaryVolume", auxVolumes[xv], conv);
    }

    return configCreatedResultArray;
  }

  public NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] auxVolumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigResult[] configResultArray = new NIConfigResult[auxVolumes.length];
    for (int xv = 0; xv < auxVolumes.length; xv++) {
      configResultArray[xv] = executeDelete("IBM.EssAuxiliaryVolume", auxVolumes[xv], new NIAuxVolumeConverter());
    }
    return configResultArray;
  }

  /**
   * Aux volume queries: all, by aux volume ID, or by extent pool.
   */
  public NIConfigQueryResult getAuxVolumes(NIESSID essImage) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssAuxiliaryVolume", null, new NIAuxVolumeConverter());
  }

  public NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] auxVolumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssAuxiliaryVolume", createIdQueryString(auxVolumes, new NIAuxVolumeConverter()), new NIAuxVolumeConverter());
  }

  /**
   * The selection string is built from the extent pool IDs by the extent-pool converter, while the
   * returned rows are converted as aux volumes.
   */
  public NIConfigQueryResult getAuxVolumes(NIExtentPoolID[] extentPools) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssAuxiliaryVolume", createIdQueryString(extentPools, new NIExtentPoolConverter()), new NIAuxVolumeConverter());
  }

  public NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] auxVolumes) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigResult[] configResults = new NIConfigResult[auxVolumes.length];
    for (int x = 0; x < auxVolumes.length; x++) {
      configResults[x] = executeModify("IBM.EssAuxiliaryVolume", auxVolumes[x], new NIAuxVolumeConverter());
    }
    return configResults;
  }

  /**
   * Virtual rank queries, all or by ID.
   */
  public NIConfigQueryResult getVirtualRanks(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssVirtualRank", null, new NIVirtualRankConverter());
  }

  public NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] vrID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssVirtualRank", createIdQueryString(vrID, new NIVirtualRankConverter()), new NIVirtualRankConverter());
  }

  /**
   * Aux volumes on one rank through a query action.
   */
  public NIConfigQueryResult queryAuxVolumes(NIRankID rankID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIRankConverter conv = new NIRankConverter();
    return (NIConfigQueryResult)executeQueryAction("IBM.EssRank", rankID, conv, "queryAuxiliaryVolumes", conv.toQueryAuxVolumesAction(),
      configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);
  }

  /**
   * Volumes on one virtual rank through a query action.
   */
  public NIConfigQueryResult queryVolumes(NIVirtualRankID vrID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVirtualRankConverter conv = new NIVirtualRankConverter();
    return (NIConfigQueryResult)executeQueryAction("IBM.EssVirtualRank", vrID, conv, "queryLogicalVolumes", conv.toQueryVolumesAction(),
      configQueryResultImplClass == null ? (configQueryResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl")) : configQueryResultImplClass);
  }

  /**
   * Same merge and first-failure rule as queryVolumes(NIRankID[]).
   */
  public NIConfigQueryResult queryVolumes(NIVirtualRankID[] vrIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigQueryResult result = null;
    List resultList = new ArrayList();
    for (int i = 0; i < vrIDs.length; i++) {
      result = queryVolumes(vrIDs[i]);
      if (!result.isSuccessful()) {
        return result;
      }
      resultList.addAll(result.getResourceList());
    }
    result = new NIConfigQueryResultImpl(resultList, true, 0L);
    return result;
  }

  /**
   * Rank extents of one aux volume through a query action.
   */
  public NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(NIAuxVolumeID auxVolumeID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIAuxVolumeConverter conv = new NIAuxVolumeConverter();
    return (NIQueryRankExtentsAuxVolResult)executeQueryAction("IBM.EssAuxiliaryVolume", auxVolumeID, conv, "queryRankExtents", conv.toQueryRankExtentsAction(),
      queryRankExtentsAuxVolResultImplClass == null ? (queryRankExtentsAuxVolResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryRankExtentsAuxVolResultImpl")) : queryRankExtentsAuxVolResultImplClass);
  }

  /**
   * Extent summary per aux volume, results in input order.
   */
  public NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(NIAuxVolumeID[] auxVolumeIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIAuxVolumeConverter conv = new NIAuxVolumeConverter();
    NIExtentSummaryAuxVolResult[] resultArray = new NIExtentSummaryAuxVolResult[auxVolumeIDs.length];
    for (int xu = 0; xu < auxVolumeIDs.length; xu++) {
      resultArray[xu] = ((NIExtentSummaryAuxVolResult)executeQueryAction("IBM.EssAuxiliaryVolume", auxVolumeIDs[xu], conv, "queryExtentSummary", conv.toQueryExtentSummaryAction(),
        extentSummaryAuxVolResultImplClass == null ? (extentSummaryAuxVolResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIExtentSummaryAuxVolResultImpl")) : extentSummaryAuxVolResultImplClass));
    }
    return resultArray;
  }

  /**
   * One extent usage query per virtual rank, results in input order.
   */
  public NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] vrIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIExtentUsageVRResult[] returnArray = new NIExtentUsageVRResult[vrIDArray.length];
    for (int x = 0; x < vrIDArray.length; x++) {
      returnArray[x] = queryExtentUsageVR(vrIDArray[x]);
    }
    return returnArray;
  }

  private NIExtentUsageVRResult queryExtentUsageVR(NIVirtualRankID vrID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVirtualRankConverter conv = new NIVirtualRankConverter();
    return 
      (NIExtentUsageVRResult)executeQueryAction("IBM.EssVirtualRank", vrID, conv, "queryExtentUsage", conv
      .toQueryExtentUsageAction(), extentUsageVRResultImplClass == null ? (extentUsageVRResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIExtentUsageVRResultImpl")) : extentUsageVRResultImplClass);
  }

  /**
   * Queries each volume's space-efficient state in PSF buffers of at most 32 commands under one
   * request ID, after registering escrow and builder with the 120 s timeout. Each entry carries
   * its command, a countdown of entries left in its buffer, and a 16-byte tag with the volume's
   * overall index. For 70 volumes the buffers hold 32, 32 and 6 entries; the last buffer's
   * countdowns run 6 to 1 and its indices 64 to 69.
   */
  public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(NIVolumeID[] volumeIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(querySpaceEfficientVolumeResultClass == null ? (querySpaceEfficientVolumeResultClass = classForName("com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult")) : querySpaceEfficientVolumeResultClass);

    Integer id = ort.getNIRequestID().generateRequestID();
    NIQuerySpaceEfficientVolumeResult[] qsevrArray = (NIQuerySpaceEfficientVolumeResult[])null;
    int volumeCount = volumeIDs.length;
    NISpaceEfficientVolumeQueryBuilder builder = new NISpaceEfficientVolumeQueryBuilder(volumeIDs);
    // The tag buffer is rewritten for every entry: storeNumberIntoCCW puts the running index into
    // bytes 0 to 3.
    byte[] ccw = new byte[16];
    ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);
    int counter = 0;
    NIPabsByteOS os1;
    while (counter < volumeCount) {
      os1 = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue());
      int store = 0;
      // A full bundle while at least 32 volumes remain, otherwise the remainder.
      if (volumeCount - counter >= COMMANDS_TO_BUNDLE)
        store = COMMANDS_TO_BUNDLE;
      else {
        store = volumeCount - counter;
      }
      for (int y = 0; y < store; y++) {
        int lssNumber = volumeIDs[counter].getLSS().getLSSNumber();
        int volumeNumber = volumeIDs[counter].getVolNumber();
        byte[] ba1 = createCCWforSpaceEfficientVolumeQuery(volumeIDs[counter]);
        NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, counter);
        // store - y counts down, so the final entry of each buffer gets 1.
        os1.addPabiArray(ba1, store - y, ba1.length, lssNumber, volumeNumber, ccw);
        counter++;
      }
      // A buffer is sent only after all its entries are added, then closed; a new buffer is opened
      // for the next bundle.
      ci.sendRequest(os1.toByteArray());
      os1.closeOS();
    }
    qsevrArray = new NIQuerySpaceEfficientVolumeResult[] { (NIQuerySpaceEfficientVolumeResult)escrow.issueIou() };

    return qsevrArray;
  }

  /**
   * Runs the summary query and builds one repository result per extent pool in the summary; each
   * pool ID comes from the response's ESS ID and the pool number. An IOU is redeemed first, and an
   * interrupt becomes NIUnavailableServerException with argument 6. An empty summary gives an
   * empty array; a failed query gives one failure keyed by the requested ESS ID.
   */
  public NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(NIESSID essID)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIMcLogicalConfigQuery53Result query53Result = null;
    try {
      query53Result = mcQuery53SummaryInfo(essID);
      if ((query53Result instanceof NIIou)) {
        query53Result = (NIMcLogicalConfigQuery53Result)((NIIou)query53Result).redeem();
      }
    }
    catch (InterruptedException ex)
    {
      throw new NIUnavailableServerException(6);
    }
    NIQueryExtentPoolRepositoryResultImpl[] ret = null;
    if (query53Result.isSuccessful()) {
      NIMcQuery53ResponseSummaryInfo[] summaryInfoArray = query53Result.getSummaryInfoArray();
      NIESSID queryessID = (NIESSID)query53Result.getResourceID();
      ret = new NIQueryExtentPoolRepositoryResultImpl[summaryInfoArray.length];
      if (summaryInfoArray.length > 0) {
        for (int i = 0; i < summaryInfoArray.length; i++) {
          NIExtentPoolID eID = new NIExtentPoolID(queryessID, summaryInfoArray[i].getExtentPoolID());
          // The flag passed after repositoryConfigured is the negation of isPoolOfFBType.
          ret[i] = new NIQueryExtentPoolRepositoryResultImpl(eID, true, 0L, eID, summaryInfoArray[i].getRepCapAvailableWarningPercentage(), summaryInfoArray[i].getRealExtThresholdPercentage(), summaryInfoArray[i].repositoryConfigured(), !summaryInfoArray[i].isPoolOfFBType(), summaryInfoArray[i].eseVolsConfigured(), summaryInfoArray[i].isRealCapAtWarningPercentage(), summaryInfoArray[i].noAvailableRealCap());

          logger.debug_general("Adding result: " + ret[i].toString());
        }
      } else {
        logger.debug_general("Config >>> Extent pool Repository Query Completed.No Extent Pool to be processed on this CEC");
      }
    }
    else
    {
      ret = new NIQueryExtentPoolRepositoryResultImpl[] { new NIQueryExtentPoolRepositoryResultImpl(essID, false, query53Result.getCode()) };
    }

    return ret;
  }

  /**
   * Runs the detailed version-1 query for the owned pools and pairs each response's version-1
   * allocation figures with the summary entry of the same pool number. Detailed info and ESS ID
   * are read before the success check, so every response must carry version-1 detailed info. A
   * successful response with no matching summary entry becomes a failure with a fixed code. A
   * failed response keeps its own code, and no owned pools gives an empty array.
   */
  public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] eids)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIMcLogicalConfigQuery53Result[] query53ResultArray = null;
    try {
      query53ResultArray = mcQuery53DetailedInfo(eids, 1);
      if ((query53ResultArray.length > 0) && ((query53ResultArray[0] instanceof NIIou)))
        query53ResultArray = (NIMcLogicalConfigQuery53Result[])((NIIou)query53ResultArray[0]).redeem();
    }
    catch (InterruptedException ex)
    {
      throw new NIUnavailableServerException(6);
    }

    NIQueryExtentPoolRepositoryAllocResult[] ret = null;
    if (query53ResultArray.length > 0) {
      ret = new NIQueryExtentPoolRepositoryAllocResult[query53ResultArray.length];

      for (int x = 0; x < query53ResultArray.length; x++) {
        NIMcQuery53ResponseDetailedInfoVer1 v1 = null;
        NIMcQuery53ResponseSummaryInfo summaryInfo = null;

        v1 = (NIMcQuery53ResponseDetailedInfoVer1)query53ResultArray[x].getDetailedInfo();

        NIESSID essID = (NIESSID)query53ResultArray[x].getResourceID();
        NIExtentPoolID eID = new NIExtentPoolID(essID, v1.getExtentPoolID());
        if (query53ResultArray[x].isSuccessful()) {
          NIMcQuery53ResponseSummaryInfo[] summaryInfoArray = query53ResultArray[x].getSummaryInfoArray();
          for (int i = 0; i < summaryInfoArray.length; i++) {
            // Linear match on the pool number; the first matching summary entry wins.
            if (summaryInfoArray[i].getExtentPoolID() == v1.getExtentPoolID()) {
              summaryInfo = summaryInfoArray[i];
              break;
            }
          }
          if (summaryInfo != null) {
            ret[x] = new NIQueryExtentPoolRepositoryAllocResultImpl(eID, true, query53ResultArray[x].getCode(), eID, summaryInfo.getRepCapAvailableWarningPercentage(), summaryInfo.getRealExtThresholdPercentage(), summaryInfo.repositoryConfigured(), !summaryInfo.isPoolOfFBType(), summaryInfo.eseVolsConfigured(), summaryInfo.isRepAtWarningPercentage(), summaryInfo.noAvailableRealCap(), (int)v1.getSizeOfExtentPool(), (int)v1.getSpaceAllocatedInExtentPool(), (int)v1.getSizeOfRepository(), (int)v1.getSpaceAllocatedInRepository(), (int)v1.getGuaranteedSpaceInRepository(), v1.IsRepCapNotAvailable(), v1.IsRepAtWarningPercentage(), v1.noAvailableRepCap());

            logger.debug_general(ret[x].toString());
          } else {
            logger.error("Config >>> No Summary Info found on local Lpar for pool: " + eID.toString());

            ret[x] = new NIQueryExtentPoolRepositoryAllocResultImpl(eID, false, -1099694075L);
          }
        }
        else
        {
          ret[x] = new NIQueryExtentPoolRepositoryAllocResultImpl(eID, false, query53ResultArray[x].getCode());
        }
      }
    } else {
      logger.debug_general("Config >>> Extent pool Repository Alloc Query Completed.No Extent Pool to be processed on this CEC");

      ret = new NIQueryExtentPoolRepositoryAllocResultImpl[0];
    }

    return ret;
  }

  /**
   * Keeps only the pools this side owns. When both even and odd resources are owned, the input
   * array itself is returned. With only even owned, pools with even numbers are kept, and with
   * only odd, odd numbers; with neither, the result is an empty array. Pools 0, 1, 2 and 3 with
   * only even ownership give 0 and 2.
   */
  protected NIExtentPoolID[] getExtentPoolsToQuery(NIExtentPoolID[] eids) {
    NIExtentPoolID[] tmpEIDArray = null;
    NIExtentPoolID[] supersetEIDArray = new NIExtentPoolID[0];

    Vector earray = new Vector(0);
    boolean rank0Owned = NIAgentCache.CACHE.areEvenResourcesOwned();
    boolean rank1Owned = NIAgentCache.CACHE.areOddResourcesOwned();
    if (rank0Owned == true && rank1Owned == true) {
      supersetEIDArray = eids;
    } else if (rank0Owned == true) {
      for (int i = 0; i < eids.length; i++) {
        int rank = eids[i].getExtentPoolNumber();
        if (rank % 2 == 0) {
          earray.add(eids[i]);
        }
      }
      tmpEIDArray = new NIExtentPoolID[earray.size()];
      supersetEIDArray = (NIExtentPoolID[])earray.toArray(tmpEIDArray);
    } else if (rank1Owned == true) {
      for (int i = 0; i < eids.length; i++) {
        int rank = eids[i].getExtentPoolNumber();
        if (rank % 2 != 0) {
          earray.add(eids[i]);
        }
      }
      tmpEIDArray = new NIExtentPoolID[earray.size()];
      supersetEIDArray = (NIExtentPoolID[])earray.toArray(tmpEIDArray);
    }

    return supersetEIDArray;
  }

  /**
   * Releases allocated space per volume with the same bundling as querySpaceEfficientVolume: at
   * most 32 commands per PSF buffer, with a countdown per entry and the overall index in each tag.
   * Everything runs under one request ID whose escrow and NIConfigResultsBuilder are registered
   * before sending. The combined result comes back as a one-element array.
   */
  public NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] idArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(configResultClass == null ? (configResultClass = classForName("com.ibm.storage.ess.ni.application.results.NIConfigResult")) : configResultClass);

    Integer id = ort.getNIRequestID().generateRequestID();
    int volumeCount = idArray.length;
    byte[] ccw = new byte[16];
    NIConfigResultsBuilder builder = new NIConfigResultsBuilder(idArray, 1);

    ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);
    int counter = 0;
    NIPabsByteOS commands;
    while (counter < volumeCount) {
      commands = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue());
      int store = 0;
      if (volumeCount - counter >= COMMANDS_TO_BUNDLE)
        store = COMMANDS_TO_BUNDLE;
      else {
        store = volumeCount - counter;
      }
      for (int y = 0; y < store; y++) {
        int lssNumber = idArray[counter].getLSS().getLSSNumber();
        int volumeNumber = idArray[counter].getVolNumber();
        byte[] ba1 = createCCWforReleaseAllocSpace(idArray[counter]);
        NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, counter);
        commands.addPabiArray(ba1, store - y, ba1.length, lssNumber, volumeNumber, ccw);
        counter++;
      }
      ci.sendRequest(commands.toByteArray());
      commands.closeOS();
    }

    return new NIConfigResult[] { (NIConfigResult)escrow.issueIou() };
  }

  /**
   * Fills a 12-byte query command. Byte 0 holds the query opcode, and byte 2 gets bit 0x01 when
   * the cache gives LSS type 1. Byte 4 holds the LSS number, byte 5 the volume number and byte 6
   * the space-efficient sub-query; the other bytes stay zero.
   */
  private byte[] createCCWforSpaceEfficientVolumeQuery(NIVolumeID volumeID) {
    byte[] array = new byte[MAX_CCW_SIZE_OF_PRSD_QUERY];
    array[0] = OPCODE_PRSD_QUERY;
    int lssNumber = volumeID.getLSS().getLSSNumber();
    if (NIAgentCache.CACHE.getLssType(lssNumber) == 1) {
      array[2] = (byte)(array[2] | BITFLAG_PRSD_QUERY_B2_FB);
    }
    array[4] = ((byte)lssNumber);
    array[5] = ((byte)volumeID.getVolNumber());
    array[6] = (byte)(array[6] | PRSD_SPACE_EFFICIENT_VOLUME_QUERY);
    return array;
  }

  /**
   * Fills a 12-byte detailed repository query for one pool. The LSS and volume bytes come from the
   * cache's first LSS and its first volume, not from the pool; byte 5 stays 0 when that LSS has no
   * volumes. Byte 8 gets the pool-valid bit, plus the version bit for version 2 or 3; other
   * versions add nothing. Bytes 10 and 11 hold the pool number high byte first, so 0x0102 gives
   * 0x01 then 0x02.
   */
  private byte[] createCCWforMicrocode53QueryDetailedInfo(NIExtentPoolID epID, int detailedInfoVersion)
  {
    byte[] newCCW = new byte[MAX_CCW_SIZE_OF_PRSD_QUERY];

    newCCW[0] = OPCODE_PRSD_QUERY;
    int lssNumber = NIAgentCache.CACHE.getFirstLssNum();
    if (NIAgentCache.CACHE.getLssType(lssNumber) == 1) {
      newCCW[2] = (byte)(newCCW[2] | BITFLAG_PRSD_QUERY_B2_FB);
    }
    newCCW[4] = ((byte)lssNumber);
    if (NIAgentCache.CACHE.areVolumesDefined(lssNumber)) {
      newCCW[5] = ((byte)NIAgentCache.CACHE.getFirstVolNum(lssNumber));
    }
    newCCW[6] |= PRSD_REPOSITORY_ALLOCATION_QUERY;
    newCCW[8] = (byte)(newCCW[8] | BITFLAG_EXTENT_POOL_ID_VALID);
    switch (detailedInfoVersion)
    {
    case 2:
      newCCW[8] = (byte)(newCCW[8] | BITFLAG_DETAILED_INFO_V2);
      break;
    case 3:
      newCCW[8] = (byte)(newCCW[8] | BITFLAG_DETAILED_INFO_V3);
    case 0:
    case 1:
    }

    newCCW[10] = ((byte)((epID.getExtentPoolNumber() & 0xFF00) >>> 8));
    newCCW[11] = ((byte)(epID.getExtentPoolNumber() & 0xFF));

    return newCCW;
  }

  /**
   * Same header as the detailed query but without byte 8 or the pool number, so the query is not
   * tied to one pool.
   */
  private byte[] createCCWforMicrocode53QuerySummaryInfo()
  {
    byte[] newCCW = new byte[MAX_CCW_SIZE_OF_PRSD_QUERY];

    newCCW[0] = OPCODE_PRSD_QUERY;
    int lssNumber = NIAgentCache.CACHE.getFirstLssNum();
    if (NIAgentCache.CACHE.getLssType(lssNumber) == 1) {
      newCCW[2] = (byte)(newCCW[2] | BITFLAG_PRSD_QUERY_B2_FB);
    }
    newCCW[4] = ((byte)lssNumber);
    if (NIAgentCache.CACHE.areVolumesDefined(lssNumber)) {
      newCCW[5] = ((byte)NIAgentCache.CACHE.getFirstVolNum(lssNumber));
    }
    newCCW[6] |= PRSD_REPOSITORY_ALLOCATION_QUERY;

    return newCCW;
  }

  /**
   * Fills a 32-byte release command. Byte 0 holds the release opcode, and byte 1 gets bit 0x10
   * when the cache reports the LSS as fixed block. Byte 2 gets bit 0x80, and bytes 4 and 5 hold
   * the LSS and volume numbers.
   */
  private byte[] createCCWforReleaseAllocSpace(NIVolumeID volID)
    throws NIServerException
  {
    byte[] array = new byte[MAX_CCW_SIZE_OF_RELEASE_ALLOC_SPACE];

    int lssNumber = volID.getLSS().getLSSNumber();
    array[0] = OPCODE_RELEASE_ALLOC_SPACE;
    if (NIAgentCache.CACHE.isType(FIXED_BLOCK, lssNumber))
      array[1] = (byte)(array[1] | BITFLAG_RELASE_ALLOC_SPACE_B1_FB);
    array[2] = (byte)(array[2] | BITFLAG_RELASE_ALLOC_SPACE_B2_RELEASE_SE_VOL);
    array[4] = ((byte)lssNumber);
    array[5] = ((byte)volID.getVolNumber());

    return array;
  }

  /**
   * Waits for the next cache update so that ownership is current, then queries init status for the
   * owned volumes in the range. An interrupt during the wait is logged and the query goes ahead
   * with the current cache data. With no owned volumes an empty array is returned and no command
   * is sent. Volumes go out in PSF buffers of up to 32 commands under one request ID, whose escrow
   * and builder are registered first.
   */
  public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID starting, NIVolumeID ending)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    byte[] ccw = new byte[16];
    Integer id = ort.getNIRequestID().generateRequestID();
    try {
      NIAgentCache.CACHE.waitForNextUpdate();
    }
    catch (InterruptedException e) {
      logger.warning("interrupted waiting for update...continuing");
      logger.throwable(e);
    }
    NIVolumeID[] vlist = NICCWBuilderUtil.getArrayOfOwnedVolumesFromRange(logger, starting, ending);
    logger.debug_general("CS >>> 46 FI: Size of list " + vlist.length);
    if (vlist.length == 0) {
      logger.debug_general("CS >>> 46 FI: Result complete. volumeArray.length is 0.");
      return new NIQueryVolInitStatus[0];
    }

    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(queryVolInitStatusClass == null ? (queryVolInitStatusClass = classForName("com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus")) : queryVolInitStatusClass);

    // Command template reused for every volume; only bytes 2, 4, 5 and 8 are written per entry.
    byte[] ba = new byte[32];
    Arrays.fill(ba, (byte)0);
    ba[0] = OPCODE_PRSD_QUERY;
    ba[6] = PRSD_FLASHCOPY_QUERY;
    NIVolInitStatusBuilder builder = new NIVolInitStatusBuilder(vlist);
    ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);
    escrow.issueIou();
    NIPabsByteOS commands = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue(), true);
    int commandsRemaining = 0;
    for (int counter = 0; counter < vlist.length; counter++) {
      // commandsRemaining counts down within a bundle. With 40 volumes it starts at 32 and the
      // bundle is sent when it reaches 1 at index 31; it then restarts at 8 and sends at index 39.
      if (commandsRemaining == 0) {
        if (counter + COMMANDS_TO_BUNDLE <= vlist.length)
          commandsRemaining = COMMANDS_TO_BUNDLE;
        else {
          commandsRemaining = vlist.length - counter;
        }
      }
      int lssNumber = vlist[counter].getLSS().getLSSNumber();
      int volumeNumber = vlist[counter].getVolNumber();

      // Byte 2 is set on each pass because the template still holds the previous volume's value.
      if (NIAgentCache.CACHE.getLssType(lssNumber) == 1) {
        ba[2] = 1;
      }
      else {
        ba[2] = 0;
      }

      ba[4] = ((byte)lssNumber);
      ba[5] = ((byte)volumeNumber);
      ba[8] = 64;

      NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, counter);
      commands.addPabiArray(ba, commandsRemaining, ba.length, lssNumber, volumeNumber, ccw);
      if (commandsRemaining == 1) {
        ci.sendRequest(commands.toByteArray());
        commands.closeOS();
      }
      commandsRemaining--;
    }

    return new NIQueryVolInitStatus[] { (NIQueryVolInitStatus)escrow.issueIou() };
  }

  /**
   * Same command flow as the range form, but for the given volumes as listed, with no ownership
   * filter. A null or empty array returns an empty array before any request ID is taken or the
   * cache is awaited.
   */
  public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID[] volumeArray)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    if ((volumeArray == null) || (volumeArray.length == 0)) {
      logger.debug_general("CS >>> 46 FI: Result complete. volumeArray is null or 0 length.");

      return new NIQueryVolInitStatus[0];
    }
    byte[] ccw = new byte[16];
    Integer id = ort.getNIRequestID().generateRequestID();
    try {
      NIAgentCache.CACHE.waitForNextUpdate();
    }
    catch (InterruptedException e) {
      logger.warning("interrupted waiting for update...continuing");
      logger.throwable(e);
    }
    logger.debug_general("CS >>> 46: Size of list " + volumeArray.length);

    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(queryVolInitStatusClass == null ? (queryVolInitStatusClass = classForName("com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus")) : queryVolInitStatusClass);

    byte[] ba = new byte[32];
    Arrays.fill(ba, (byte)0);
    ba[0] = OPCODE_PRSD_QUERY;
    ba[6] = PRSD_FLASHCOPY_QUERY;
    NIVolInitStatusBuilder builder = new NIVolInitStatusBuilder(volumeArray);
    ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);
    escrow.issueIou();
    NIPabsByteOS pabios = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue());
    int commandsRemaining = 0;
    for (int counter = 0; counter < volumeArray.length; counter++) {
      if (commandsRemaining == 0) {
        if (counter + COMMANDS_TO_BUNDLE <= volumeArray.length)
          commandsRemaining = COMMANDS_TO_BUNDLE;
        else {
          commandsRemaining = volumeArray.length - counter;
        }
      }
      int lssNumber = volumeArray[counter].getLSS().getLSSNumber();
      int volumeNumber = volumeArray[counter].getVolNumber();

      if (NIAgentCache.CACHE.getLssType(lssNumber) == 1) {
        ba[2] = 1;
      }
      else {
        ba[2] = 0;
      }

      ba[4] = ((byte)lssNumber);
      ba[5] = ((byte)volumeNumber);
      ba[8] = 64;

      NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, counter);
      pabios.addPabiArray(ba, commandsRemaining, ba.length, lssNumber, volumeNumber, ccw);
      if (commandsRemaining == 1) {
        ci.sendRequest(pabios.toByteArray());
        pabios.closeOS();
      }
      commandsRemaining--;
    }

    return new NIQueryVolInitStatus[] { (NIQueryVolInitStatus)escrow.issueIou() };
  }

  public NIAuxVolumeCapacityResult queryAuxVolumeCapacity(NIAuxVolumeType auxVolType, NIExtentPoolID extPoolID, long requestedCapacity)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    // Capacity is computed locally by NIConfigurationConstants from the aux volume type and the
    // requested size.
    return NIConfigurationConstants.determineAuxVolumeCapacity(auxVolType, requestedCapacity);
  }

  /**
   * Filtering is done by NIFilteredQueryAgent; this form passes no volume group.
   */
  public NIFilteredQueryResult filterQueryVolumes(NILSSID[] lssIDs, NIFilter filter) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NIFilteredQueryAgent.filterQueryVolumes(this, lssIDs, filter, null);
  }

  public NIFilteredQueryResult filterQueryVolumes(NILSSID[] lssIDs, NIFilter filter, NIVolumeGroupID vgID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NIFilteredQueryAgent.filterQueryVolumes(this, lssIDs, filter, vgID);
  }

  /**
   * Runs a class-level validate action keyed by the extent pool, with both capacities.
   */
  public NIResult validateAuxVolumeCapacities(NIExtentPoolID extentPoolID, long aliasVolCapacity, long baseVolCapacity)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIAuxVolumeConverter conv = new NIAuxVolumeConverter();
    return (NIResult)executeClassAction("IBM.EssAuxiliaryVolume", extentPoolID, conv, "validate", conv
      .toValidateAction(extentPoolID, aliasVolCapacity, baseVolCapacity));
  }

  /**
   * Sets the secondary key label to the primary one when none is given, which changes the caller's
   * object. Equal primary and secondary labels are refused with a fixed code before any request.
   * The action result is rebuilt on the encryption group ID.
   */
  public NIConfigResult createEncryptionGroup(NIEncryptionGroup encryptionGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIESSConverter conv = new NIESSConverter();
    String newKeyLabel = encryptionGroup.getKeyLabel();
    String secKeyLabel = encryptionGroup.getSecondaryKeyLabel();
    if (secKeyLabel == null) {
      encryptionGroup.setSecondaryKeyLabel(newKeyLabel);
    } else {
      if (secKeyLabel.equals(newKeyLabel)) {
        return new NIConfigResultImpl(encryptionGroup.getID(), false, -1099688141L);
      }
    }
    NIConfigResult ret = executeAction("IBM.EssStorageFacilityImage", encryptionGroup.getID().getESS(), conv, "createEncryptionGroup", conv.toCreateEncryptionGroupAction(encryptionGroup));

    return new NIConfigResultImpl(encryptionGroup.getID(), ret.isSuccessful(), ret.getCode());
  }

  /**
   * Delete action on the group's ESS image; the result is rebuilt on the group ID.
   */
  public NIConfigResult deleteEncryptionGroup(NIEncryptionGroupID encryptionGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIESSConverter conv = new NIESSConverter();

    NIConfigResult ret = executeAction("IBM.EssStorageFacilityImage", encryptionGroup.getESS(), conv, "deleteEncryptionGroup", conv.toDeleteEncryptionGroupAction(encryptionGroup));

    return new NIConfigResultImpl(encryptionGroup, ret.isSuccessful(), ret.getCode());
  }

  /**
   * When both labels are null, the current labels are queried and sent back unchanged. The query
   * must succeed with exactly one group, or one of three fixed codes is returned: one for a
   * specific query code, one when the group count is not one, and a generic one. As in create, a
   * null secondary label takes the primary label, and equal labels are refused.
   */
  public NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID encryptionGroup, String newKeyLabel, String secKeyLabel)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIESSConverter conv = new NIESSConverter();
    NIEncryptionGroup queriedEncGroup = null;
    if ((newKeyLabel == null) && (secKeyLabel == null))
    {
      NIEncryptionGroupID[] encIDArrayForQuery = { encryptionGroup };
      NIQueryEncryptionGroupsResult queryResult = getEncryptionGroups(encIDArrayForQuery);
      if ((queryResult.isSuccessful()) && (queryResult.getEncryptionGroups().size() == 1)) {
        queriedEncGroup = (NIEncryptionGroup)queryResult.getEncryptionGroups().get(0);
        newKeyLabel = queriedEncGroup.getKeyLabel();
        secKeyLabel = queriedEncGroup.getSecondaryKeyLabel();
      } else if (queryResult.getCode() == -1106046970L) {
        logger.error("querying the existing labels failed, encryption not supported");
        return new NIConfigResultImpl(encryptionGroup, false, -1106046948L);
      }
      else if (queryResult.getEncryptionGroups().size() != 1) {
        logger.error("couldn't query the given encryption group, ID must be invalid");
        return new NIConfigResultImpl(encryptionGroup, false, -1106046947L);
      }
      else {
        logger.error("unable to successfully query the encryption group, reason code is " + queryResult.getCode() + ", returning error result");

        return new NIConfigResultImpl(encryptionGroup, false, -1099688139L);
      }
    }

    if (secKeyLabel == null) {
      secKeyLabel = newKeyLabel;
    }
    else if (secKeyLabel.equals(newKeyLabel)) {
      return new NIConfigResultImpl(encryptionGroup, false, -1099688140L);
    }

    NIConfigResult ret = executeAction("IBM.EssStorageFacilityImage", encryptionGroup.getESS(), conv, "relabelEncryptionGroup", conv.toRelabelEncryptionGroupAction(encryptionGroup, newKeyLabel, secKeyLabel));

    return new NIConfigResultImpl(encryptionGroup, ret.isSuccessful(), ret.getCode());
  }

  /**
   * Runs the encryption group query and, on success, adds figures from separate local-session
   * queries. These cover the groups supported by the image, extent pools and ranks per group ID,
   * how many are in group 0, whether any pool or rank exists, and which kinds of DDM are
   * installed. A failing side query is logged and adds nothing to the counts. A failed main query
   * is returned as is.
   */
  public NIQueryEncryptionGroupsResult getEncryptionGroupsAll(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIESSConverter conv = new NIESSConverter();
    NIQueryEncryptionGroupsResultImpl impl = (NIQueryEncryptionGroupsResultImpl)executeQueryAction("IBM.EssStorageFacilityImage", essID, conv, "queryEncryptionGroups", conv.toQueryEncryptionGroupsAction(), queryEncryptionGroupsResultImplClass == null ? (queryEncryptionGroupsResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl")) : queryEncryptionGroupsResultImplClass);

    if (impl.isSuccessful()) {
      NIConfigQueryResult queryImage = null;
      queryImage = executeQuery("IBM.EssStorageFacilityImage", conv.toSelectString(essID), new String[] { "storageFacilityImageMTMS", "numEncryptionGroupsSupported" }, null, null, conv, NIMcSessionManager.localSession, false, false);

      if (queryImage.isSuccessful()) {
        int numSupported = ((NIESSImpl)queryImage.getResourceList().get(0)).getNumberOfEncryptionGroupsSupported();
        impl.setNumberOfEncryptionGroupsSupported(numSupported);
        impl.setEncryptionSupported(numSupported != 0);
      } else {
        logger.error("Unable to query resource IBM.EssStorageFacilityImage about encryption groups information.");
      }

      // One slot per group ID from 0 through the supported count, so the group IDs of pools, ranks
      // and groups must stay within that count; a count of 2 gives three slots.
      int[] eppercount = new int[impl.getNumberOfEncryptionGroupsSupported() + 1];
      int[] rankpercount = new int[impl.getNumberOfEncryptionGroupsSupported() + 1];
      int allExtPoolsAndRanks = 0;

      NIConfigQueryResult queryExtentPool = executeQuery("IBM.EssSegmentPool", null, new NIExtentPoolConverter(), NIMcSessionManager.localSession, false, false);

      if (queryExtentPool.isSuccessful()) {
        int pconfigured = 0;
        for (NIExtentPool ep : (List<NIExtentPool>) queryExtentPool.getResourceList()) {
          // Group 0 counts as configured without encryption; pools in groups 0, 1 and 1 give
          // counts [1, 2, 0] and pconfigured 1.
          int groupID = ep.getEncryptionGroupID().getID();
          if (groupID == 0) {
            pconfigured++;
          }
          eppercount[groupID] += 1;
        }
        impl.setNumberOfExtentPoolsConfiguredWithoutEncryption(pconfigured);
        allExtPoolsAndRanks += queryExtentPool.getResourceList().size();
      } else {
        logger.error("Unable to query resource IBM.EssSegmentPool about encryption groups information");
      }

      NIConfigQueryResult queryRank = executeQuery("IBM.EssRank", null, new NIRankConverter(), NIMcSessionManager.localSession, false, false);

      if (queryRank.isSuccessful()) {
        int rconfigured = 0;
        for (NIRank r : (List<NIRank>) queryRank.getResourceList()) {
          int groupID = r.getEncryptionGroupID().getID();
          if (groupID == 0) {
            rconfigured++;
          }
          rankpercount[groupID] += 1;
        }
        impl.setNumberOfRanksConfiguredWithoutEncryption(rconfigured);
        allExtPoolsAndRanks += queryRank.getResourceList().size();
      } else {
        logger.error("Unable to query resource IBM.EssRank about encryption groups information");
      }

      // Failed pool and rank queries add nothing, so when both fail this flag is set true.
      if (allExtPoolsAndRanks == 0) {
        impl.setNoRanksOrExtentPoolsConfigured(true);
      }
      else {
        impl.setNoRanksOrExtentPoolsConfigured(false);
      }

      NIConfigQueryResult queryDDM = executeQuery("IBM.EssDDM", null, new NIDDMConverter(), NIMcSessionManager.localSession, false, false);

      if (queryDDM.isSuccessful()) {
        // Stops scanning once both kinds of DDM have been seen.
        for (Iterator it = queryDDM.getResourceList().iterator(); it.hasNext(); ) { NIStorageDeviceFRU fru = (NIStorageDeviceFRU)it.next();
          if (fru.isDiskEncryptionSupported())
            impl.setEncryptingDDMsInstalled(true);
          else
            impl.setNonEncryptingDDMsInstalled(true);
          if ((impl.isEncryptingDDMsInstalled()) && (impl.isNonEncryptingDDMsInstalled()))
          {
            break;
          }
        }
      }
      else {
        logger.error("Unable to query resource IBM.EssDDM about encryption groups information");
      }

      // Both flags are set false on every successful call.
      impl.setHeterogeneousDDMsSupported(false);
      impl.setEncryptionIntermixAllowed(false);

      // Each group gets the pool and rank tallies indexed by its group number.
      for (Iterator it = impl.getEncryptionGroups().iterator(); it.hasNext(); ) { NIEncryptionGroupImpl encryptionGroup = (NIEncryptionGroupImpl)it.next();
        encryptionGroup.setNumberOfExtentPoolsConfigured(eppercount[encryptionGroup.getEncryptionGroupID()]);
        encryptionGroup.setNumberOfRanksConfigured(rankpercount[encryptionGroup.getEncryptionGroupID()]);
      }
    } else {
      logger.error("Unable to execute queryEncryptionGroups action on resource IBM.EssStorageFacilityImage");
    }

    return impl;
  }

  /**
   * Wraps getEncryptionGroupsAll; a failed result comes back unfiltered.
   */
  public NIQueryEncryptionGroupsResult getEncryptionGroups(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIQueryEncryptionGroupsResult result = null;
    result = getEncryptionGroupsAll(essID);

    if (result.isSuccessful())
    {
      // Drop groups that are pending delete while their DRK state is 1.
      for (Iterator it = result.getEncryptionGroups().iterator(); it.hasNext(); ) { NIEncryptionGroupImpl encGroup = (NIEncryptionGroupImpl)it.next();
        if ((encGroup.getState() != 3) || 
          (encGroup.getDRKState() != 1)) continue;
        it.remove();
      }
    }

    return result;
  }

  /**
   * A null or empty array, or a null first ID, gives a failure with a fixed code and no list.
   * Otherwise all groups of the first ID's ESS are fetched, and those whose ID was not requested
   * are removed. The TreeSet compares by natural ordering, so the ID class must be Comparable.
   */
  public NIQueryEncryptionGroupsResult getEncryptionGroups(NIEncryptionGroupID[] encGroups) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIQueryEncryptionGroupsResult result = null;

    if ((encGroups == null) || (encGroups.length == 0) || (encGroups[0] == null)) {
      result = new NIQueryEncryptionGroupsResultImpl(null, false, -1099694077L);
    }
    else {
      result = getEncryptionGroupsAll(encGroups[0].getESS());
      if (result.isSuccessful())
      {
        TreeSet idSet = new TreeSet();
        for (int i = 0; i < encGroups.length; i++) {
          idSet.add(encGroups[i]);
        }

        for (Iterator it = result.getEncryptionGroups().iterator(); it.hasNext(); ) { NIEncryptionGroup encryptionGroup = (NIEncryptionGroup)it.next();
          if (idSet.contains(encryptionGroup.getID())) continue;
          it.remove();
        }
      }

    }

    return result;
  }

  /**
   * SEFC create and modify are delegated to NISefcStorageAgent, with this agent passed in.
   */
  public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] sefcStorages) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NISefcStorageAgent.configureSefcStorage(this, sefcStorages);
  }

  public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sefcStorages) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NISefcStorageAgent.modifySefcStorage(this, sefcStorages);
  }

  /**
   * Query action on the pool for configuration actions, given the source capacity and volume
   * count; the result is logged at debug level.
   */
  protected NIQueryConfigActionsResultImpl queryConfigActions(NIExtentPoolID epID, long srcCapacity, long numOfVols) throws NIServerException
  {
    NIExtentPoolConverter conv = new NIExtentPoolConverter();
    NIQueryConfigActionsResultImpl result = (NIQueryConfigActionsResultImpl)executeQueryAction("IBM.EssSegmentPool", epID, conv, "queryConfigurationActions", conv.toQueryConfigActionsAction(srcCapacity, numOfVols), queryConfigActionsResultImplClass == null ? (queryConfigActionsResultImplClass = classForName("com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl")) : queryConfigActionsResultImplClass);

    logger.debug_general("Retrieved config actions for extent pool (" + epID + "): " + result.toString());

    return result;
  }

  /**
   * One SEFC delete per repository pool, results in input order.
   */
  public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] sefcReposEPIDs) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NISefcStorageConfigResult[] sscResults = new NISefcStorageConfigResult[sefcReposEPIDs.length];
    for (int i = 0; i < sefcReposEPIDs.length; i++) {
      sscResults[i] = NISefcStorageAgent.deleteSefcStorage(this, sefcReposEPIDs[i]);
    }
    return sscResults;
  }

  /**
   * Delegated to NISefcStorageAgent.
   */
  public NIConfigQueryResult getSefcStorage(NIESSID essID, boolean needDetails) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return NISefcStorageAgent.getSefcStorage(this, essID, needDetails);
  }

  /**
   * Narrows the requested pool IDs to those the extent pool query returns, so unknown IDs drop out
   * before the SEFC query. If the pool query fails, the IDs pass through unfiltered and warnings
   * are logged.
   */
  public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] sefcReposEPIDs, boolean needDetails) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigQueryResult epResult = getExtentPools(sefcReposEPIDs);
    if (epResult.isSuccessful()) {
      ArrayList epIDs = new ArrayList();
      for (Iterator it = epResult.getResourceList().iterator(); it.hasNext(); ) {
        NIExtentPool ep = (NIExtentPool)it.next();
        epIDs.add(ep.getID());
      }
      sefcReposEPIDs = (NIExtentPoolID[])epIDs.toArray(new NIExtentPoolID[epIDs.size()]);
    }
    else {
      logger.warning("Extent pool query failed with result: " + epResult);

      logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    }

    return NISefcStorageAgent.getSefcStorage(this, sefcReposEPIDs, needDetails);
  }

  /**
   * Registers the escrow and builder, sends a single summary command in its own PSF buffer, and
   * returns what issueIou yields, which callers may need to redeem.
   */
  private NIMcLogicalConfigQuery53Result mcQuery53SummaryInfo(NIESSID es)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(mcLogicalConfigQuery53ResultClass == null ? (mcLogicalConfigQuery53ResultClass = classForName("com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result")) : mcLogicalConfigQuery53ResultClass);

    Integer id = ort.getNIRequestID().generateRequestID();

    NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder(es);
    ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);

    byte[] ccw = createCCWforMicrocode53QuerySummaryInfo();

    NIPabsByteOS os1 = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue());
    // LSS and volume numbers are read back from bytes 4 and 5 and masked with 255 to undo sign
    // extension: byte -16 becomes 240.
    os1.addPabiArray(ccw, 1, ccw.length, 255 & ccw[4], 255 & ccw[5]);
    ci.sendRequest(os1.toByteArray());
    os1.closeOS();

    return (NIMcLogicalConfigQuery53Result)escrow.issueIou();
  }

  /**
   * Filters the pools to those owned here, then sends one detailed query command per pool under
   * one request ID. Returns a one-element array wrapping issueIou's result, or an empty array when
   * no pool is owned.
   */
  private NIMcLogicalConfigQuery53Result[] mcQuery53DetailedInfo(NIExtentPoolID[] epArray, int detailInfoVersion)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIMcLogicalConfigQuery53Result[] result = new NIMcLogicalConfigQuery53Result[0];

    NIExtentPoolID[] epIDs = getExtentPoolsToQuery(epArray);

    if (epIDs.length > 0) {
      NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(mcLogicalConfigQuery53ResultClass == null ? (mcLogicalConfigQuery53ResultClass = classForName("com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result")) : mcLogicalConfigQuery53ResultClass);

      Integer id = ort.getNIRequestID().generateRequestID();

      NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder(epIDs, detailInfoVersion);
      ort.storeOutstandingRequest(id, escrow, builder, DEFAULT_TIMEOUT);

      int counter = 0;
      while (counter < epIDs.length) {
        NIPabsByteOS os1 = new NIPabsByteOS(CCW_TYPE_PSF, id.intValue(), true);
        byte[] ccw = createCCWforMicrocode53QueryDetailedInfo(epIDs[counter], detailInfoVersion);
        byte[] ba1 = new byte[16];
        // The tag holds the pool's index in the filtered array; each pool gets its own buffer with
        // a single entry whose countdown is 1.
        NIByteArrayServices.storeNumberIntoCCW(ba1, 0, 4, counter);

        os1.addPabiArray(ccw, 1, ccw.length, 255 & ccw[4], 255 & ccw[5], ba1);
        counter++;
        ci.sendRequest(os1.toByteArray());
        os1.closeOS();
      }
      result = new NIMcLogicalConfigQuery53Result[] { (NIMcLogicalConfigQuery53Result)escrow.issueIou() };

    }
    else
    {
      logger.debug_general("Config >>> No Extent Pools owned by this lpar, returning 0 length array.");
    }

    return result;
  }

  /**
   * Merges through a reconfigure action on the second pool, passing both pool IDs.
   */
  public NIConfigResult mergeExtentPool(NIExtentPoolID firstPoolID, NIExtentPoolID secondPoolID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIExtentPoolConverter conv = new NIExtentPoolConverter();
    return executeAction("IBM.EssSegmentPool", secondPoolID, conv, "reconfigurePools", conv.toMergeExtentPoolAction(firstPoolID, secondPoolID));
  }

  /**
   * Queries performance groups over the sled-runner connection while holding that interface
   * object's monitor. A failed connect and a timeout each give a failure whose reason code depends
   * on whether the cache's server number is 0. A nonzero response code gives a failure with that
   * code and no list.
   */
  public NIConfigQueryResult getPerformanceGroups(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NISledRunnerInterface sledRunner = NISledRunnerInterface.getSledRunnerInterface(sledRunnerKpipeInterfaceClass == null ? (sledRunnerKpipeInterfaceClass = classForName("com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerKpipeInterface")) : sledRunnerKpipeInterfaceClass);

    NIConfigQueryResult result = null;
    synchronized (sledRunner) {
      if (sledRunner.connect(true))
        try {
          NISledRunnerQueryPerfGroupRequest request = new NISledRunnerQueryPerfGroupRequest(essID);
          byte[] responseData = sledRunner.sendRequest(request.getRequestData());

          NISledRunnerQueryPerfGroupResponse response = new NISledRunnerQueryPerfGroupResponse(essID);

          response.resolve(responseData);
          if (response.getCode() == 0) {
            ArrayList perfGroups = new ArrayList();
            perfGroups.addAll(Arrays.asList(response.getPerformanceGroups()));
            result = new NIConfigQueryResultImpl(perfGroups, true, response.getCode());
          } else {
            result = new NIConfigQueryResultImpl(null, false, response.getCode());
          }
        }
        catch (NITimeoutServerException e) {
          // Server number 0 selects the first code of each pair.
          int reasonCode = NIAgentCache.CACHE.getServerNum() == 0 ? -1099497728 : -1099497727;
          result = new NIConfigQueryResultImpl(null, false, reasonCode);
        }
      else {
        int reasonCode = NIAgentCache.CACHE.getServerNum() == 0 ? -1099497726 : -1099497725;
        result = new NIConfigQueryResultImpl(null, false, reasonCode);
      }
    }
    return result;
  }

  /**
   * A null or empty array gives a failure with a fixed code. Otherwise all groups of the first
   * ID's ESS are fetched, and only the requested group numbers are kept.
   */
  public NIConfigQueryResult getPerformanceGroups(NIPerformanceGroupID[] pgIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIConfigQueryResult result = null;

    if ((pgIDArray == null) || (pgIDArray.length == 0)) {
      result = new NIConfigQueryResultImpl(null, false, -1099694077L);
    }
    else {
      result = getPerformanceGroups(pgIDArray[0].getESS());
      if (result.isSuccessful())
      {
        HashSet idSet = new HashSet();
        for (int i = 0; i < pgIDArray.length; i++) {
          int perfGroupId = pgIDArray[i].getPerformanceGroupNumber();

          // Numbers are compared as decimal strings, so IDs 3 and 12 are stored as "3" and "12";
          // equal numbers always give equal strings.
          idSet.add(perfGroupId + "");
        }

        for (Iterator it = result.getResourceList().iterator(); it.hasNext(); ) {
          NIPerformanceGroup pg = (NIPerformanceGroup)it.next();
          NIPerformanceGroupID pgID = (NIPerformanceGroupID)pg.getID();
          if (idSet.contains(pgID.getPerformanceGroupNumber() + "")) continue;
          it.remove();
        }
      }

    }

    return result;
  }

  /**
   * Cancel, pause and resume each run one action per volume and return the results in input order.
   */
  public NIConfigResult[] cancelMigration(NIVolumeID[] volArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeConverter conv = new NIVolumeConverter();
    NIConfigResult[] results = new NIConfigResult[volArray.length];
    for (int xu = 0; xu < volArray.length; xu++) {
      results[xu] = executeAction("IBM.EssLogicalVolume", volArray[xu], conv, "cancelVolumeMigration", conv.toCancelVolumeMigrationAction());
    }

    return results;
  }

  public NIConfigResult[] pauseMigration(NIVolumeID[] volArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeConverter conv = new NIVolumeConverter();
    NIConfigResult[] results = new NIConfigResult[volArray.length];
    for (int xu = 0; xu < volArray.length; xu++) {
      results[xu] = executeAction("IBM.EssLogicalVolume", volArray[xu], conv, "pauseVolumeMigration", conv.toPauseVolumeMigrationAction());
    }

    return results;
  }

  public NIConfigResult[] resumeMigration(NIVolumeID[] volArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIVolumeConverter conv = new NIVolumeConverter();
    NIConfigResult[] results = new NIConfigResult[volArray.length];
    for (int xu = 0; xu < volArray.length; xu++)
      results[xu] = executeAction("IBM.EssLogicalVolume", volArray[xu], conv, "resumeVolumeMigration", conv.toResumeVolumeMigrationAction());

    return results;
  }

  /**
   * Resource group create, delete, query and modify go through the resource-group converter, with
   * one delete per ID.
   */
  public NIConfigCreatedResult createResourceGroup(NIResourceGroup resourceGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeCreate("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
  }

  public NIConfigResult[] deleteResourceGroups(NIResourceGroupID[] resourceGroups) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIResourceGroupConverter conv = new NIResourceGroupConverter();
    NIConfigResult[] results = new NIConfigResult[resourceGroups.length];
    for (int xu = 0; xu < resourceGroups.length; xu++) {
      results[xu] = executeDelete("IBM.EssResourceGroup", resourceGroups[xu], conv);
    }

    return results;
  }

  public NIConfigQueryResult getResourceGroups(NIESSID essID) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeQuery("IBM.EssResourceGroup", null, new NIResourceGroupConverter());
  }

  public NIConfigQueryResult getResourceGroups(NIResourceGroupID[] resourceGroups) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    NIResourceGroupConverter conv = new NIResourceGroupConverter();
    return executeQuery("IBM.EssResourceGroup", createIdQueryString(resourceGroups, conv), conv);
  }

  public NIConfigResult modifyResourceGroup(NIResourceGroup resourceGroup) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    return executeModify("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
  }

  /**
   * Loads a class by name. A missing class becomes NoClassDefFoundError with the original
   * exception as its cause, so the lazy caches fail with an Error rather than a checked exception.
   */
  static Class classForName(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
  }
}
