/*
 * Decodes the per-pool summary entries of a managed copy status query response into value objects.
 * extractSummaryInfo first has NIMcQuery53ResponseHeader read the header, which gives the data
 * length and pool count. It then walks fixed 8-byte entries that start 32 bytes into the output
 * data. From each entry it reads a pool ID, two one-byte percentages and a 16-bit flag word, which
 * it splits into separate booleans. Every pool counted in the header gets an array slot; entries
 * that run past the reported length become invalid objects, so callers must check IsInfoValid
 * before using the other getters.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * This class holds summary information for a given pool that was returned on
 * the managed copy status query for 53 level code.
 */
public class NIMcQuery53ResponseSummaryInfo {
    /**
     * False for objects from the single-argument constructor and for entries that did not fit in
     * the response; the other fields then hold placeholders rather than decoded data.
     */
    boolean infoIsValid;

    /**
     * Entry layout as read by extractSummaryInfo: pool ID in bytes 0-1, warning percentage in byte
     * 2, threshold percentage in byte 3, flags in bytes 4-5; bytes 6-7 are not read.
     */
    protected static final int ENTRY_SIZE                       = 8;
    
    protected static final int EXTENT_POOL_ID_IN_SUMMARY_OFFSET = 0;
    private int poolID;
    
    protected static final int REP_WARNING_PERCENTAGE_OFFSET    = 2;
    private int repCapAvailableWarningPercentage;

    protected static final int REAL_EXTENT_THRESHOLD_PERCENTAGE_OFFSET = 3;
    private int realExtThresholdPercentage                             = 0;
    
    protected static final int EXTENT_POOL_FLAGS_OFFSET = 4;
    /**
     * Masks tested against the two-byte flag word at offset 4, so 0x8000 is the top bit of the
     * first flag byte; 0x0800 and 0x0002 through 0x0040 are not decoded here.
     */
    protected static final int FB_EXTENT_POOL_BIT   = 0x8000;
    private boolean poolIsOfFBType;
    protected static final int REP_CONFIGURED_BIT   = 0x4000;
    private boolean repConfigured;
    protected static final int ESE_VOLS_CONFIGURED_BIT = 0x2000;
    private boolean eseVolsConfigured;
    protected static final int STD_VOLS_CONFIGURED_BIT = 0x1000;
    private boolean stdVolsConfigured;
    protected static final int REPOSITORY_AT_WARNING_PERCENTAGE_BIT = 0x0400;
    private boolean repAtWarningPercentage;
    protected static final int NO_AVAILABLE_REPOSITORY_CAP_BIT = 0x0200;
    private boolean noAvailableRepCap;
    protected static final int REAL_CAP_AT_WARNING_PERCENTAGE_BIT = 0x0100;
    private boolean realCapAtWarningPercentage;
    protected static final int NO_AVAILABLE_REAL_CAP_BIT = 0x0080;
    private boolean noAvailableRealCap;
    protected static final int REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT = 0x0001;
    private boolean repContainsInaccessibleSpace = false;

    
    /**
     * Constructor.
     */
    public NIMcQuery53ResponseSummaryInfo(   
            boolean infoIsValid,
            int     poolID,
            int     repCapAvailableWarningPercentage,
            int     realExtThresholdPercentage,
            boolean poolIsOfFBType,
            boolean repConfigured,            
            boolean eseVolsConfigured,
            boolean stdVolsConfigured,
            boolean repAtWarningPercentage,
            boolean noAvailableRepCap,
            boolean realCapAtWarningPercentage,
            boolean noAvailableRealCap,
            boolean repContainsInaccessibleSpace)
    {
        // Values are stored as given, with no range checks, and every constructor path ends here.
        this.infoIsValid                        = infoIsValid;
        this.poolID                             = poolID;
        this.repCapAvailableWarningPercentage   = repCapAvailableWarningPercentage;
        this.realExtThresholdPercentage         = realExtThresholdPercentage;
        this.poolIsOfFBType                     = poolIsOfFBType;
        this.repConfigured                      = repConfigured;
        this.eseVolsConfigured                  = eseVolsConfigured;
        this.stdVolsConfigured                  = stdVolsConfigured;
        this.repAtWarningPercentage             = repAtWarningPercentage;
        this.noAvailableRepCap                  = noAvailableRepCap;
        this.realCapAtWarningPercentage         = realCapAtWarningPercentage;
        this.noAvailableRealCap                 = noAvailableRealCap;
        this.repContainsInaccessibleSpace       = repContainsInaccessibleSpace;
    }
    
    /**
     * Constructor.
     * This constructor creates an object for which info is not valid.
     */
    public NIMcQuery53ResponseSummaryInfo(int poolID) {
        // Keeps the pool ID but marks the info invalid and sets both percentages to -1, which no
        // one-byte field read from a response can produce.
        this(    false, poolID, -1,
                -1, false, false, 
                 false,  false, false, false, false, 
                 false,  false);
    }
    
    /**
     * Check this first, because the invalid objects from extractSummaryInfo carry 0 and false
     * values that look like real data.
     */
    public boolean IsInfoValid() {
        return infoIsValid;
    }

    public int getExtentPoolID() {
        return poolID;
    }

    public int getRepCapAvailableWarningPercentage() {
        return repCapAvailableWarningPercentage;
    }

    public int getRealExtThresholdPercentage() {
        return realExtThresholdPercentage;
    }    
    
    public boolean isPoolOfFBType() {
        return poolIsOfFBType;
    } 

    public boolean repositoryConfigured() {
        return repConfigured;
    }

    public boolean eseVolsConfigured() {
        return eseVolsConfigured;
    }

    public boolean stdVolsConfigured() {
        return stdVolsConfigured;
    }

    public boolean isRepAtWarningPercentage() {
        return repAtWarningPercentage;
    }

    public boolean noAvailableRepCap() {
        return noAvailableRepCap;
    }

    public boolean isRealCapAtWarningPercentage() {
        return realCapAtWarningPercentage;
    }

    public boolean noAvailableRealCap() {
        return noAvailableRealCap;
    }

    public boolean repContainsInaccessibleSpace() {
        return repContainsInaccessibleSpace;
    }
    
    
    /**
     * Parse the summary information from a response received on the
     * managed copy status query for 53 level code.
     *
     * @param data - the raw response data
     *
     * @return one entry per pool; entries that don't fit in the response are invalid
     */
    public static NIMcQuery53ResponseSummaryInfo[] extractSummaryInfo
    (NIResponseData data)
    {
        // Absolute offset of the output data in the raw buffer; the header, the entries and the
        // length check are all measured from it.
        int indexToOutputData = data.getIndexToOutputData();       
        NIMcQuery53ResponseHeader respHdr =
        	NIMcQuery53ResponseHeader.extractHeader(data);
        // The header's data length bounds the entries, and it counts from the start of the output
        // data, so it includes the 32 header bytes.
        int lengthOfData = respHdr.getLengthOfData();
        int countOfpools = respHdr.getCountOfPools();        
        
        // Sized by the header's pool count, so a count of zero returns an empty array without
        // reading any entries.
        NIMcQuery53ResponseSummaryInfo[] summaryInfos =
        	new NIMcQuery53ResponseSummaryInfo[countOfpools];

        // Each pass fills slot i through one branch or the other, so the returned array never
        // holds null.
        for (int i = 0; i < countOfpools; i++)
        {          
            //check pool summary entry fits in response; entries follow the 32 byte header
            int startOffset = indexToOutputData +
                            32 +
                            (i * ENTRY_SIZE);
            
            // Worked example: with indexToOutputData 100 and lengthOfData 48, entry 0 spans
            // 132-140 and entry 1 spans 140-148, so both fit; entry 2 would end at 156 and is
            // marked invalid.
            if (startOffset + ENTRY_SIZE <= indexToOutputData + lengthOfData)
            {
                //ok
                
                int poolID =  data.getIntValueFromByteArray(
                                    startOffset + EXTENT_POOL_ID_IN_SUMMARY_OFFSET,
                                    2);
                     
                // Read as a single byte, so this value is between 0 and 255.
                int repCapAvailableWarningPercentage = data.getIntValueFromByteArray(
                                                                startOffset + REP_WARNING_PERCENTAGE_OFFSET,
                                                                1 );
                
                int realExtThresholdPercentage = data.getIntValueFromByteArray(
                                                            startOffset + REAL_EXTENT_THRESHOLD_PERCENTAGE_OFFSET,
                                                            1 );
                
                // Each flag below is set only when its bit is on in this word.
                int poolFlags =  data.getIntValueFromByteArray(
                                        startOffset + EXTENT_POOL_FLAGS_OFFSET,
                                        2);
                
                // Each boolean is a single-bit test; for example, flags 0xC080 give FB type,
                // repository configured and no available real capacity, and every other flag is
                // false.
                NIMcQuery53ResponseSummaryInfo sumInfo =
                    new NIMcQuery53ResponseSummaryInfo(
                            true, 
                            poolID,
                            repCapAvailableWarningPercentage,
                            realExtThresholdPercentage,
                            (poolFlags & FB_EXTENT_POOL_BIT) == FB_EXTENT_POOL_BIT,
                            (poolFlags & REP_CONFIGURED_BIT) == REP_CONFIGURED_BIT,
                            (poolFlags & ESE_VOLS_CONFIGURED_BIT) == ESE_VOLS_CONFIGURED_BIT,
                            (poolFlags & STD_VOLS_CONFIGURED_BIT) == STD_VOLS_CONFIGURED_BIT,
                            (poolFlags & REPOSITORY_AT_WARNING_PERCENTAGE_BIT) == REPOSITORY_AT_WARNING_PERCENTAGE_BIT,
                            (poolFlags & NO_AVAILABLE_REPOSITORY_CAP_BIT) == NO_AVAILABLE_REPOSITORY_CAP_BIT,
                            (poolFlags & REAL_CAP_AT_WARNING_PERCENTAGE_BIT) == REAL_CAP_AT_WARNING_PERCENTAGE_BIT,
                            (poolFlags & NO_AVAILABLE_REAL_CAP_BIT) == NO_AVAILABLE_REAL_CAP_BIT,
                            (poolFlags & REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT) == REPOSITORY_CONTAINS_INACCESSIBLE_SPACE_BIT
                            );
                summaryInfos[i] = sumInfo;                
            }
            else {
                //entry doesn't fit in response, create a NIMcQuery53ResponseSummaryInfo
                //that is invalid.                
                NIMcQuery53ResponseSummaryInfo sumInfo =
                    new NIMcQuery53ResponseSummaryInfo(    
                            false,
                            0, 0, 0,
                            false, false, false, false, false, false,
                            false,
                            false, false); 
                // This invalid entry uses pool ID 0 and percentages of 0, not the kept ID and -1
                // of the single-argument constructor, so callers cannot tell from the values which
                // pool is missing.
                summaryInfos[i] = sumInfo;                
            }
        }                  
        
        return summaryInfos;         
    }    
    
    /**
     * Prints the decoded fields only when the info is valid; otherwise it prints a fixed notice,
     * so placeholder values never show up in logs.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("NIMcQuery53ResponseSummaryInfo: [");        
        if (infoIsValid) {
            sb.append(" poolID: ").append(poolID);
            sb.append(" repCapAvailableWarningPercentage: ").append(repCapAvailableWarningPercentage).append(", ");
            sb.append(" realExtThresholdPercentage: ").append(realExtThresholdPercentage).append("%, ");
            sb.append(" poolIsOfFBType: ").append(poolIsOfFBType).append(", ");
            sb.append(" repConfigured: ").append(repConfigured).append(", ");
            sb.append(" eseVolsConfigured: ").append(eseVolsConfigured).append(", ");
            sb.append(" stdVolsConfigured: ").append(stdVolsConfigured).append(", ");
            sb.append(" repAtWarningPercentage: ").append(repAtWarningPercentage).append(", ");
            sb.append(" noAvailableRepCap: ").append(noAvailableRepCap).append(", ");
            sb.append(" realCapAtWarningPercentage: ").append(realCapAtWarningPercentage).append(", ");
            sb.append(" noAvailableRealCap: ").append(noAvailableRealCap).append(", ");
            sb.append(" repContainsInaccessibleSpace: ").append(repContainsInaccessibleSpace);
        }
        else {
            sb.append("Info is not vaild!");
        }
        sb.append("].");
        return sb.toString();  
    }
           
}
