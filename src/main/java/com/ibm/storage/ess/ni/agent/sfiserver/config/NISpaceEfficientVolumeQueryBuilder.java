package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIQuerySpaceEfficientVolumeResultImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Results Builder class for NIQuerySpaceEfficientVolumeResults
 */
public class NISpaceEfficientVolumeQueryBuilder implements NIResultsBuilder {

    /** class level logger */
    private static final Logger logger = NILoggerFactory.getLogger(NISpaceEfficientVolumeQueryBuilder.class);

    // format of the response data

    private static final int EXTENT_POOL_ID_OFFSET                  =  2;
    /**
     * These offsets are relative to the start of the output data; each value is read as 4 bytes,
     * and the pool id at offset 2 is read as 2 bytes.
     */
    private static final int SPACE_ALLOCATED_FROM_VOL_POOL_OFFSET   = 16;
    private static final int SIZE_OF_REPOSITORY_OFFSET              = 20;
    private static final int SIZE_OF_VOL_CAP_OFFSET                 = 24;
    // flags that are at byte 0
    private static final int FLAG_AT_BYTE_0_OFFSET                  =  0;
    // is it track space efficient volume
    private static final int TRACK_SPACE_EFFICIENT_VOLUME_BIT       = 0x80;
    // is it extent space efficient volume
    private static final int EXTENT_SPACE_EFFICIENT_VOLUME_BIT      = 0x20;
    // is the current allocation not available
    private static final int SPACE_CURR_ALLOC_NOT_AVAILIBLE         = 0x40;

    /**
     * Counts every response processed, including failed ones, so a failure still counts toward
     * completion.
     */
    private int  receivedResponses = 0;

    private NIQuerySpaceEfficientVolumeResult[] results;

    private NIVolumeID[] volumes;

    // error code of the response currently being processed; reset on each
    // iteration of processing.
    private int currErrorCode;

    // used to sort the results
    private HashMap indices;

	/**
	* Creates a multiple request results builder for the volumes specified.
	* 
	* @param volumes the target volumes of the indicated request 
	*/
	public NISpaceEfficientVolumeQueryBuilder(NIVolumeID[] volumes) {
        this.volumes = volumes;
        // One result slot per requested volume; a slot stays null until a response is built for
        // it.
        results = new NIQuerySpaceEfficientVolumeResult[volumes.length];
        receivedResponses = 0;
        logger.debug_general("Config >>> SpaceEfficientVolumeQuery. " + "Expecting " + volumes.length + " results");
    }

    /**
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#buildResults(com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData)
     */
    public void buildResults(NIResponseData data) {
        boolean lastIteration;
        int responseNumber = 1;
        int numberOfRequest = data.getNumberOfRequest();

        do {

            boolean success = true;

            NIPathingReturnCodes codes = new NIPathingReturnCodes(data.getPaIoctlReturnCode());
            // The first 4 bytes of the ESSNI data are used directly as the index into volumes and
            // results, so that value must lie between 0 and volumes.length - 1.
            int volumeID = data.getIntValueFromByteArray( data.getIndexToEssniData() , 4 );

            // we set it to zero
            currErrorCode = 0;

            // A failed command takes its error code from the driver; a failed pathing return code
            // uses the sense data code when sense data is present, and the pathing code otherwise.
            if (!data.wasCommandSuccessful()) { // the first bit check failed
                success = false;
                currErrorCode = data.getErrorCode();
            } else if (!codes.isResponseSuccessful()) {
                if (codes.doesErrorHaveSenseData()) {
                    currErrorCode = data.getErrorCode();
                } else {
                    currErrorCode = codes.getErrorCode();
                }
                success = false;
            }

            if (success) {
                logger.debug_general("Config >>> NISpaceEfficientVolumeQueryBuilder "
                        + "Successful response for TagID: " + data.getPaIoctlTagID());
            } else {
                logger.error("Config >>> NISpaceEfficientVolumeQueryBuilder "
                        + "Failed for TagID: " + data.getPaIoctlTagID() + " "
                        + "Failure Error Code: " + Integer.toHexString(currErrorCode));
            }
            // Called for failures too, so every processed response fills its slot, either with an
            // error result or with parsed data.
            buildResult(data, volumeID);
            receivedResponses++;

            responseNumber++;
            // The loop stops after the declared number of requests, or earlier when no further
            // response is chained.
            lastIteration = (responseNumber > numberOfRequest) || (!data.getNextResponse());

        } while (!lastIteration);

        // Sorting runs only when all slots have been counted; if the comparator met a null slot or
        // an unknown volume it would throw.
        if (resultsComplete()) {

            indices = new HashMap();

            for (int i=0; i < volumes.length; ++i) {
                indices.put(volumes[i], new Integer(i));
            }

            // Results are ordered by the position of each volume in the constructor array, not by
            // the order in which responses arrived.
            Arrays.sort(results, new Comparator() {
                public int compare(Object o1, Object o2) {
                    NIVolumeID resourceID1 = (NIVolumeID) ((NIQuerySpaceEfficientVolumeResult) o1).getResourceID();
                    NIVolumeID resourceID2 = (NIVolumeID) ((NIQuerySpaceEfficientVolumeResult) o2).getResourceID();
                    return ((Integer) indices.get(resourceID1)).compareTo((Integer) indices.get(resourceID2));
                }
            });
        }

        logger.debug_general("Config >>> NISpaceEfficientVolumeQueryBuilder: "
                + "Received " + receivedResponses + " responses.");

    }

    /**
     * Attempts to construct results for the volumes that specified by the
     * channel programs in the NIResponseData object, indicated by the index
     * parameter.
     *
     * @param data the response data
     * @param index the index of the volume
     */
    private void buildResult(NIResponseData data, int index) {

        // A nonzero error code skips parsing, so an error result never carries volume data.
        if(currErrorCode == 0) {

            boolean is_space_efficient_volume;
            boolean isExtentSpaceEfficientVolume;
            boolean currAllocNotAvailable;

            int spaceCurrAllocated;
            int sizeOfRepository;
            int sizeOfVolCap;
            NIExtentPoolID arrayPoolID;

            int indexToData = data.getIndexToOutputData();

            // most of the logic is in this flag byte, so we calculate that
            int flagByte = data.getIntValueFromByteArray(
                    indexToData + FLAG_AT_BYTE_0_OFFSET, 1);

            // determine the volume type: 1 = track based, 2 = extent based, 0 = not space efficient
            int volume_type = (((flagByte & TRACK_SPACE_EFFICIENT_VOLUME_BIT) == TRACK_SPACE_EFFICIENT_VOLUME_BIT)?
                                    1         : 0) |
                              (((flagByte & EXTENT_SPACE_EFFICIENT_VOLUME_BIT)== EXTENT_SPACE_EFFICIENT_VOLUME_BIT)?
                                    2        : 0   );

            // is it a space efficient volume
            is_space_efficient_volume = (volume_type != 0);

            // is the current allocation not available
            currAllocNotAvailable = ((flagByte & SPACE_CURR_ALLOC_NOT_AVAILIBLE) == SPACE_CURR_ALLOC_NOT_AVAILIBLE);

            // this is the array/pool id

            arrayPoolID = new NIExtentPoolID(
                    ( (NIVolumeID) volumes[index] ).getESS(),
                    data.getIntValueFromByteArray(
                        indexToData + EXTENT_POOL_ID_OFFSET , 2 ));

            spaceCurrAllocated  = data.getIntValueFromByteArray(indexToData + SPACE_ALLOCATED_FROM_VOL_POOL_OFFSET, 4);
            sizeOfRepository    = data.getIntValueFromByteArray(indexToData + SIZE_OF_REPOSITORY_OFFSET, 4);
            sizeOfVolCap        = data.getIntValueFromByteArray(indexToData + SIZE_OF_VOL_CAP_OFFSET, 4);

            results[index] = new NIQuerySpaceEfficientVolumeResultImpl(
                    (NIVolumeID) volumes[index],  
                    true, 0L,
                    arrayPoolID, 
                    (NIVolumeID) volumes[index],
                    spaceCurrAllocated, 
                    sizeOfRepository, 
                    volume_type,
                    is_space_efficient_volume, 
                    currAllocNotAvailable,
                    sizeOfVolCap);
        }
        else {
            results[index] = 
                new NIQuerySpaceEfficientVolumeResultImpl(
                    (NIVolumeID) volumes[index], 
                    false, 
                    currErrorCode);
        }
        logger.debug_general( ((NIQuerySpaceEfficientVolumeResult)( results[index] ) ).toString());

    }

    /**
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#getResults()
     */
    public Object getResults() {
        return results;
    }


    /**
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#resultsComplete()
     */
    public boolean resultsComplete() {
        return (receivedResponses >= results.length);
    }
}
