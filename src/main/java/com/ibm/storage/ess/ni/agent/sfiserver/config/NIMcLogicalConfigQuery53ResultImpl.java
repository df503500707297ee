/*
 * Holds one query 53 result: the resource ID, success flag and error code kept by
 * NIConfigResultImpl, plus the response header, the per-pool summary array and the detailed-info
 * section. Builders pass null for any section that is absent, so summary results carry no detailed
 * info and failure results no header. toString prints the sections only for successful results.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

/**
 * Implementation of NIMcLogicalConfigQuery53Result interface methods. 
 */
public class NIMcLogicalConfigQuery53ResultImpl extends NIConfigResultImpl implements NIMcLogicalConfigQuery53Result
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Null for failure results.
     */
    private NIMcQuery53ResponseHeader         header;
    /**
     * Stored by reference as passed in, so later changes to the caller's array show through the
     * getter.
     */
    private NIMcQuery53ResponseSummaryInfo    summaryInfoArray[];
    /**
     * Null in summary results; otherwise one of the version-specific implementations.
     */
    private NIMcQuery53ResponseDetailedInfo   detailedInfo;
    
    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result#
     *                                                                                 getHeaderInfo()
     */
    public NIMcQuery53ResponseHeader getHeaderInfo()
    {
        return header;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result#
     *                                                                                 getSummaryInfoArray()
     */
    public NIMcQuery53ResponseSummaryInfo[] getSummaryInfoArray()
    {
        return summaryInfoArray;
    }

    /* (non-Javadoc)
     * @see com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result#
     *                                                                                 getDetailedInfo()
     */
    public NIMcQuery53ResponseDetailedInfo getDetailedInfo()
    {
        return detailedInfo;
    }
    
    /**
     * Constructor.
     * @param resourceID
     * @param isSuccessful
     * @param commandErrCode
     * @param header
     * @param summaryInfoArray
     * @param detailedInfo
     */
    public NIMcLogicalConfigQuery53ResultImpl(NIResourceID resourceID, boolean isSuccessful, long commandErrCode,
                                       NIMcQuery53ResponseHeader header,
                                       NIMcQuery53ResponseSummaryInfo summaryInfoArray[],
                                       NIMcQuery53ResponseDetailedInfo detailedInfo)
    {
        // The base class keeps the resource ID, success flag and error code that isSuccessful and
        // its toString use.
        super(resourceID, isSuccessful, commandErrCode);

        this.header            = header;
        this.summaryInfoArray  = summaryInfoArray;
        this.detailedInfo      = detailedInfo;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
         StringBuffer result = new StringBuffer(super.toString());
         
         // Failure results print only the base fields, because their header may be null.
         if(super.isSuccessful())
         {
             result.append(", McLogicalConfigQuery53ResultImpl: [\n");
             
             result.append("Header Info:\n").append(header.toString()).append(",\n");
             result.append("Summary Info:\n");
             // Each summary entry goes on its own line, in the order of the array.
             for(int i = 0; i < summaryInfoArray.length; i++)
             {
                 result.append(summaryInfoArray[i].toString());
                 result.append("\n");
             }
             
             // summary results carry no detailed info
             result.append("\nDetailedInfo:\n").append(detailedInfo);
         }

         // A summary result prints its detailed section as "null", because StringBuffer.append
         // writes a null object that way.
         return result.toString();
    }
}
