/*
 * Turns query 53 response data into NIMcLogicalConfigQuery53ResultImpl objects, in one of two
 * modes chosen by the constructor. Summary mode, keyed by a storage unit ID, builds a single
 * result from the first response entry. Detailed mode, keyed by a list of extent pools and a
 * version 1 to 3, builds one result per pool, placed at the index each entry carries. buildResults
 * derives the error code for each entry into a shared field that the two extract methods then
 * read, so it must be set before they run. On failure the extract methods build placeholders
 * holding only pool numbers and store the error code as an unsigned 32-bit value. getResults and
 * resultsComplete answer differently per mode.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

public class NIMcLogicalConfigQuery53ResultBuilder implements NIResultsBuilder
{
    /**
     * Specifies summary information query info.
     */
    public static final int QUERY_SUMMARY_INFO = 0;

    /** 
     * Specifies detailed information query info conforming to Version 1
     */
    public static final int QUERY_DETAILED_INFO_VERSION_1 = 1;

    /** 
     * Specifies detailed information query info conforming to Version 2
     */
    public static final int QUERY_DETAILED_INFO_VERSION_2 = 2;

    /** 
     * Specifies detailed information query info conforming to Version 3
     */
    public static final int QUERY_DETAILED_INFO_VERSION_3 = 3;
    
    private final static Logger logger = NILoggerFactory.getLogger(NIMcLogicalConfigQuery53ResultBuilder.class);

    /**
     * Detailed mode only: one slot per requested extent pool, indexed by the resource array index
     * in each response entry; never allocated in summary mode.
     */
    private NIMcLogicalConfigQuery53ResultImpl detailedResults[];
    /**
     * Set only in summary mode, by extractSummaryResults.
     */
    private NIMcLogicalConfigQuery53ResultImpl summaryResult;

    /**
     * Resource ID given to every result this builder creates.
     */
    private NIESSID essID;

    /**
     * Null in summary mode, which leaves the failure summary info null there.
     */
    private NIExtentPoolID extentPools[];

    /**
     * Written by buildResults for the current entry and read by the extract methods; 0 means the
     * entry succeeded.
     */
    private int currErrorCode;
    private boolean resultsComplete;
    /**
     * Picks the mode and, in detailed mode, which detailed-info version is parsed or built as a
     * placeholder.
     */
    private int queryInfoVersion;
    /**
     * Counted only in detailed mode and compared with the number of extent pools.
     */
    private int receivedResponses;
    
    /**
     * Constructor called for summary information query result building.
     * The valid query info version is QUERY_SUMMARY_INFO.
     * @param essID identifier of the storage unit being queried.
     */
    public NIMcLogicalConfigQuery53ResultBuilder(NIESSID essID)
    {
        this.essID           = essID;
        this.resultsComplete = false;
        // Summary mode leaves detailedResults and receivedResponses at their defaults; getResults
        // and resultsComplete do not consult them in this mode.
        this.queryInfoVersion = QUERY_SUMMARY_INFO; 
        this.extentPools = null;
        
        logger.debug_detailed("NIMcLogicalConfig53ResultBuilder >>> for summary information");
    }
    
    /**
     * Constructor called for detailed information query result building.
     * The valid query info version:
     * <ul>
     *  <li> QUERY_DETAILED_INFO_VERSION_1
     *  <li> QUERY_DETAILED_INFO_VERSION_2
     *  <li> QUERY_DETAILED_INFO_VERSION_3
     * </ul>
     * @param extentPools Identifiers of the extent pools where detail LV info is requested.
     * @param queryInfoVersion valid query info version constant.
     */
    public NIMcLogicalConfigQuery53ResultBuilder(NIExtentPoolID[] extentPools, int queryInfoVersion)
    {
        this.queryInfoVersion = queryInfoVersion; 
        this.extentPools = extentPools;
        this.resultsComplete = false;
        this.detailedResults = new NIMcLogicalConfigQuery53ResultImpl[extentPools.length];
        this.receivedResponses = 0;
        
        // essID is still null at this point in a new object, so the placeholder "Unknown" ID is
        // used whenever the first pool is missing or the list is empty.
        if((extentPools != null) && (extentPools.length > 0) && (extentPools[0] != null))
        {
            essID = extentPools[0].getESS();
        }
        else if(essID == null)
        {
            essID = new NIESSID("Unknown", "Unknown", NIESSID.SEQUENCE_UNKNOWN, 0);
        }
        
        logger.debug_detailed("NIMcLogicalConfig53ResultBuilder >> for detailed information version " + queryInfoVersion + ".");   
    }
    
    public void buildResults(NIResponseData responseData)
    {
        int resourceArrayIndex; 
        int numberOfRequest = responseData.getNumberOfRequest();
        
        logger.debug_detailed(" buildResults >>>  numberOfRequests " + numberOfRequest);
        
        // A do-while, so at least one entry is processed even if numberOfRequest is 0 or less.
        int respCount = 1;
        do
        {
            NIPathingReturnCodes pathingReturnCodes = new NIPathingReturnCodes(responseData.getPaIoctlReturnCode());
            
            // resource array index is a 4-byte field at the start of the ESSNI data
            resourceArrayIndex = responseData.getIntValueFromByteArray(responseData.getIndexToEssniData(), 4);
            logger.debug_detailed("buildResults >>> resourceArrayIndex " + resourceArrayIndex);
            // Reset for each entry, so a failure does not carry over to the next entry.
            currErrorCode = 0;
            boolean responseSuccessful = false;
                            
            // Same precedence as elsewhere: command failure first, then pathing failure, using the
            // response error code when sense data is present and the pathing code otherwise.
            if (!responseData.wasCommandSuccessful())
            {
                currErrorCode = responseData.getErrorCode();
            }
            else if (!pathingReturnCodes.isResponseSuccessful())
            {
                if (pathingReturnCodes.doesErrorHaveSenseData())
                {
                    currErrorCode = responseData.getErrorCode();
                }
                else
                {
                    currErrorCode = pathingReturnCodes.getErrorCode();
                }
            }
            else
            {
                responseSuccessful = true;
            }
            
            if (responseSuccessful)
            {
                logger.debug_general("Config >>> NIMcLogicalConfig53ResultBuilder Successful response for TagID: " + responseData.getPaIoctlTagID());
            }
            else
            {
                logger.debug_general(">>> Config >>> NIMcLogicalConfig53ResultBuilder Failed for TagID: " + responseData.getPaIoctlTagID()
                + " Failure Error Code: " + Integer.toHexString(currErrorCode));
            }
    
            // Returning here means later entries are not read and receivedResponses is not
            // advanced; summary completion is tracked by the flag set in extractSummaryResults.
            if(queryInfoVersion == QUERY_SUMMARY_INFO)
            {
                extractSummaryResults(responseData);
                
                // A summary query is complete after the first response
                return;
            }
            
            extractDetailedInformation(responseData, resourceArrayIndex);
            // Counted for success and failure alike, so a failed pool still counts toward
            // completion.
            receivedResponses++;
        } while ((++respCount <= numberOfRequest) && (responseData.getNextResponse()));
    }    
    
    private void extractSummaryResults(NIResponseData responseData)
    {
        // On success the header and per-pool summary are parsed from the response; detailed info
        // is null in every summary result.
        if(currErrorCode == 0)
        {
            summaryResult = new NIMcLogicalConfigQuery53ResultImpl(essID, true, 0,
                                                                   NIMcQuery53ResponseHeader.extractHeader(responseData),
                                                                   NIMcQuery53ResponseSummaryInfo.extractSummaryInfo(responseData),
                                                                   null);
        }
        else
        {
            NIMcQuery53ResponseSummaryInfo summaryInfo[] = null; 
            if(extentPools != null)
            {
                summaryInfo = new NIMcQuery53ResponseSummaryInfo[extentPools.length];
                for(int i = 0; i < extentPools.length; i++)
                {
                    summaryInfo[i] = new NIMcQuery53ResponseSummaryInfo(extentPools[i].getExtentPoolNumber());
                }
            }
            
            // The mask keeps the low 32 bits as an unsigned value: a code held as int -2 is stored
            // as 4294967294 rather than -2.
            summaryResult = new NIMcLogicalConfigQuery53ResultImpl(essID, false, ((long)currErrorCode) & 0x0FFFFFFFFl, 
                                                                   null, summaryInfo, null);
        }
        logger.debug_general("Summary Result: " + summaryResult.toString());
        
        // Read by resultsComplete in summary mode.
        resultsComplete = true;
    }
    
    private void extractDetailedInformation(NIResponseData responseData, int resourceArrayIndex)
    {   
        if(currErrorCode == 0)
        {
            // Parsed once and shared with whichever detailed-info version is chosen below.
            NIMcQuery53ResponseSummaryInfo[] summaryInfo = NIMcQuery53ResponseSummaryInfo.extractSummaryInfo(responseData);
            
            // Only versions 1 to 3 fill the slot; the header is parsed from the same response in
            // each case.
            switch(queryInfoVersion)
            {
                case QUERY_DETAILED_INFO_VERSION_1:
                    detailedResults[resourceArrayIndex] = new NIMcLogicalConfigQuery53ResultImpl(essID,
                                                                                   true, 0,  
                                                     NIMcQuery53ResponseHeader.extractHeader(responseData), 
                                                                                        summaryInfo,
                                                NIMcQuery53ResponseDetailedInfoVer1.extractDetailedInfo(responseData));
                    break;
                    
                case QUERY_DETAILED_INFO_VERSION_2:
                    detailedResults[resourceArrayIndex] = new NIMcLogicalConfigQuery53ResultImpl(essID,
                                                                                   true, 0, 
                                                     NIMcQuery53ResponseHeader.extractHeader(responseData), 
                                                                                        summaryInfo,
                                                NIMcQuery53ResponseDetailedInfoVer2.extractDetailedInfo(responseData));
                    break;
                                                    
                 case QUERY_DETAILED_INFO_VERSION_3:
                     detailedResults[resourceArrayIndex] = new NIMcLogicalConfigQuery53ResultImpl(essID,
                                                                                    true, 0,
                                                      NIMcQuery53ResponseHeader.extractHeader(responseData), 
                                                                             summaryInfo, 
                                                NIMcQuery53ResponseDetailedInfoVer3.extractDetailedInfo(responseData));
                     break;
            }
        }
        else
        {
            // The placeholder summary holds one entry per requested pool, carrying only its pool
            // number.
            NIMcQuery53ResponseSummaryInfo summaryInfo[] = null; 
            if(extentPools != null)
            {
                summaryInfo = new NIMcQuery53ResponseSummaryInfo[extentPools.length];
                for(int i = 0; i < extentPools.length; i++)
                {
                    summaryInfo[i] = new NIMcQuery53ResponseSummaryInfo(extentPools[i].getExtentPoolNumber());
                }
            }
            
            // The placeholder detailed info is built for the pool at this entry's index, in the
            // version that was requested.
            NIMcQuery53ResponseDetailedInfo detailedInfo  = null;
            switch(queryInfoVersion)
            {
                case QUERY_DETAILED_INFO_VERSION_1:
                    detailedInfo  = new NIMcQuery53ResponseDetailedInfoVer1(extentPools[resourceArrayIndex].getExtentPoolNumber());
                    break;
                    
                case QUERY_DETAILED_INFO_VERSION_2:
                    detailedInfo  = new NIMcQuery53ResponseDetailedInfoVer2(extentPools[resourceArrayIndex].getExtentPoolNumber());
                    break;
                                                    
                case QUERY_DETAILED_INFO_VERSION_3:
                    detailedInfo  = new NIMcQuery53ResponseDetailedInfoVer3(extentPools[resourceArrayIndex].getExtentPoolNumber());
                    break;
            }
            
            // A failure result has no header, which its toString relies on by skipping the
            // sections when unsuccessful.
            detailedResults[resourceArrayIndex] = new NIMcLogicalConfigQuery53ResultImpl(essID,
                                                      false, ((long)currErrorCode & 0xFFFFFFFFl), 
                                                                                    null,
                                                                             summaryInfo,
                                                                            detailedInfo);
        }
        logger.debug_general("Detailed Result #" + resourceArrayIndex + ": " + detailedResults[resourceArrayIndex].toString());
    }
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#getResults()
     */
    public Object getResults()
    {
        // The return type depends on the mode: a single result in summary mode, an array of
        // results in detailed mode, so callers must cast to match the constructor they used.
        return (queryInfoVersion == QUERY_SUMMARY_INFO) ? summaryResult : detailedResults;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder#resultsComplete()
     */
    public boolean resultsComplete()
    {
        // In detailed mode, completion counts entries, not filled slots: two entries naming the
        // same index would count twice.
        return ((queryInfoVersion == QUERY_SUMMARY_INFO) ? (resultsComplete) : (receivedResponses >= extentPools.length));
    }
}
