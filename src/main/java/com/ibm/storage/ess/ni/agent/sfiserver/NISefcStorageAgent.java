package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeFBVR;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigAction;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;
import com.ibm.storage.ess.ni.results.NISefcStorageConfigResultImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles SEFC STG operations for Agents.
 */
public class NISefcStorageAgent {

    private static final Logger logger = NILoggerFactory.getLogger(NISefcStorageAgent.class);

    private static final long RAS_ERROR_NO_ACTION_RECOMMENDED = -1101896905; // 0xBE526337
    private static final long RESOURCE_NOT_FOUND = -1L;

    /**
     * Prevent instantiation of NISefcStorageAgent. All members are
     * <code>static</code>
     */
    private NISefcStorageAgent() {
        // prevent instantiation
    }

    protected static NISefcStorageConfigResult[] configureSefcStorage(
        NILogicalConfigurationServiceAgent agent, NISefcStorage[] inputs)
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException, NIUnauthorizedServerException
    {
        // One result per input, in input order; each input is configured on its own, and an
        // exception stops the whole batch.
        final NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            results[i] = NISefcStorageAgent.configureSefcStorage(agent, inputs[i]);
        }
        return results;
    }

    protected static NISefcStorageConfigResult configureSefcStorage(
        NILogicalConfigurationServiceAgent agent, NISefcStorage input)
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException, NIUnauthorizedServerException
    {
        /* Retrieve Recommended Actions from RMC so we know what to do with this extent pool */
        final NIQueryConfigActionsResultImpl result = agent.queryConfigActions(
            input.getExtentPoolId(),
            input.getRepositoryCapacityRequested(),
            input.getVirtualCapacityRequested());

        /* Execute Recommended Actions */
        long rc = 0;
        if (result.isSuccessful()) {
            for (int i = 0; i < result.getConfigActions().length; i++) {
                final NIQueryConfigAction action = result.getConfigActions()[i];
                // Only "Create" and "Expand" are handled; any other action ends the loop with an
                // error code, and earlier actions in the list are not undone.
                if (action.getRecommendedAction().equals("Create")) {
                    rc = executeCreateConfigAction(agent,
                        (NIExtentPoolID) result.getResourceID(), action);
                } else if (action.getRecommendedAction().equals("Expand")) {
                    rc = executeExpandConfigAction(agent, action);
                } else {
                    logger.error("Invalid action given by RMC: " + action.getRecommendedAction());
                    rc = -1099694074L;
                }
                // The first nonzero return code stops the remaining actions, and that code becomes
                // the overall result.
                if (rc != 0) {
                    break;
                }
            }
        } else { // !result.isSuccessful()
            rc = result.getCode();

            // This code means there was nothing to do; it is only logged at debug level here, and
            // modifySefcStorageCapacity turns it into success.
            if (rc == RAS_ERROR_NO_ACTION_RECOMMENDED) {
                logger.debug_general(
                    "No action recommended from RAS for this SefcStorage config request. Returning 0xBE526337.");
            } else {
                logger.error("Retrieve config actions failed"
                        + "for extent pool (" + input.getExtentPoolId() + "), "
                        + "repositoryCapacityRequested: " + input.getRepositoryCapacityRequested() + ", "
                        + "virtualCapacityRequested: " + input.getVirtualCapacityRequested() + ", "
                        + "error code: " + rc);
            }
        }

        // Success means rc is exactly 0; the pool ID is taken from the action query result, not
        // from the input.
        final NISefcStorageConfigResult output = new NISefcStorageConfigResultImpl(
            rc == 0,
            rc,
            (NIExtentPoolID) result.getResourceID(),
            input.getRavId(),
            input.getVravIds());
        return output;
    }

    /**
     * modify the Repository threshold for the specified RAV.
     *
     * @param agent The LCS to communicate with
     * @param input The NISefcStorage object that has the extentPoolID and threshold to set.
     *
     * @return NISefcStorageConfigResult
     *
     * @throws NIUnavailableServerException
     * @throws NIServerException
     * @throws NIUnsupportedException
     * @throws NIUnauthorizedServerException
     */
    protected static NISefcStorageConfigResult modifySefcStorageThreshold(
        NILogicalConfigurationServiceAgent agent, NISefcStorage input)
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException, NIUnauthorizedServerException {
        long rc = 0;

        /*
         * Check the presence of RAV in the input's SEFSTG.
         */
        if (input.getRavId() == null) {
            logger.warning("No rav found for sestg ("+ input +").");
            // Same code as when the RAV cannot be found, so the caller cannot tell a missing RAV
            // ID from a RAV missing on the server.
            rc = -1101635550L;
        } else { // modify input RAV with new threshold value
            final NIConfigQueryResult queryAuxVolResult =
              agent.getAuxVolumes(new NIAuxVolumeID[] {input.getRavId()});

            if (!queryAuxVolResult.isSuccessful()) {
                logger.error("Failed to get the aux volume" + " for pool (" + input.getExtentPoolId() + ")");
                rc = queryAuxVolResult.getCode();
            } else if (queryAuxVolResult.getResourceList().isEmpty()) {
                logger.warning("No repository aux volume found" + " for pool (" + input.getExtentPoolId() + "), " +
                        "rav " + input.getRavId());
                rc = -1101635550L;
            } else {
                // Only the first aux volume returned is modified, because exactly one ID was
                // queried.
                final NIAuxVolume inputRAV =
                  (NIAuxVolume)queryAuxVolResult.getResourceList().get(0);

                // modify the aux volume
                inputRAV.setLogicalTrackThreshold(input.getRepositoryThreshold());
                final NIConfigResult result = (agent.modifyAuxVolumes(
                      new NIAuxVolume[] {inputRAV}))[0];

                rc = result.getCode();

                if (rc != 0) {
                    logger.error("Failed to modify the threshold" + " for pool (" + input.getExtentPoolId() + ", " +
                            "rav (" + inputRAV.getID() + ")");
                }
            }
        }

        return new NISefcStorageConfigResultImpl(rc == 0, rc, input.getExtentPoolId(),
            input.getRavId(), input.getVravIds());
    }


    /**
     * helper method. Modify the capacity of VRAV and / or RAV according to input.
     *
     * @param agent The LCS to communicate with
     * @param input  The NISefcStorage object that has the extentPoolID, virtual capRequested, repository capRequested, and modifyMap to determine which capacity to set
     * @param origin The condensed NISefcStorage object of the current state of database, used for potential dismantle
     *
     * @return       NISefcStorageConfigResult
     */
    protected static NISefcStorageConfigResult modifySefcStorageCapacity(
            final NILogicalConfigurationServiceAgent agent, final NISefcStorage input,
            final NISefcStorage origin) throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NISefcStorageConfigResult result = null;

        // The virtual capacity cannot be removed while VRAVs exist
        if (input.getModifyMap()[2] && input.getVirtualCapacityRequested() == 0
                && origin.getVravIds().size() != 0) {
            return new NISefcStorageConfigResultImpl(false,
                -1101896896L,
                input.getExtentPoolId(), input.getRavId(), input.getVravIds());
        }

        // Repository and virtual capacity are both applied through the same recommended-actions
        // path as creation.
        result = NISefcStorageAgent.configureSefcStorage(agent, input);
        if (!result.isSuccessful()) {
            if (result.getCode() == RAS_ERROR_NO_ACTION_RECOMMENDED) {
                // No action recommended by RMC is treated as success
                result = new NISefcStorageConfigResultImpl(true, 0,
                    input.getExtentPoolId(), input.getRavId(), input.getVravIds());
            } else {
                logger.debug_general("Failed to modify the capacity for pool (" +
                        input.getExtentPoolId() + ") " +
                        " repcap = " + input.getRepositoryCapacityRequested() +
                        " vircap = " + input.getVirtualCapacityRequested() + ".");
            }
        }

        // Modify the Repository capacity only users specify
        if (result.isSuccessful() && input.getModifyMap()[1]) {
            // A requested repository capacity of zero means the existing RAV is deleted rather
            // than resized.
            if (input.getRepositoryCapacityRequested() == 0 && origin.getRavId() != null) {
                // Delete existing REPOS rank/aux volume
                final NIConfigResult deleteRavResult =
                    (agent.deleteAuxVolumes(
                      new NIAuxVolumeID[] {origin.getRavId()}))[0];

                int deleteRAVConfigStatus = deleteRavResult.getCode();
                if (!deleteRavResult.isSuccessful()) {
                    logger.error("Failed to delete the rav" + " for pool (" + origin.getExtentPoolId() + ")");
                    // Always true at this point because the enclosing condition already required
                    // success; the original configuration is reapplied after a failed RAV delete.
                    if (result.isSuccessful()) {
                        // restore the original configuration
                        NISefcStorageAgent.configureSefcStorage(agent, origin);
                    }
                }

                // The result of the RAV deletion becomes the overall result
                result = new NISefcStorageConfigResultImpl(deleteRAVConfigStatus == 0,
                    deleteRAVConfigStatus, input.getExtentPoolId(), input.getRavId(), input.getVravIds());
            }
        }

        return result;
    }


    protected static NISefcStorageConfigResult[] modifySefcStorage(
            final NILogicalConfigurationServiceAgent agent,
            final NISefcStorage[] inputs)
    throws NIUnavailableServerException, NIServerException,
    NIUnsupportedException, NIUnauthorizedServerException {

        // one result per input
        final NISefcStorageConfigResult[] results = new  NISefcStorageConfigResult[inputs.length];

        for (int index = 0; index < inputs.length; index++) {
            // condensed NISefcStorage object of the current state, used for potential dismantle
            NISefcStorage currentSefc = null;
            // result of the threshold modification, if any
            NISefcStorageConfigResult result = null;
            // final overall return code for current inputs[index]
            long rc = 0;

            // Get the current sestg of the specified extent pool.
            final NIConfigQueryResult queryResult = NISefcStorageAgent.getSefcStorage(
                  agent, new NIExtentPoolID[] {inputs[index].getExtentPoolId()}, false, true);

            if (!queryResult.isSuccessful()) {
                logger.debug_general("Failed to get the " +
                    "sestg for extent pool (" + inputs[index].getExtentPoolId() + ")");
                rc = queryResult.getCode();
            } else if (queryResult.getResourceList().isEmpty()) {
                logger.warning("WARNING: No sestg found" +
                               " for pool (" + inputs[index].getExtentPoolId() + ")");
                // A pool with no aux volumes has no sefc storage to modify.
                rc = -1099694075L;
            } else {
                // fill up the currentSefc with existing sefcStorage info
                currentSefc = (NISefcStorage)queryResult.getResourceList().get(0);

                // modify map of the input:
                // Index 0 is the repository threshold (RT)
                // Index 1 is the repository capacity (RC)
                // Index 2 is the virtual capacity (VC)

                // Modify the THRESHOLD only if users specify
                if (inputs[index].getModifyMap()[0]) {
                    result = NISefcStorageAgent.modifySefcStorageThreshold(agent, inputs[index]);
                    rc = result.getCode();
                }

                // Capacity is only touched when the threshold step succeeded or was not asked for.
                if (rc == 0 && (inputs[index].getModifyMap()[2] || inputs[index].getModifyMap()[1])) {
                    try {
                        final NISefcStorageConfigResult resultModifyCapacity;
                        resultModifyCapacity = NISefcStorageAgent.modifySefcStorageCapacity(agent, inputs[index],
                            currentSefc);
                        rc = resultModifyCapacity.getCode();

                    } catch (final NIServerException e) {
                        // rc is set before the rethrow so the finally block below sees a failure
                        // and restores the threshold.
                        rc = -1099694074L;
                        throw e;
                    } finally {
                        // restore the original threshold if the capacity change failed
                        if (rc != 0 && result != null) {
                            NISefcStorageAgent.modifySefcStorageThreshold(agent, currentSefc);
                        }
                    }
                }
            }

            // The result carries the IDs from the input, not those read from the server.
            results[index] = new NISefcStorageConfigResultImpl(
                rc == 0,
                rc,
                inputs[index].getExtentPoolId(),
                inputs[index].getRavId(),
                inputs[index].getVravIds());

        }

        return results;
    }


    private static long executeExpandConfigAction(NILogicalConfigurationServiceAgent agent,
                               NIQueryConfigAction action)
       throws NIUnavailableServerException, NIUnsupportedException,
              NIUnauthorizedServerException, NIServerException {

        /* Retrieve AuxVolume which needs to be expanded from RMC*/
        final NIConfigQueryResult auxVolQueryResult =
              agent.getAuxVolumes(new NIAuxVolumeID[] {action.getAuxVolID()});
        if (!auxVolQueryResult.isSuccessful()) {
           return auxVolQueryResult.getCode();
        }
        // Takes the first result without checking for an empty list, so a successful query that
        // returns nothing throws IndexOutOfBoundsException.
        final NIAuxVolume auxVol =
           (NIAuxVolume) auxVolQueryResult.getResourceList().get(0);

        // The same capacity is requested on each pass; the query result decides how many passes
        // run, and the first failed modify stops the loop with its code.
        for (int i = 0; i < action.getNumTimeToRun(); i++) {
            /* Expand AuxVolume */
            auxVol.setCapacityRequested(action.getRequestedCapacity());
            final NIConfigResult result = (agent.modifyAuxVolumes(
                new NIAuxVolume[] {auxVol}))[0];
            if (!result.isSuccessful()) {
                return result.getCode();
            }
        }

        return 0;
    }

    /**
     * Synchronized so two callers cannot read the same set of existing aux volumes and both pick
     * the same free ID before either creation lands.
     */
    private static synchronized long executeCreateConfigAction(NILogicalConfigurationServiceAgent agent,
            NIExtentPoolID poolID, NIQueryConfigAction action)
       throws NIUnavailableServerException, NIUnsupportedException,
              NIUnauthorizedServerException, NIServerException {
       NIAuxVolume auxVolume = null;

       /* Get Existing AuxVolumes */
       final NIConfigQueryResult auxVolumeQueryResult =
           agent.getAuxVolumes(poolID.getESS());

       if (!auxVolumeQueryResult.isSuccessful()) {
           return auxVolumeQueryResult.getCode();
       }
       // This list is mutated below, so it must be a list that allows add().
       final List existingAuxVolumes = auxVolumeQueryResult.getResourceList();
       for (int i = 0; i < action.getNumTimeToRun(); i++) {
            /* Create Aux Volume */
            if (isRavType(action.getAuxVolType())) {
               auxVolume = buildRav(action.getRequestedCapacity(),
                  poolID, action.getAuxVolType(), existingAuxVolumes);
            } else {
               auxVolume = buildVrav(action.getRequestedCapacity(),
                  poolID, action.getAuxVolType(), existingAuxVolumes);
            }

            final NIConfigCreatedResult result = (agent.createAuxVolumes(
                    new NIAuxVolume[] {auxVolume}))[0];

            if (!result.isSuccessful()) {
                return result.getCode();
            }
            // The new volume is added to the list so the next iteration's bitmap marks its ID as
            // used and does not pick it again.
            existingAuxVolumes.add(auxVolume);
        }

        return 0;
    }

    private static NIAuxVolume buildVrav(long requestedCapacity,
       NIExtentPoolID poolID, NIAuxVolumeType auxVolType, List existingAuxVolumes)
           throws NIServerException {
        // Find the first free aux volume ID whose bit 8 matches
        // the parity of the extent pool number.
        final boolean auxVolBitMap[] = getAuxVolIdBitMap(existingAuxVolumes);
        // The pool number's parity picks the ID range: even pools get IDs whose bit 8 is 0 (0-255,
        // 512-767, ...), odd pools IDs whose bit 8 is 1.
        final int auxVolNum = getAvailAuxVolIDNum(auxVolBitMap,(poolID.getExtentPoolNumber()%2),0);
        final String name = "seStgVRav"+Integer.toHexString(auxVolNum);
        final NIAuxVolume auxVol = NIResourceFactory.newAuxVolume(
            auxVolNum, name, poolID, auxVolType, requestedCapacity);
        return auxVol;
    }

    private static NIAuxVolume buildRav(long requestedCapacity,
       NIExtentPoolID poolID, NIAuxVolumeType auxVolType, List existingAuxVolumes)
           throws NIServerException {
        // Find the first free aux volume ID whose bit 8 matches
        // the parity of the extent pool number.
        final boolean auxVolBitMap[] = getAuxVolIdBitMap(existingAuxVolumes);
        // Same parity rule as for VRAVs, so RAV and VRAV IDs of a pool come from one shared
        // sequence of free IDs.
        final int auxVolNum = getAvailAuxVolIDNum(auxVolBitMap,(poolID.getExtentPoolNumber()%2),0);
        final String name = "seStgRav"+Integer.toHexString(auxVolNum);
        final NIAuxVolume auxVol = NIResourceFactory.newAuxVolume(
            auxVolNum, name, poolID, auxVolType, requestedCapacity);
        return auxVol;
    }

    private static int getAvailAuxVolIDNum(boolean[] auxVolBitMap, int pattern, int startIndex) {
        // Find an unused AuxVolume ID with the correct parity
        int i = startIndex;
        final int size = auxVolBitMap.length;

        // Skips every index whose bit 8 differs from the pattern or that is already taken; with
        // pattern 1, IDs 0-255 are skipped and the first free ID from 256-511 is returned.
        for (i = startIndex; i < size &&
            (((i >> 8) % 2 != pattern) || (auxVolBitMap[i])); i++) {
            // increment index
        }

        // Returns -1 when no free ID of the wanted parity exists below the map size; callers pass
        // that value straight to the factory without checking.
        return (i<size) ? i : -1;
    }

    private static boolean[] getAuxVolIdBitMap(List existingAuxVols) throws NIServerException {
        // The map holds 8192 slots, so an existing aux volume number of 8192 or more raises
        // ArrayIndexOutOfBoundsException here.
        boolean[] auxVolBitMap = new boolean[8192];
        Arrays.fill(auxVolBitMap, false);
        for (int j = 0; j < existingAuxVols.size(); j++) {
            auxVolBitMap[((NIAuxVolumeID)((NIAuxVolume)
                existingAuxVols.get(j)).getID()).getVolNumber()] = true;
        }
        return auxVolBitMap;
    }

    /**
     * delete all SEFC storage information for this extent pool.
     * Delete both VRAV and RAV objects from Rmc/Csm.
     *
     * @param agent the LCS to communicate with
     * @param epoolid the extent pool ID to delete SefcStorageInfo objects from.
     *
     * @return an NISefcStorageConfigResult object.
     *
     * @throws NIServerException
     */
    protected static NISefcStorageConfigResult deleteSefcStorage (
        NILogicalConfigurationServiceAgent agent, NIExtentPoolID epoolid)
        throws NIServerException {

        NIConfigResult config_results[];
        NIConfigQueryResult qresults;

        // The IDs of every aux volume in the pool go into volIds, including any that are neither
        // RAV nor VRAV, and all of them are deleted together.
        final List volIds = new ArrayList();
        NIAuxVolumeID ravId = null;
        final List vravIds = new ArrayList();

        //
        // Retrieve the aux volumes that are associated with this extent pool
        // so they can be deleted.
        //
        qresults = agent.getAuxVolumes(new NIExtentPoolID[] {epoolid});

        if (!qresults.isSuccessful()) {
            return new NISefcStorageConfigResultImpl(
                false, qresults.getCode(), epoolid, null, null);

        }
        final List afList = qresults.getResourceList();

        //
        // Collect the RAV ID, the VRAV IDs and the IDs of all aux volumes.
        //
        for (final Iterator afIT = afList.iterator(); afIT.hasNext(); ) {
            final NIAuxVolume af = (NIAuxVolume)afIT.next();

            if (isRavType(af.getAuxVolumeType())) {
                // If a pool has more than one RAV, only the last one seen is reported in the
                // result; all of them are still deleted.
                ravId = (NIAuxVolumeID)af.getID();
            } else if (isVravType(af.getAuxVolumeType())) {
                vravIds.add(af.getID());
            }
            volIds.add(af.getID());
        }
        // A pool without RAV or VRAV counts as already deleted, and no delete call is made.
        if (ravId == null && vravIds.isEmpty()) {
            return new NISefcStorageConfigResultImpl(true, 0, epoolid, ravId, vravIds);
        }
        config_results = agent.deleteAuxVolumes(
                (NIAuxVolumeID[]) volIds.toArray(new NIAuxVolumeID[0]));

        // Returns on the first failed entry; volumes whose deletion succeeded are not restored.
        for (int i = 0; i < config_results.length; i++) {
            if (!config_results[i].isSuccessful()) {
                logger.error("deleteAuxVolumes() failed: " + config_results[i]);
                return new NISefcStorageConfigResultImpl(
                        config_results[i].isSuccessful(), config_results[i].getCode(), epoolid, ravId, vravIds);
            }
        }
        //
        // If were are here then they were all deleted and all config_results
        // were successsful so return the SefcStorageConfigResultImp as such.
        //
        return new NISefcStorageConfigResultImpl(true, 0, epoolid, ravId, vravIds);
    }

    private static boolean
    isRavType(final NIAuxVolumeType auxVolumeType)
    {
        if (auxVolumeType instanceof NIAuxVolumeTypeCKDRepos ||
            auxVolumeType instanceof NIAuxVolumeTypeFBRepos )
            return true;
        else
            return false;
    }

    private static boolean
    isVravType(final NIAuxVolumeType auxVolumeType)
    {
        if (auxVolumeType instanceof NIAuxVolumeTypeCKDVR ||
            auxVolumeType instanceof NIAuxVolumeTypeFBVR)
            return true;
        else
            return false;
        }

    /**
     * This method is used to get all current sefc storage within specified ESS.
     *
     * @param agent The LCS to communicate with
     * @param ess The ess to get the sefsg for
     * @param calcRepositoryThresholdUsage a boolean indicating whether to
     *          calculate the repository threshold usage (true) or not (false).
     *          This involves an additional query.
     *
     * @return SefcStorageInfo objects in a ConfigQueryResult.
     *
     * @throws NIServerException
     */
    protected static NIConfigQueryResult getSefcStorage(
        NILogicalConfigurationServiceAgent agent, NIESSID ess,
        boolean calcRepositoryThresholdUsage)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException {

        final NIConfigQueryResult qauxResults = agent.getAuxVolumes(ess);

        if (!qauxResults.isSuccessful()) {
            logger.error(
                "Error with getAuxVolumes() in getSefcStorage(ess, true): " + qauxResults);
            return new NIConfigQueryResultImpl(null, false, qauxResults.getCode());
        }

        final List auxVolumeList = qauxResults.getResourceList();
        final List allEPIDList = new ArrayList();

        // Security filtering: drop the aux volumes whose extent pool is not
        // returned by getExtentPoolsToQuery().
        for (Iterator it = auxVolumeList.iterator(); it.hasNext();) {
            final NIAuxVolume nxt = (NIAuxVolume)it.next();
            // The check is made one aux volume at a time, so a pool that is not returned drops all
            // of its aux volumes from the result.
            final NIExtentPoolID[] epIDsToQuery =
                agent.getExtentPoolsToQuery(new NIExtentPoolID[] {nxt.getExtentPool()});

            if ((epIDsToQuery == null) || (epIDsToQuery.length == 0)) {
                it.remove();
            } else {
                // allEPIDList keeps each pool once, in first-seen order, for the repository
                // allocation query.
                if (!allEPIDList.contains(nxt.getExtentPool())) {
                    allEPIDList.add(nxt.getExtentPool());
                }
            }
        }

        NIQueryExtentPoolRepositoryAllocResult[] repoAllocResults = null;

        if (calcRepositoryThresholdUsage) {
            final NIExtentPoolID[] allEPIDs =
                ((NIExtentPoolID[])
                   allEPIDList.toArray(new NIExtentPoolID[0])
                );

            try {
                repoAllocResults = (agent.queryExtentPoolRepositoryAlloc(allEPIDs));
                // The query may return a single IOU in place of results; redeeming it blocks until
                // the real results are there.
                if (repoAllocResults.length > 0 &&
                    (repoAllocResults[0] instanceof NIIou)) {

                    repoAllocResults =
                        (NIQueryExtentPoolRepositoryAllocResult[]) ((NIIou)repoAllocResults[0]).redeem();
                }
            } catch (final InterruptedException e) {
                // An interrupted wait is reported as an unavailable server.
                throw new NIUnavailableServerException(6);
            }

            for (int i = 0; i < repoAllocResults.length; i++) {
                if (!repoAllocResults[i].isSuccessful()) {
                    logger.error("Error with"
                            + " queryExtentPoolRepositoryAlloc() in"
                            + " getSefcStorage(ess, true): " + repoAllocResults[i]);

                    // One failed allocation result fails the whole query, even for pools whose
                    // results succeeded.
                    return new NIConfigQueryResultImpl(null, false, repoAllocResults[i].getCode());
                }
            }
        }

        final List sefcStorageList = buildSefcStorageObjects(auxVolumeList,
            repoAllocResults, calcRepositoryThresholdUsage);

        return new NIConfigQueryResultImpl(sefcStorageList, true, 0);
    }


    /**
     * Get all current sefc storage on the specified set of extent pools.
     *
     * @param agent The LCS to communicate with
     * @param poolIDs the list of the pool to get.
     * @param calcRepositoryThresholdUsage  a boolean indicating whether to
     *          calculate the repository threshold usage (true) or not
     *          (false).  This involves an additional query.
     *
     * @return SefcStorageInfo objects in a ConfigQueryResult.
     *
     * @throws NIServerException
     */
    protected static NIConfigQueryResult getSefcStorage(
        NILogicalConfigurationServiceAgent agent, NIExtentPoolID[] poolIDs,
        boolean calcRepositoryThresholdUsage)
        throws NIUnavailableServerException, NIServerException,
        NIUnsupportedException, NIUnauthorizedServerException
    {
        return getSefcStorage(agent, poolIDs, calcRepositoryThresholdUsage, false);
    }

    /**
     * Get all current sefc storage on the specified set of extent pools.
     *
     * @param idsAreMultiRMC when true, the extent pool IDs are used as given
     *          and are NOT checked through getExtentPoolsToQuery().
     *
     */
    protected static NIConfigQueryResult getSefcStorage(
        NILogicalConfigurationServiceAgent agent, NIExtentPoolID[] poolIDs,
        boolean calcRepositoryThresholdUsage,
        boolean idsAreMultiRMC)
        throws NIUnavailableServerException, NIServerException,
               NIUnsupportedException, NIUnauthorizedServerException
    {
        // A null or empty request gives an empty successful result, not an error.
        if ((poolIDs == null) || poolIDs.length == 0)
            return new NIConfigQueryResultImpl(new ArrayList(0), true, 0);

        final NIExtentPoolID[] epIDsToQuery;
        if (idsAreMultiRMC) {
            epIDsToQuery = poolIDs;
        } else {
            epIDsToQuery = agent.getExtentPoolsToQuery(poolIDs);
        }

        // Pools filtered out by getExtentPoolsToQuery() are left out silently, so the result can
        // be empty while still successful.
        if ((epIDsToQuery == null) || (epIDsToQuery.length == 0)) {
            return new NIConfigQueryResultImpl(new ArrayList(0), true, 0);
        } else {
            final NIConfigQueryResult qauxResults =
                agent.getAuxVolumes(epIDsToQuery);

            if (!qauxResults.isSuccessful()) {
                logger.error("Error with getAuxVolumes() in " +
                    "getSefcStorage(ess, true): " + qauxResults);
                return new NIConfigQueryResultImpl(null, false, qauxResults.getCode());
            }

            final List auxVolumeList = qauxResults.getResourceList();
            NIQueryExtentPoolRepositoryAllocResult[] repoAllocResults = null;

            if (calcRepositoryThresholdUsage) {
                try {
                    repoAllocResults =
                       (agent.queryExtentPoolRepositoryAlloc(epIDsToQuery));
                    if (repoAllocResults.length > 0 &&
                        (repoAllocResults[0] instanceof NIIou)) {

                        repoAllocResults =
                            (NIQueryExtentPoolRepositoryAllocResult[])
                            ((NIIou)repoAllocResults[0]).redeem();
                    }
                } catch (final InterruptedException e) {
                    throw new NIUnavailableServerException(6);
                }

                for (int i = 0; i < repoAllocResults.length; i++) {
                    if (!repoAllocResults[i].isSuccessful()) {
                        logger.error("Error with"
                                + " queryExtentPoolRepositoryAlloc() in"
                                + " getSefcStorage(ess, true): "
                                + repoAllocResults[i]);

                        return new NIConfigQueryResultImpl(null, false, repoAllocResults[i].getCode());
                    }
                }
            }

            final List sefcStorageList =
                buildSefcStorageObjects(auxVolumeList, repoAllocResults,
                   calcRepositoryThresholdUsage);

            return new NIConfigQueryResultImpl(sefcStorageList, true, 0);
        }
    }

    /**
     * @param auxVolumeList the list of aux volume objects to convert to SefcStorage objects
     * @param repoAllocResults the repo allocation results
     * @param addRepositoryUsage boolean indicating whether to attempt to calculate the usage of
     *                           repository
     * @return list of sefc storage objects
     */
    private static List buildSefcStorageObjects(final List auxVolumeList,
                                                final NIQueryExtentPoolRepositoryAllocResult[] repoAllocResults,
                                                final boolean addRepositoryUsage)
      throws NIServerException
    {
        final int auxVolumeListSize = (auxVolumeList == null) ? 0 : auxVolumeList.size();

        // Sized on the assumption of about two aux volumes per pool; the list grows as needed.
        final List salt = new ArrayList(auxVolumeListSize / 2 + 1);

        if (auxVolumeListSize > 0) {
            // Group all auxVolume objects by their extent pool ID
            final Map poolAuxVolTable = buildAvHashtable(auxVolumeList);

            // maps each extent pool ID to its repository allocation result
            final Map repoAllocResultSearchTable =
                new HashMap(auxVolumeListSize / 2);

            // One SefcStorage object is built per distinct extent pool that has aux volumes.
            final long totalSize = poolAuxVolTable.size();
            long currentPos = 0;
            // Without repository usage repoAllocResults may be null, so the array is only read
            // inside this guard.
            if (addRepositoryUsage) {
                for (int i = 0; i < repoAllocResults.length; i++) {
                    repoAllocResultSearchTable.put(repoAllocResults[i].getExtentPoolID(),
                                                   repoAllocResults[i]);
                }
            }
            final List distinctEpIDs= new ArrayList();
            for (Iterator it = poolAuxVolTable.keySet().iterator(); it.hasNext();) {
                distinctEpIDs.add(it.next());
            }

            //
            //walk through the extent pool ids and use them to look up their
            // appopriate aux volume lists in the poolAuxVolTable.
            //
            while (currentPos < totalSize) {
                final NIExtentPoolID currEpID = (NIExtentPoolID)distinctEpIDs.get((int)currentPos);

                int repThreshold = -1;
                int repConfigStatus = -1;
                final List vravIds = new ArrayList();

                long vrCap = 0;
                long remoteVrCap = 0;
                long epUsedSpace = 0;
                long reposCapRequested = 0;
                long vrCapRequested = 0;
                // Stays -1 when the pool has no RAV or when no allocation result exists for the
                // pool.
                long repUsedSpace = -1;
                NIAuxVolumeID repAuxVolID = null;

                NIExtentType epExtentType = null;

                List auxVolsInPool;
                auxVolsInPool = (List) poolAuxVolTable.get(currEpID);

                final int auxVolsInPoolSize = auxVolsInPool.size();
                // Walk through the aux volumes of this extent pool to build
                // its SefcStorage object.
                for (int avIdx = 0; avIdx < auxVolsInPoolSize; avIdx++) {
                    final NIAuxVolume currAuxVol = (NIAuxVolume)auxVolsInPool.get(avIdx);

                    if (isRavType(currAuxVol.getAuxVolumeType())) {
                        repThreshold =
                            currAuxVol.getLogicalTrackThreshold();

                        repConfigStatus =
                            currAuxVol.getLogicalTrackStatus();

                        repAuxVolID = (NIAuxVolumeID)currAuxVol.getID();
                        remoteVrCap = currAuxVol.getCapacityUsable();
                        reposCapRequested = currAuxVol.getCapacityRequested();
                        // Allocated capacity of the RAV and of every VRAV adds up to the pool's
                        // used space.
                        epUsedSpace += currAuxVol.getCapacityAllocated();
                        final NIQueryExtentPoolRepositoryAllocResult repoAllocRes =
                            (NIQueryExtentPoolRepositoryAllocResult)repoAllocResultSearchTable.get(currEpID);

                        if (repoAllocRes != null) {
                            repUsedSpace =
                                repoAllocRes.getAllocatedSpaceForExtentPoolRepository();
                        }
                    } else if (isVravType(currAuxVol.getAuxVolumeType())) {
                        vravIds.add(currAuxVol.getID());
                        vrCap += currAuxVol.getCapacityUsable();
                        epUsedSpace += currAuxVol.getCapacityAllocated();
                        vrCapRequested += currAuxVol.getCapacityRequested();
                    }
                    // The extent type follows the last CKD or FB aux volume in the pool; it stays
                    // null when there are none.
                    if (currAuxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeCKDVR ||
                        currAuxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeCKDRepos) {
                        epExtentType = NIExtentTypeCKD.Option;
                    } else if (currAuxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeFBVR ||
                               currAuxVol.getAuxVolumeType() instanceof NIAuxVolumeTypeFBRepos) {
                        epExtentType = NIExtentTypeFB.Option;
                    }
                }

                // The nominal repository capacity reported is the RAV's usable capacity, not its
                // requested capacity.
                final long nomRepCap = remoteVrCap;
                salt.add(new NISefcStorage(currEpID, nomRepCap, vrCap,
                                           epExtentType, epUsedSpace,
                                           repUsedSpace, repThreshold,
                                           repConfigStatus,
                                           determineDataState(auxVolsInPool),
                                           determineConfigState(auxVolsInPool),
                                           vravIds, repAuxVolID,
                                           reposCapRequested, vrCapRequested));
                currentPos++;
            }
        }

        return salt;
    }


    /**
     *  Construct a hash table of LIST Objects keyed by extent pool ID.  Each LIST object will contain one or more NIAuxVolume
     *  objects therein.
     *
     *  @param auxVolumeList A list of NIAuxVolume objects that will be distributed across the set of LIST obejcts.
     *               each having one nor more NIAuxVolume objects associated with it.
     *
     *  @return A map of LIST objects indexed by extent pool ID.  Each LIST object will contain one or
     *               more AuxVol objects and all AuxVolume objects for a particular LIST object will be from the
     *               same extent pool.
     **/
    private static Map buildAvHashtable(final List auxVolumeList)
    {
        final int auxVolumeListSize = auxVolumeList.size();

        final Map dest = new HashMap(auxVolumeListSize);

        for (int i = 0; i < auxVolumeListSize; i++) {
            final NIAuxVolume auxVol = (NIAuxVolume)auxVolumeList.get(i);
            // The extent pool ID is used as a map key, so its equals() and hashCode() decide the
            // grouping; list order within a pool follows input order.
            List auxesForPool = (List)dest.get(auxVol.getExtentPool());

            if (auxesForPool == null) {
                auxesForPool = new ArrayList();
                dest.put(auxVol.getExtentPool(), auxesForPool);
            }

            auxesForPool.add(auxVol);
        }

        return dest;
    }

    /**
     * This method determines the config state of the entire extent pool.
     *
     * @param auxVolumes all AuxVolumes associated with single extent pool .
     *
     * @return the int constant representing the config state of the extent pool.
     */
    private static int determineConfigState(final List auxVolumes) {

        boolean atLeastOneGoodVrav = false;
        int epConfigStatus = -1;
        int errorStatus = -1;
        int reposConfigStatus = -1;

        final int auxVolumesSize = auxVolumes.size();
        for (int i = 0; i < auxVolumesSize; i++) {
            final NIAuxVolume auxVolume = (NIAuxVolume)auxVolumes.get(i);
            // Anything that is not a RAV is treated as a VRAV here, including types that are
            // neither.
            if (isRavType(auxVolume.getAuxVolumeType())) {
                if (reposConfigStatus == -1) {
                    reposConfigStatus = auxVolume.getConfigState();
                } else {
                    logger.warning("Additional repository found: " + auxVolume.getID());
                }
            } else { // isVravType
                if (auxVolume.getConfigState() == 0) {
                    atLeastOneGoodVrav = true;
                }
                // The first VRAV state is taken as is; later ones replace it only if they are an
                // error, or an operation while no error is held, so errors win over operations.
                if (errorStatus == -1) {
                    errorStatus = auxVolume.getConfigState();
                } else if (isErrorConfigState(auxVolume.getConfigState())) {
                    errorStatus = auxVolume.getConfigState();
                } else if (isOperationConfigState(auxVolume.getConfigState()) && !isErrorConfigState(errorStatus)) {
                    errorStatus = auxVolume.getConfigState();
                }
            }
        }

        // First check if repos has an error
        if (isErrorConfigState(reposConfigStatus)) {
            epConfigStatus = reposConfigStatus;
        }
        // Then check if a vrav has an error
        else if (isErrorConfigState(errorStatus)) {
            epConfigStatus = errorStatus;
            // Adding 256 marks a VRAV problem that sits next to a healthy RAV and at least one
            // healthy VRAV; for example VRAV error 6 becomes 262.
            if (atLeastOneGoodVrav && reposConfigStatus == 0) {
                // Merge the VRAV error with the RAV success.
                epConfigStatus += 256;
            }
        }
        // Then check if repos is in an operation
        else if (isOperationConfigState(reposConfigStatus)) {
            epConfigStatus = reposConfigStatus;
        }
        // Then check if a vrav is in an operation
        else if (isOperationConfigState(errorStatus)) {
            epConfigStatus = errorStatus;
            if (atLeastOneGoodVrav && reposConfigStatus == 0) {
                // Merge the VRAV state with the RAV success.
                epConfigStatus += 256;
            }
        } // Normal states
        else if (reposConfigStatus == 0) {
            if (errorStatus == 0) {
                epConfigStatus = 0;
            } else if (errorStatus == -1) {
                // A healthy RAV without any VRAV gives 514.
                epConfigStatus = 514;
            }
        } else if (errorStatus == 0 && reposConfigStatus == -1) {
            epConfigStatus = 0;
        }

        // No branch above sets 512, so this warning can only be reached if a state of 256 gets the
        // 256 added; the undetermined case itself returns -1.
        if (epConfigStatus == 512) {
            logger.warning("Could not determine config state "+
                "(reposState="+reposConfigStatus+",vravs="+errorStatus+",normalVravFound="+atLeastOneGoodVrav+")");
        }

        return epConfigStatus;
    }

    /**
     * This method determines the data state of the entire extent pool.
     *
     * @param auxVolumes all AuxVolumes associated with single extent pool .
     *
     * @return the int constant representing the data state of the extent pool.
     */
    private static int determineDataState(final List auxVolumes) {
        boolean atLeastOneGoodVrav = false;
        int epDataStatus = -1;
        int errorStatus = -1;
        int reposDataStatus = -1;

        for (int i = 0; i < auxVolumes.size(); i++) {
            final NIAuxVolume auxVolume = (NIAuxVolume) auxVolumes.get(i);
            if (isRavType(auxVolume.getAuxVolumeType())) {
                if (reposDataStatus == -1) {
                    reposDataStatus = auxVolume.getDataState();
                } else {
                    logger.warning("Additional repository found: " + auxVolume.getID());
                }
            } else { // isVravType
                // Data states use their own error and operation sets but the same precedence and
                // +256 rule as config states.
                if (auxVolume.getDataState() == 0) {
                    atLeastOneGoodVrav = true;
                }
                if (errorStatus == -1) {
                    errorStatus = auxVolume.getDataState();
                } else if (isErrorDataState(auxVolume.getDataState())) {
                    errorStatus = auxVolume.getDataState();
                } else if (isOperationDataState(auxVolume.getDataState()) && !isErrorDataState(errorStatus)) {
                    errorStatus = auxVolume.getDataState();
                }
            }
        }

        // First check if repos has an error
        if (isErrorDataState(reposDataStatus)) {
            epDataStatus = reposDataStatus;
        }
        // Then check if a vrav has an error
        else if (isErrorDataState(errorStatus)) {
            epDataStatus = errorStatus;
            if (atLeastOneGoodVrav && reposDataStatus == 0) {
                // Merge the VRAV error with the RAV success.
                epDataStatus += 256;
            }
        }
        // Then check if repos is in an operation
        else if (isOperationDataState(reposDataStatus)) {
            epDataStatus = reposDataStatus;
        }
        // Then check if a vrav is in an operation
        else if (isOperationDataState(errorStatus)) {
            epDataStatus = errorStatus;
            if (atLeastOneGoodVrav && reposDataStatus == 0) {
                // Merge the VRAV state with the RAV success.
                epDataStatus += 256;
            }
        }
        // Normal states
        else if (errorStatus == 0 && reposDataStatus == 0) {
            epDataStatus = 0;
        } else if (errorStatus == 0 && reposDataStatus == -1) {
            epDataStatus = 0;
        } else if (reposDataStatus == 0 && (errorStatus == 0 || errorStatus == -1)) {
            epDataStatus = 0;
        }

        if (epDataStatus == 512) {
            logger.warning("Could not determine data state "+
                "(reposState="+reposDataStatus+",vravs="+errorStatus+",normalVravFound="+atLeastOneGoodVrav+")");
        }

        return epDataStatus;
    }


    private static boolean isErrorConfigState(final int configStatus) {
        boolean faultCode = false;

        if (configStatus == 6 ||
            configStatus == 7 ||
            configStatus == 8 ||
            configStatus == 16 ||
            configStatus == 12 ||
            configStatus == 56 ||
            configStatus == 13
           ) {
            faultCode = true;
        }

        return faultCode;
    }

    private static boolean isErrorDataState(final int dataStatus){
        boolean faultCode = false;
        if (dataStatus == 9 ||
            dataStatus == 10 ||
            dataStatus == 3 ||
            dataStatus == 5 ||
            dataStatus == 11 ||
            dataStatus == 1 ||
            dataStatus == 6 ||
            dataStatus == 2 ||
            dataStatus == 4){
            faultCode = true;
        }
        return faultCode;
    }

    private static boolean isOperationConfigState(final int configStatus) {
        boolean operationCode = false;
        if (configStatus == 1 ||
            configStatus == 2 ||
            configStatus == 5 ||
            configStatus == 3 ||
            configStatus == 4 ||
            configStatus == 9
           ) {
            operationCode = true;
        }
        return operationCode;
    }

    private static boolean isOperationDataState(final int dataStatus){
        boolean operationCode = false;

        if (dataStatus == 8 ||
            dataStatus == 7){
            operationCode = true;
        }
        return operationCode;
    }



    /**
     * Filter the given volumes by whether they currently exist.
     * @param agent the LCS to communicate with
     * @param origVol array of volumes that need to be filtered.
     * @param invertResult true keeps the volumes that currently exist,
     *               false keeps the volumes that do not exist yet.
     * @return the filtered array of NIVolume, in the original order.
     * @throws NIServerException
     */
    private static NIVolume[]
    filterVolumes(NILogicalConfigurationServiceAgent agent, NIVolume[] origVol, boolean invertResult)
    throws NIServerException{
        NIVolume[] filtVol = null;

        if (origVol == null || origVol.length <= 0) {
            filtVol = new NIVolume[0];
        } else {
            List currVolList = getCurrentVolumeList(agent, origVol);
            // Cache volume IDs of current volumes
            Set currVolIDSet = new HashSet();
            for (int i=0; i<currVolList.size(); ++i) {
                currVolIDSet.add(((NIVolume)currVolList.get(i)).getID());
            }

            List filtVolList = new ArrayList();

            for (int i=0; i<origVol.length; ++i) {
                // XOR selects by existence: with invertResult true a volume is kept when its ID is
                // found among the current volumes, with false when it is not; for example an
                // existing ID gives true ^ false = true when invertResult is true.
                if (invertResult ^ !currVolIDSet.contains(origVol[i].getID())) {
                    filtVolList.add(origVol[i]);
                }
            }
            filtVol = (NIVolume[])filtVolList.toArray(new NIVolume[filtVolList.size()]);
        }

        return filtVol;
    }


    /**
     * Ensure that the VRAV capacity of each extent pool covers the capacity
     * requested by the given volumes. The VRAV capacity is only increased,
     * never decreased. A missing sefc storage is created.
     *
     * @param agent the LCS to communicate with
     * @param vol   array of volumes required to support by VRAV on LTOC<br>
     * @param migration true from queueModify call; false from queueCreate
     *
     * @return a map of extent pool ID to result code (0 on success)
     **/
    protected static Map configureVRAV(NILogicalConfigurationServiceAgent agent,
                                    NIVolume[] vol, boolean migration)
        throws NIServerException
    {
        // Each wait sleeps 3000 ms; all waits in one call share maxCount (200) and startTime, so
        // the ten-minute limit applies to the whole batch, not to each pool.
        final int WAIT_BUSY_CONFIG_MS = 3000;

        // each wait lasts 3 seconds; at most 200 waits in total
        int maxCount = 200;

        // start time
        long startTime = System.currentTimeMillis();

        NIConfigQueryResult queryResult = null;
        Map  configResult = new Hashtable();
        
        NIVolume[] filtVol = filterVolumes(agent, vol, migration);
        // Pools whose volumes need no extents are not in the map, so they are left untouched.
        Map epPoolExtentMap = getRequestedVARVExtensOnExtpool(agent, filtVol, migration); 

        Set epIDSet = epPoolExtentMap.keySet();
        
        // Both tests must hold to return early, and keySet() never yields null, so this return is
        // never taken; an empty key set simply skips the loop below and returns the empty map.
        if(epIDSet == null && epIDSet.isEmpty()) {
            return configResult;
        }

        Iterator itr = epIDSet.iterator();
        
        //for each ep, get the current ep info and the current sefc stg info
        while (itr.hasNext()) {
            NIExtentPoolID epID = (NIExtentPoolID) itr.next();
            //default to success
            configResult.put(epID, new Integer(0));
            
            // get the extent pool info
            queryResult = agent.getExtentPools(new NIExtentPoolID[] { epID });
            if (!queryResult.isSuccessful()) {
                logger.warning("Failed to get the extent pool object (" + epID + ")");
                configResult.put(epID, new Integer(queryResult.getCode()));
                continue;
            }
            if (queryResult.getResourceList().isEmpty()) {
                logger.warning("No extent pool object found for the extent pool ID (" + epID + ")");
                // An empty but successful query puts that success code here, so the pool is
                // reported as 0 even though it was skipped.
                configResult.put(epID, new Integer(queryResult.getCode()));
                continue;
            }
            
            // set when the sefc storage was created or expanded
            boolean validateConfigResult = false;
            
            // extent pool exists, check for the associated sefc storage
            NIExtentPool ep = (NIExtentPool)queryResult.getResourceList().get(0);            
            long requestedVArvsOnThisRank = ((Long)epPoolExtentMap.get(epID)).longValue();
            // check for the associated sefc storage for this pool
            queryResult = agent.getSefcStorage(new NIExtentPoolID[] { epID }, false);            
            if (!queryResult.isSuccessful()) {
                logger.warning("Failed to get the sefc storage for pool [" + epID + "]: " + queryResult);
                configResult.put(epID, new Integer(queryResult.getCode()));
                continue;
            }
            
            //if sefc storage doesnt exist, create it
            if (queryResult.getResourceList().isEmpty()) {
                long extentSize = 0;
                
                if (ep.getExtentType() instanceof NIExtentTypeCKD) {
                    // Extents are turned into capacity units: 1113 per CKD extent and 2097152 per
                    // FB extent; for example 3 FB extents give 6291456.
                    extentSize = (requestedVArvsOnThisRank * 1113);
                }
                else{
                    extentSize = (requestedVArvsOnThisRank * 2097152);
                }
                NISefcStorage sefcInput = new NISefcStorage(epID, extentSize);
                NISefcStorageConfigResult[] sefcResult = agent.createSefcStorage(new NISefcStorage[] { sefcInput });                
                if (sefcResult[0].isSuccessful()) {
                    validateConfigResult = true; 
                    logger.debug_general("Create sefc storage with VRAV size:" + extentSize + ", result: " + sefcResult[0] + ")");
                }
                else {
                    validateConfigResult = false;
                    configResult.put(epID, new Integer(sefcResult[0].getCode()));
                    logger.debug_general("Failed to create sefc storage with VRAV size:" + extentSize + ", result: " + sefcResult[0] + ")");
                }
            }
            //if sefc storage exists, only modify sefc storage if necessary
            else{                
                //get query extent pool descriptor for current available chunk of space
                NIExtentDescriptorsResult [] epDescriptor = agent.queryExtentDescriptors(new NIExtentPoolID [] {epID});
                if (epDescriptor == null || epDescriptor.length == 0) {
                    logger.warning("No extent pool descriptor found for pool ID (" + epID + ")");
                    // A missing descriptor is reported with the same code as a missing sefc
                    // storage.
                    configResult.put(epID, new Integer(-1099694075));
                    continue;
                }
                if (!epDescriptor[0].isSuccessful()) {
                    logger.warning("Failed to get the extent descriptors for  pool ID (" + epID + ")");
                    configResult.put(epID, new Integer(epDescriptor[0].getCode()));
                    continue;
                }

                // Zero means the request fits into the virtual space already there, so nothing is
                // changed.
                long newVircap = getVircapToExpand(ep, epDescriptor, requestedVArvsOnThisRank);
                
                if (newVircap > 0) {
                    NISefcStorage tempResult = (NISefcStorage)queryResult.getResourceList().get(0);

                    // Waits until the storage is no longer busy before the modify; if a limit is
                    // hit the modify goes ahead anyway.
                    int rc = tempResult.getConfigState();
                    // wait until the config state is back to 0,
                    // or until the time or wait count limit is reached
                    while (rc != 0)
                    {
                        long elapsedTime = System.currentTimeMillis() - startTime;                    
                        //if wait time > 10 minutes then stop
                        if (elapsedTime > 600000) {                        
                            break;
                        }
                        else if (maxCount == 0) {                        
                            break;
                        }
                        try {
                            if (maxCount % 5 == 0) {
                                logger.debug_general("Before VRAV modify, Config State: " + rc + ". Total seconds:" + (elapsedTime / 1000));
                            }
                            Thread.sleep(WAIT_BUSY_CONFIG_MS);
                            maxCount--;
                        }
                        catch (InterruptedException ignored) {}

                        null_continue:
                        {
                            queryResult =
                                agent.getSefcStorage(new NIExtentPoolID[] {
                                                     epID}, false);
                            if (!queryResult.isSuccessful() ||
                                queryResult.getResourceList().isEmpty()) {
                                // A failed or empty re-query keeps the last known state and waits
                                // again.
                                break null_continue;
                            }
                            tempResult = (NISefcStorage)queryResult.getResourceList().get(0);
                            rc = tempResult.getConfigState();
                        }
                    }
                                        
                    //modify sefc storage to the new size
                    tempResult.setVirtualCapacityRequested(newVircap);
                    NISefcStorageConfigResult[] sefcModifyResult = agent.modifySefcStorage(new NISefcStorage[] { tempResult });
                    
                    // On success, wait while the config state stays 3 (modify in progress)
                    // or until the time or wait count limit is reached.
                    if (sefcModifyResult[0].isSuccessful()) {
                        validateConfigResult = true;
                        logger.debug_general("Expand sefc storage to new size:" + newVircap + ", result: " + sefcModifyResult[0] + ")");
                        // Starts at 3 so that a failed or empty query counts as still busy and
                        // leads to at least one more wait.
                        int vrav_config_state = 3;
                        {
                            queryResult = agent.getSefcStorage(new NIExtentPoolID[]{epID}, false);
                            if (queryResult.isSuccessful() && !queryResult.getResourceList().isEmpty())
                                vrav_config_state = ((NISefcStorage)queryResult.getResourceList().get(0)).getConfigState();
                        }
                        
                        while (vrav_config_state == 3)
                        {
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            if (elapsedTime > 600000) {
                                break;
                            }
                            else if (maxCount == 0) {
                                break;
                            }
                            try {
                                if (maxCount % 5 == 0) {
                                    logger.debug_general("After VRAV modify, Config State: " + vrav_config_state + ". Total seconds:" + (elapsedTime / 1000));
                                }
                                Thread.sleep(WAIT_BUSY_CONFIG_MS);
                                maxCount--;
                            }
                            catch (InterruptedException ignored) {}

                            null_continue:
                            {
                                queryResult =
                                    agent.getSefcStorage(new NIExtentPoolID[] {
                                                         epID}, false);
                                if (!queryResult.isSuccessful() ||
                                    queryResult.getResourceList().isEmpty())
                                    break null_continue;
                                vrav_config_state =
                                    ((NISefcStorage)
                                     queryResult.getResourceList().get(0)).
                                        getConfigState();
                            }
                        }
                    }
                    else { // modify capacity failed
                        validateConfigResult = false; 
                        configResult.put(epID, new Integer(sefcModifyResult[0].getCode()));
                        logger.debug_general("Failed to expand sefc storage to new size:" + newVircap + ", result: " + sefcModifyResult[0] + ")");
                    }
                }
            }
            
            if (validateConfigResult) {
                //Wait for dirty to disappear                
                try {
                    // maxCount is passed by value, so waits used in that call are not taken off
                    // the shared count for later pools.
                    int dirtyResult = sleepForVRAVExtentsPreparation(agent, epID, startTime, 600000, maxCount);                    
                    // 1 means the preparation wait ended without a query error; a timeout also
                    // returns 1.
                    if (dirtyResult != 1) {
                        configResult.put(epID, new Integer(dirtyResult));
                    }
                }
                catch (InterruptedException ignored){}
            }
        }
        
        return configResult;
    }
    
    private static long getVircapToExpand(NIExtentPool extentPool, NIExtentDescriptorsResult [] epDescriptor, long requestedVArvsOnThisRank){
        long newVircap = 0;
        NIVirtualExtentDescriptor virtualExtentDescriptor = epDescriptor[0].getVirtualExtentDescriptor();
        long allocatableVirtualCap;
        long allocatedExtents;
        long dirtyExtents;
        long reservedExtents;
        long availableVirtualCapacity;
        if (extentPool.getExtentType() instanceof NIExtentTypeCKD) {
    		allocatableVirtualCap =
                NIConfigurationAdvisor.convertCylindersToExtents(
                        virtualExtentDescriptor.getTotalVirtualCapOfExtentPool());
    		allocatedExtents = NIConfigurationAdvisor.convertCylindersToExtents(
                    virtualExtentDescriptor.getCapAllocatedVirExts());
    		dirtyExtents = NIConfigurationAdvisor.convertCylindersToExtents(
                    virtualExtentDescriptor.getCapVirExtsInPreparationPhase());
    		reservedExtents = NIConfigurationAdvisor.convertCylindersToExtents(
                    virtualExtentDescriptor.getVirtualExtentsReserved());
    		availableVirtualCapacity = NIConfigurationAdvisor.convertCylindersToExtents(
                    virtualExtentDescriptor.getAvailableVirtualCap());
    	}
    	else {
    		// FB values are divided by 10 to get extents, CKD values are converted from cylinders;
    		// for example 200 FB units give 20 extents.
    		allocatableVirtualCap = virtualExtentDescriptor.getTotalVirtualCapOfExtentPool() / 10;
    		allocatedExtents = virtualExtentDescriptor.getCapAllocatedVirExts() / 10;
    		dirtyExtents = virtualExtentDescriptor.getCapVirExtsInPreparationPhase() / 10;
    		reservedExtents = virtualExtentDescriptor.getVirtualExtentsReserved() / 10;
    		availableVirtualCapacity = virtualExtentDescriptor.getAvailableVirtualCap() / 10;
    	}
    	// extents already used: allocated + reserved
    	long numExtentsNeededOnThisExtentPool = allocatedExtents + reservedExtents;
    	long avail = allocatableVirtualCap - numExtentsNeededOnThisExtentPool;
    	// expand the sefc storage only if the request does not fit into the remaining space
    	if(requestedVArvsOnThisRank > avail){
			long totalSpaceNeeded = numExtentsNeededOnThisExtentPool + requestedVArvsOnThisRank;
    		if (extentPool.getExtentType() instanceof NIExtentTypeCKD) {
    			newVircap = totalSpaceNeeded * 1113;
    		}
    		else
    			newVircap = totalSpaceNeeded * 2097152;
    	}
        logger.debug_general(
                "requested: " + requestedVArvsOnThisRank + ", " +
                "new total: " + newVircap + " | " +
                "sefc storage: [" +
                    "total:" + allocatableVirtualCap + ", " +
                    "allocated:" + allocatedExtents + ", " +
                    "dirty:" + dirtyExtents + ", " +
                    "reserved:" + reservedExtents + ", " +
                    "available:" + availableVirtualCapacity + "]");

        return newVircap;
    }
    
    /**
     * This method returns a List of the current state of the given volumes,
     * as returned by getVolumes().
     */
    private static List getCurrentVolumeList(NILogicalConfigurationServiceAgent agent, NIVolume [] vols)
    throws NIServerException {
                
        NIVolumeID [] volIds = new NIVolumeID [vols.length];
        for (int i = 0; i < vols.length; i++) {
            volIds[i] = (NIVolumeID) vols[i].getID();
        }
        
        NIConfigQueryResult checkVols = agent.getVolumes(volIds);
        // The result list comes straight from getVolumes() and is not checked for success, so a
        // failed query is seen as no existing volumes.
        return checkVols.getResourceList();
    }
    
    
    private static boolean
    isRequestSpaceMigrationVolume(NILogicalConfigurationServiceAgent agent, NIVolume currentVolume, List existingVolumes) {
        boolean migVol = false;
        NIVolume origVol = null;
        for (int j=0; j<existingVolumes.size(); j++) {
            origVol = (NIVolume)existingVolumes.get(j);
            // migration
            if (currentVolume.getID().compareTo(origVol.getID()) == 0) {
                // cross pool migration
                if (currentVolume.getExtentPool().compareTo(origVol.getExtentPool()) != 0) {
                    migVol = true;
                    break;
                }
                // in-pool migration changing the extent allocation method from 2 to 1
                else if (currentVolume.getExtentPool().compareTo(origVol.getExtentPool()) == 0) {
                    // In the same pool, only a change of extent allocation method from 2 to 1
                    // counts as a migration; other changes do not.
                    if (origVol.getExtentAllocationMethod() == 2
                        && currentVolume.getExtentAllocationMethod() == 1) {
                        migVol = true;
                        break;
                    }
                }
            }                
        }            
        
        return migVol;                 
    }
    
    
    private static Map
    getRequestedVARVExtensOnExtpool(NILogicalConfigurationServiceAgent agent,                                               
                                    NIVolume [] vol,
                                    boolean migration)
    throws NIServerException{
        
    	// Required number of volume creation extents for each extent pool
        Map epPoolExtentMap = new Hashtable();
        NIVolume[] hVol = vol;
        // Do this for each volume for which the LCS is responsible
        for (int i = 0; i < hVol.length; i++) {
            // Volumes on an LSS that is not locally owned, or with an invalid capacity, are
            // skipped and need no extents here.
            int lssnum = ((NIVolumeID) hVol[i].getID()).getLSS().getLSSNumber();
            //only volumes with a valid capacity on a locally owned LSS
            if (((NIVolumeImpl)hVol[i]).isCapacityValid() && NIAgentCache.CACHE.isLocallyOwned(lssnum)) {
                // Only storage allocation methods 1 and 2 need VRAV extents; other methods are
                // ignored.
                if ((hVol[i].getStorageAllocationMethod() == 1)
                    || (hVol[i].getStorageAllocationMethod() == 2)) {
                        
                    // Get the required capacity
                    long vol_capacity = 0;
                    long curr_vol_capacity = hVol[i].getRequestedCapacity();
                    long cap = hVol[i].getCapacity();                    
                    if (!migration) {
                        // not a migration: the whole capacity is needed
                        vol_capacity = cap;
                    }                        
                    else {
                        // migration check by comparing extent pool and eam
                        List existingVolumes = getCurrentVolumeList(agent, hVol);
                        if (isRequestSpaceMigrationVolume(agent, hVol[i], existingVolumes)) {
                            vol_capacity = curr_vol_capacity;
                        }
                        else {
                            // When it is not a migration, only the growth beyond the current
                            // capacity is needed; this can be zero or negative if the volume does
                            // not grow.
                            vol_capacity = curr_vol_capacity - cap;
                        }
                    }
                    
                    //convert capacity to extents, right now is pretty much cylinders or blocks
                    long extentsRequested = 0;

                    // A device type that is neither FB nor CKD leaves the request at zero extents,
                    // but the pool still gets a map entry.
                    if (((NIVolumeImpl)hVol[i]).getDeviceType() instanceof NIDeviceTypeFB) {                        
                        extentsRequested = NIConfigurationAdvisor.convertBlocksToExtentsMethod(vol_capacity);
                    }
                    else if(((NIVolumeImpl)hVol[i]).getDeviceType() instanceof NIDeviceTypeCKD){                        
                        extentsRequested = NIConfigurationAdvisor.convertCylindersToExtents(vol_capacity);
                    }
                                            
                    // Add the extents requested so that in a batch, multiple
                    // volumes in the same extent pool are summed up
                    NIExtentPoolID epID = hVol[i].getExtentPool();
                    
                    // Requests for the same pool are added together, so one pool can get a single
                    // expansion for a whole batch.
                    if (epPoolExtentMap.containsKey(epID)) {
                        extentsRequested+= ((Long)epPoolExtentMap.get(epID)).longValue();                
                    }
                    // Remember that this volume requires some extents on this EP
                    epPoolExtentMap.put(epID, new Long(extentsRequested));
                }
            }
        }
        
        return epPoolExtentMap;         
    }    
    
    
    private static int
    sleepForVRAVExtentsPreparation(NILogicalConfigurationServiceAgent agent,
                                   NIExtentPoolID poolID,
                                   long startTime, int allowedWaitTime, int waitCount)
        throws InterruptedException, NIServerException {
        int returnValue = 1;
        
        // constant for how long to wait
        final int WAIT_DIRTY_MS = 3000;
        
        // Get the extent pool descriptor for the current pool
        NIExtentDescriptorsResult [] epDescriptor = agent.queryExtentDescriptors(new NIExtentPoolID [] {poolID});                
        if (epDescriptor == null || epDescriptor.length == 0) {
            logger.warning("No extent pool descriptor found for pool ID (" + poolID + ")");
            returnValue = -1099694075;            
        }
        else if (!epDescriptor[0].isSuccessful()) {
            returnValue = epDescriptor[0].getCode();
            logger.warning("Failed to get extent descriptor for pool ID (" + poolID + ")");                
        }
        else{
            long capInPreparationPhase = epDescriptor[0].getVirtualExtentDescriptor().getCapVirExtsInPreparationPhase();
            
            // wait until the dirty is 0
            while (capInPreparationPhase != 0) {
                long timeElapsed = System.currentTimeMillis() - startTime;
                // startTime comes from the caller, so time already spent earlier in the batch
                // counts against this wait.
                if (timeElapsed > allowedWaitTime) {
                    break;
                }
                else if (waitCount == 0) {
                    break;
                }
                
                // A value below -1 matches neither branch and the loop spins without sleeping
                // until time runs out.
                if(capInPreparationPhase > 0){
                    if (waitCount % 5 == 0) {
                        logger.debug_general("VRAV in preparation phase: " + capInPreparationPhase + ". Total seconds:" + (timeElapsed / 1000));
                    }
                    Thread.sleep(WAIT_DIRTY_MS);
                    waitCount--;
                    capInPreparationPhase = getDirtyVRAVExtentInfo(agent, poolID);
                }
                else if(capInPreparationPhase == -1){
                    returnValue = -1099694075;            
                    break;
                }
            }
        }
        
        return returnValue;
    }
    
    private static long
    getDirtyVRAVExtentInfo(NILogicalConfigurationServiceAgent agent, NIExtentPoolID poolID)
        throws NIServerException {
        // -1 means no descriptor could be read; the caller takes it as an error, not as zero dirty
        // extents.
        long result = -1;
        
        // Get the extent pool descriptor for the current pool
        NIExtentDescriptorsResult [] epDescriptor = agent.queryExtentDescriptors(new NIExtentPoolID [] {poolID});                
        if (epDescriptor == null || epDescriptor.length == 0) {
            logger.warning("No extent pool descriptor found for pool ID (" + poolID + ")");     
        }
        else if (!epDescriptor[0].isSuccessful()) {
            logger.warning("Failed to get extent descriptor for pool ID (" + poolID + ")");                
        }
        else{
            result = epDescriptor[0].getVirtualExtentDescriptor().getCapVirExtsInPreparationPhase();
        }
        
        return result;
    }
    
    public static boolean
    isAllTSEMigration(NILogicalConfigurationServiceAgent agent, NIVolume [] vol)
    throws NIServerException {
        boolean allTSE = true;
        for (int i = 0; i < vol.length; i++) {
            int lssnum = ((NIVolumeID) vol[i].getID()).getLSS().getLSSNumber();
            
            // Volumes on an LSS that is not locally owned neither pass nor fail the check, so a
            // batch with no local volumes returns true.
            if (NIAgentCache.CACHE.isLocallyOwned(lssnum)) {
                // a storage allocation method other than 1 is not a TSE migration
                if (vol[i].getStorageAllocationMethod() != 1) {
                    allTSE = false;
                    break;
                }
                
                // The current state of the whole batch is fetched again for each local volume.
                List existingVolumes = getCurrentVolumeList(agent, vol);
                // one volume that is not a TSE migration fails the whole batch.
                if (!isRequestSpaceMigrationVolume(agent, vol[i], existingVolumes)) {
                    allTSE = false;
                    break;
                }
            }
        }       
        
        return allTSE;                 
    }
}
