/*
 * Helpers over the storage NI services API that build a fixed-block volume object, look up logical
 * subsystems (LSSs) and their volumes or extent summaries, check extent-pool capacity, and find a
 * port profile by OS type. The methods keep no state apart from the shared static logger, and each
 * call builds its own advisor or service query. Unsupported input, failed service results and
 * capacity or slot shortfalls are all raised as plain Exception with a readable message. The
 * capacity and LSS checks only query and throw; newVolume returns a volume object from the
 * resource factory.
 */
package com.ibm.storage.hsg.ess;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIPortProfile;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeSizeTypeBlocks;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ESSNIUtils {
    private static Logger logger = Logger.getLogger(ESSNIUtils.class.getName());

    /**
     * Builds a volume for the LSS and extent pool numbers, both resolved against the ESS ID. Only
     * BLOCK512 data is accepted. Volume type FB sets the fixed-block option; any other volume type
     * leaves it null, and that null is passed on to the factory.
     */
    public NIVolume newVolume(NIESS ess, int LSSNumber, int volNumBase, String volTaskUserCapacity,
            int extPoolNumber, String dataType, String volumeType, long volCap, int storageAllocMethod)
            throws Exception {
        logger.log(Level.FINEST, "Start running method <newVolume>. lssNumber: " + LSSNumber + "; volumeNumber: "
                + volNumBase + "; userName: " + volTaskUserCapacity + "; extentPoolNumber: " + extPoolNumber
                + "; strDataType: " + dataType + "; strVolumeType: " + volumeType + "; capacity: " + volCap
                + "; storageAllocMethod: " + storageAllocMethod + ".");

        NILSSID lssID = new NILSSID((NIESSID) ess.getID(), LSSNumber);
        NIExtentPoolID extentPoolID = new NIExtentPoolID((NIESSID) ess.getID(), extPoolNumber);
        NIDataTypeBlock512 dataTypeBase = null;
        NIVolumeTypeFixedBlockBase volumeTypeBase = null;

        // Both string comparisons ignore case, so "block512" and "fb" are accepted as well.
        if (dataType.equalsIgnoreCase("BLOCK512")) {
            dataTypeBase = NIDataTypeBlock512.Option;

            if (volumeType.equalsIgnoreCase("FB")) {
                volumeTypeBase = NIVolumeTypeFixedBlockBase.Option;
            }
        } else {
            logger.log(Level.FINEST, "Data type not supported: " + dataType);
            throw new Exception("Data type not supported: " + dataType);
        }

        // Allocation methods 0 and 2 keep -1; method 1 needs the value 3
        int byteSize = -1;
        // Any method other than 0, 1 or 2 throws here, so a value such as 5 never reaches the
        // factory.
        if (storageAllocMethod != 0
                && storageAllocMethod != 2) {
            if (storageAllocMethod == 1)
                byteSize = 3;
            else {
                logger.log(Level.FINEST, "Unknown storage allocation method: " + storageAllocMethod);
                throw new Exception("Unknown storage allocation method: " + storageAllocMethod);
            }
        }
        // storageAllocMethod is passed unchanged beside the derived byteSize: method 1 gives
        // byteSize 3, while methods 0 and 2 give -1.
        return NIResourceFactory.newVolume(lssID, volNumBase, volTaskUserCapacity, extentPoolID, dataTypeBase,
                volumeTypeBase, volCap, storageAllocMethod, byteSize);
    }

    /**
     * Queries every fixed-block LSS of the ESS and returns their IDs. extPool appears only in the
     * log line, so the result is not narrowed to that pool. A failed query throws with the service
     * result code.
     */
    public List getAllFBLSSIDs(NIServices niService, NIESS ess, NIExtentPool extPool) throws Exception {
        logger.log(Level.FINEST, "Start running method <getAllFBLSSIDs>. extPool: " + extPool.getID() + ".");

        List<NILSSID> allLSSIDs = new ArrayList<NILSSID>();

        NIConfigQueryResult allLSSs = niService.getLogicalConfigurationService().getLogicalSubsystems(
                (NIESSID) ess.getID(), NIDeviceTypeFB.Option);

        if (allLSSs.isSuccessful()) {
            // The service returns an untyped resource list, so each entry is cast to NILSS and its
            // ID to NILSSID.
            for (NILSS lss : (List<NILSS>) allLSSs.getResourceList())
                allLSSIDs.add((NILSSID) lss.getID());
        } else {
            logger.log(Level.FINEST, "Failed to get available LSSs. Error code: " + allLSSs.getCode());
            throw new Exception("Failed to get available LSSs. Error code: " + allLSSs.getCode());
        }

        return allLSSIDs;
    }

    /**
     * Resolves volumes in two service calls. A filter query over the given LSSs yields only volume
     * IDs, and a second query then fetches the full volume objects for those IDs.
     */
    public List<NIVolume> getVolumesByLSSsAndExtPoolFilter(NIServices service, List<NILSSID> lssIDs,
            NIFilter invergeABFilter) throws Exception {
        logger.log(Level.FINEST, "Start running method <getVolumesByLSSsAndExtPoolFilter>.");

        List<NIVolume> volumes = new ArrayList<NIVolume>();

        NIConfigQueryResult filteredVolIDs = service.getLogicalConfigurationService().filterQueryVolumes(
                lssIDs.toArray(new NILSSID[lssIDs.size()]), invergeABFilter);
        List<NIVolumeID> volIDList = filteredVolIDs.getResourceIDs();

        // With no matching IDs the second query is skipped and an empty, modifiable list is
        // returned.
        if (volIDList.size() > 0) {
            List<NIVolumeID> volIDToQuery = new ArrayList<NIVolumeID>();

            for (NIVolumeID volID : volIDList)
                volIDToQuery.add(volID);

            NIConfigQueryResult volumesInExtPool = service.getLogicalConfigurationService().getVolumes(
                    volIDToQuery.toArray(new NIVolumeID[volIDToQuery.size()]));

            if (volumesInExtPool.isSuccessful()) {
                volumes.addAll(volumesInExtPool.getResourceList());
            } else
                throw new Exception("Get volumes error: "
                        + ESSNIResponse.translateErrorCode(volumesInExtPool.getCode()));
        }

        return volumes;

    }

    /**
     * Uses the same filtered ID query as getVolumesByLSSsAndExtPoolFilter, but asks for extent
     * summaries of the matched volumes instead of the volumes themselves.
     */
    public List<NIExtentSummaryResult> getExtentSummaryResultsByLSSsAndExtPoolFilter(NIServices service,
            List<NILSSID> lssIDs, NIFilter invergeABFilter) throws Exception {
        logger.log(Level.FINEST, "Start running method <getExtentSummaryResultsByLSSsAndExtPoolFilter>.");

        List<NIExtentSummaryResult> extentSummaries = new ArrayList<NIExtentSummaryResult>();

        NIConfigQueryResult filteredVolIDs = service.getLogicalConfigurationService().filterQueryVolumes(
                lssIDs.toArray(new NILSSID[lssIDs.size()]), invergeABFilter);
        List<NIVolumeID> volIDList = filteredVolIDs.getResourceIDs();

        if (volIDList.size() > 0) {
            List<NIVolumeID> volIDToQuery = new ArrayList<NIVolumeID>();

            for (NIVolumeID volID : volIDList)
                volIDToQuery.add(volID);
            
            // Arrays.asList returns a fixed-size list backed by the returned array, so callers
            // can't add or remove entries here. When nothing matched, the method returns a
            // modifiable empty ArrayList instead.
            extentSummaries = Arrays.asList(service.getLogicalConfigurationService().queryExtentSummary(volIDToQuery.toArray(new NIVolumeID[volIDToQuery.size()])));
        }

        return extentSummaries;

    }

    /**
     * Throws when the pool cannot hold volNum volumes of volCap blocks each. For any
     * storageAllocateMethod other than 0, both checks are skipped and the method returns without
     * querying.
     */
    public void checkAvailableCapacityFB512(NIServices conAdvService, NIESS ess, NIExtentPool extPool,
            int storageAllocateMethod, long volCap, int volNum) throws Exception {
        logger.log(Level.FINEST, "Start running method <checkAvailableCapacityFB512>. extPool: " + extPool.getID()
                + "; storageAllocateMethod: " + storageAllocateMethod + "; volCap:" + volCap + "; quantity: " + volNum
                + ".");

        double availableSize = 0;
        double maxVolumeSize = 0;
        // Number of 512-byte blocks in one GiB: 1024 * 1024 * 2 = 2,097,152. It converts the
        // advisor's GB figure to blocks and converts block counts back to GB for logging.
        double extentSize = 1024 * 1024 * 2;
        double volumeSizeBlocks = volCap;
        double totalVolumeSize = 0;
        NIConfigurationAdvisor conAdv = new NIConfigurationAdvisor(conAdvService);

        // Capacity is only checked for allocation method 0
        if (storageAllocateMethod == 0) {

            availableSize = conAdv.getAvailableStorageGB(extPool);

            // Converts GB to blocks, so 10 GB becomes 20,971,520 blocks.
            availableSize = availableSize * extentSize;

            logger.log(Level.FINEST, "Available GB in extentPool " + extPool.getID() + " : "
                    + availableSize / extentSize);

            double minVolumeSizeBlocks = 1;
            double possibleMaxVolSize = 0;
            double PossibleAvailableSize = 0;
            // With less than one block free, both limits stay 0, so any positive volCap fails the
            // size check below.
            if (minVolumeSizeBlocks > availableSize) {
                possibleMaxVolSize = 0;
                PossibleAvailableSize = 0;

            } else {
                // Asks for the largest single volume in blocks. The last argument is always false
                // here, because this branch runs only for method 0.
                possibleMaxVolSize = conAdv.getMaxVolumeCapacity(extPool, 1, NIVolumeSizeTypeBlocks.Option,
                        storageAllocateMethod != 0);
                logger.log(Level.FINEST, "PossibleMaxVolumeSize:" + possibleMaxVolSize / extentSize);
                // The per-volume limit is capped by free space. For example, if the advisor allows
                // 4 GB worth of blocks but only 3 GB are free, maxVolumeSize becomes the 3 GB
                // figure.
                PossibleAvailableSize = possibleMaxVolSize <= availableSize ? possibleMaxVolSize : availableSize;
            }

            maxVolumeSize = PossibleAvailableSize;

        }

        if (storageAllocateMethod == 0) {
            String exInform = "Size of specified extent pool is smaller than required size.";

            // Three checks share one message: a single volume above the per-volume limit, all
            // volumes together above free space, or less than one block free. For example, three 1
            // GB volumes against 2 GB free fail the second check.
            if ((volumeSizeBlocks > maxVolumeSize))
                throw new Exception(exInform);

            // volumeSizeBlocks is a double, so this product is computed in double and cannot
            // overflow as an int or long multiplication would.
            totalVolumeSize = volumeSizeBlocks * volNum;
            if (totalVolumeSize > availableSize)
                throw new Exception(exInform);

            if (availableSize < 1)
                throw new Exception(exInform);

            logger.log(Level.FINEST, "Max volume size: " + maxVolumeSize / extentSize);
            logger.log(Level.FINEST, "volume size: " + volCap / extentSize);
            logger.log(Level.FINEST, "volume total size: " + volCap * volNum / extentSize);
        }

    }

    /**
     * Returns LSSs with enough free device slots for volNum volumes. lssNumber -1 searches all
     * fixed-block LSSs of the ESS; any other value checks only that LSS. volNum above 256 throws
     * unless lssNumber is -1, because the search may spread volumes over several LSSs.
     */
    public List getAvailableLSS(NIServices service, NIESS ess, int lssNumber, NIExtentPool extPool, int volNum)
            throws Exception {
        logger.log(Level.FINEST, "Start running method <getAvailableLSS>. lssNumber: " + lssNumber + "; extPool: "
                + extPool.getID() + "; quantity: " + volNum + ".");

        if (lssNumber == -1 || volNum <= 256) {
            NIESSID essID = (NIESSID) ess.getID();
            List<NIAvailableLSS> availableLSSs = new ArrayList<NIAvailableLSS>();
            NIConfigurationAdvisor conAdv = new NIConfigurationAdvisor(service);
            NILSSID lssID;
            NILSSID[] lssIDs;
            NIAvailableLSS eachAvailableLSS;
            NIConfigQueryResult allLSSs;
            NIConfigQueryResult queryLSSResult;

            if (lssNumber == -1) {
                allLSSs = service.getLogicalConfigurationService().getLogicalSubsystems(essID,
                        NIDeviceTypeFB.Option);
                if (allLSSs.isSuccessful()) {

                    List<NILSS> resultLSS = (List<NILSS>) allLSSs.getResourceList();
                    List<NIAvailableLSS> lssList = conAdv.getAvailableLSSs(
                            (NILSS[]) resultLSS.toArray(new NILSS[resultLSS.size()]), extPool);

                    int totalAvailableDeviceSlots = 0;

                    // Adds up free slots, keeps only LSSs that have at least one, and stops once
                    // the running total reaches volNum. For slots 100, 0 and 200 with volNum 250,
                    // the first and third are kept and the loop stops at the third with a total of
                    // 300.
                    for (NIAvailableLSS eachLSS : lssList) {

                        totalAvailableDeviceSlots += eachLSS.getNumberOfAvailableDevices();

                        if (eachLSS.getNumberOfAvailableDevices() > 0)
                            availableLSSs.add(eachLSS);

                        if (totalAvailableDeviceSlots >= volNum)
                            break;
                    }

                    // If the list ran out before the total reached volNum, the LSSs collected so
                    // far are dropped and the method throws.
                    if (totalAvailableDeviceSlots < volNum) {
                        logger.log(Level.FINEST, "Not enough number of slots in all available lsss of extent pool ."
                                + extPool.getID());
                        throw new Exception("Not enough number of slots in all available lsss of extent pool ."
                                + extPool.getID());
                    }

                    return availableLSSs;
                }

                else {
                    throw new Exception("Get all lsss error. Code: " + allLSSs.getCode());
                }
            } else {

                lssID = new NILSSID(essID, lssNumber);
                lssIDs = new NILSSID[] { lssID };
                queryLSSResult = service.getLogicalConfigurationService().getLogicalSubsystems(lssIDs);

                if (queryLSSResult.isSuccessful()) {
                    // Only one LSS ID was requested, so its result is taken as the first entry.
                    NILSS lss = (NILSS) queryLSSResult.getResourceList().get(0);

                    // Type rule: an FB pool needs an FB LSS and a CKD pool needs a CKD LSS. A pool
                    // of any other extent type accepts any LSS.
                    if ((extPool.getExtentType() != NIExtentTypeFB.Option || lss.getDeviceType() == NIDeviceTypeFB.Option)
                            && (extPool.getExtentType() != NIExtentTypeCKD.Option || lss.getDeviceType() == NIDeviceTypeCKD.Option)) {
                        eachAvailableLSS = new NIAvailableLSS(lss);
                        // The slot check runs on one NIAvailableLSS instance, while the returned
                        // list gets a second instance built from the same lss.
                        if (eachAvailableLSS.getNumberOfAvailableDevices() < volNum) {
                            logger.log(Level.FINEST,
                                    "Not enough number of slots in LSS " + lssNumber + ". Available slots: "
                                            + eachAvailableLSS.getNumberOfAvailableDevices());
                            throw new Exception("Not enough number of slots in LSS " + lssNumber);
                        }

                        availableLSSs.add(new NIAvailableLSS(lss));
                        return availableLSSs;
                    }
                    logger.log(Level.FINEST,
                            "Queried lss type does not match extent pool type. Extent Type: "
                                    + extPool.getExtentType() + ". Device Type: " + lss.getDeviceType() + ".");
                    throw new Exception("Queried lss type does not match extent pool type.");
                }

                else {
                    logger.log(Level.FINEST, "Get lss error. Code: " + queryLSSResult.getCode());
                    throw new Exception("Get lss error. Code: " + queryLSSResult.getCode());
                }

            }

        } else {
            logger.log(Level.FINEST, "Require to create " + volNum
                    + " volumes. It exceeds the max volume number(256) in one LSS.");
            throw new Exception("A single LSS cannot have more than 256 volumes");
        }

    }

    /**
     * Returns the first advisor port profile whose name exactly equals osType, with case counting.
     * It throws if no profile matches.
     */
    public NIPortProfile getCorrespondingProfile(NIServices service, String osType) throws Exception {
        logger.log(Level.FINEST, "Start running method <getCorrespondingProfile>. strHostProfile: " + osType + ".");

        NIConfigurationAdvisor conAdv = new NIConfigurationAdvisor(service);
        List<NIPortProfile> list = conAdv.getPortProfiles();

        for (NIPortProfile itoProfile : list) {
            if (osType.equals(itoProfile.getPortProfile()))
                return itoProfile;

        }
        logger.log(Level.FINEST, "Cannot get corresponding portProfile for " + osType);
        throw new Exception("Cannot get corresponding portProfile for " + osType);
    }
}
