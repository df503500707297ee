package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;

/**
 * Interface for query config information meta result. The query 53 command returns three sections
 * of information: 
 * <ul>
 *    <li> Header information.
 *    <li> Summary information per extent pool.
 *    <li> Detailed information.
 * </ul>
 * This class contains the mapping for all the meta data returned via the
 * query command.
 */
public interface NIMcLogicalConfigQuery53Result extends NIConfigResult
{
    /**
     * DEFAULT_INT and DEFAULT_BOOLEAN are the fallback values for fields that carry no data.
     */
    public static final int DEFAULT_INT = -1;
    public static final boolean DEFAULT_BOOLEAN = false;
    
    /**
     * Get the header information of the config query.
     *
     * @return NIMcQuery53ResponseHeader object containing the header information for the 
     * query 53 command.
     *
     * @see NIMcQuery53ResponseHeader
     */
    public NIMcQuery53ResponseHeader getHeaderInfo();

    /**
     * Get the summary information of the config query.
     *
     * @return NIMcQuery53ResponseSummaryInfo object[] containing the summary information for the 
     * query 53 command.
     *
     * @see NIMcQuery53ResponseSummaryInfo
     */
    public NIMcQuery53ResponseSummaryInfo[] getSummaryInfoArray();

    /**
     * Get the detailed information of the config query.
     *
     * @return NIMcQuery53ResponseDetailedInfo interface containing the detailed information for the 
     * query 53 command. Note that this object type can be any version of the NIMcQuery53ResponseDetailedInfo
     * interface, which are NIMcQuery53ResponseDetailedInfoVer1,
     * NIMcQuery53ResponseDetailedInfoVer2 or NIMcQuery53ResponseDetailedInfoVer3.
     *
     * @see NIMcQuery53ResponseDetailedInfo
     * @see NIMcQuery53ResponseDetailedInfoVer1
     * @see NIMcQuery53ResponseDetailedInfoVer2
     * @see NIMcQuery53ResponseDetailedInfoVer3
     */
    public NIMcQuery53ResponseDetailedInfo getDetailedInfo();
    
   /**
    * Gets the string representation of the query. Primarily used for debug purposes
    */
    public String toString();
}
