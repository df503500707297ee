package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIQueryVolInitStatusImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Vector;

/**
 * Results builder for NIVolInitStatusBuilder channel command. Parses the
 * raw response data and constructs result object.
 */

public class NIVolInitStatusBuilder implements NIResultsBuilder {

    /**
     * Expected value at byte 4 of the output data, and the step between entries; a mismatch is
     * logged but parsing still goes on.
     */
    protected static final int RELATIONSHIP_ENTRY_SIZE = 40;
    
    //The dvr code for error handling
    boolean isSuccessful = true;
    /**
     * Set to 3872 when a matching entry flags a volume, and to the driver code when a command
     * fails; it is never reset between responses.
     */
    int errorCode = 0;
    
    /** class level logger */
    private static final Logger logger =  NILoggerFactory.getLogger(NIVolInitStatusBuilder.class);
    
    NIQueryVolInitStatus [] result;
    private int expectedResponses = 0;
    /**
     * Incremented for every response, including those over the expected count, which are only
     * logged.
     */
    public int receivedResponses = 0;
    
    NIVolumeID [] volumeArray;
    
    //collected results, one per reported volume
    Vector responseVector = new Vector();

    
    /**
     * Constructor
     */
    public NIVolInitStatusBuilder(NIVolumeID [] volumeArray){
        expectedResponses = volumeArray.length;
        this.volumeArray = volumeArray;       
    }
    
    /**
     * @see NIResultsBuilder#buildResults(NIResponseData)
     */
    public void buildResults(NIResponseData data) {
        
        int errorCodeFromDevice = 0;
        int numberOfRequets = 0;
        boolean reportThis = false; //There is an error code that should be reported
        
        // Only 1 byte is read, so at most 255 requests are processed for each NIResponseData.
        numberOfRequets = data.getIntValueFromByteArray(data.getIndexToNumberOfRequests(), 1);
        logger.debug_general("Number of requests " + numberOfRequets);
        int request = 1;
        byte [] buffer = data.getRawData();
        NIByteArray byteArray = new NIByteArray(buffer);
        do {
            errorCodeFromDevice = 0;
                       
            NIPathingReturnCodes codes = new NIPathingReturnCodes(data.getPaIoctlReturnCode());
            boolean successful = true;
            // The 4-byte value at the start of the ESSNI data is used as an index into
            // volumeArray.
            int volID = byteArray.extractInt(data.getIndexToEssniData());
            
            if (receivedResponses < expectedResponses){
               
                reportThis = true; //errors are reported unless the device is not defined
               
                // a device-not-defined error without sense data is not reported
                
                int noExtentsInDeviceCode = data.getIndexToOutputData();
                boolean deviceNotDefined = (data.getPaIoctlReturnCode() == codes.getDeviceNotDefinedCode()) ;
                if (!data.wasCommandSuccessful()) { // the first bit check failed
                    successful = false;
                    errorCode = data.getErrorCode(); // dvr return code
                    errorCodeFromDevice = errorCode;
                    isSuccessful = false;
                } else if (!codes.isResponseSuccessful()) {
                    successful = false;
                    if (codes.doesErrorHaveSenseData()) {
                        errorCodeFromDevice = data.getErrorCode();
                    } else {
                        errorCodeFromDevice = codes.getErrorCode();
                        // A device-not-defined code without sense data adds no result for that
                        // volume.
                        reportThis = ( data.getPaIoctlReturnCode() != codes.getDeviceNotDefinedCode());
                    }
                    
                  }
                if (!successful){
                    if(reportThis){
                        NIQueryVolInitStatusImpl resultElement = new NIQueryVolInitStatusImpl(successful, errorCodeFromDevice, 
                                                                       volumeArray[volID], -1);
                        responseVector.add(resultElement);
                    }
                }
                else {
                    // A successful response adds a result only if convertRawData finds a matching
                    // entry.
                    convertRawData(buffer, data.getIndexToOutputData(), volID);
                }
            }
            else {
                logger.error("CS >>> 46: received response data" 
                             + " when already " + receivedResponses 
                             + " responses received");
            }
            request++;
            receivedResponses++;
        } while (request <= numberOfRequets && data.getNextResponse());
        logger.debug_general("CS >>> 46 "
                 + "VolInit: Number of querries processed "+ (receivedResponses)+ " of " + expectedResponses +
                " expected." );
        
    }
    
    /**
     * Parses the entries of a response and adds a result for the volume
     * when a matching entry is found. Used internally.
     * 
     * @param extentDataBuffer the raw response data
     * @param index the offset of the output data
     * @param volId the index of the volume
     */
    private void convertRawData(byte [] extentDataBuffer, int index, int volId) {
        
        byte [] flags = new byte[2];
        int typeFormat = extentDataBuffer[index +4];
        // Entries begin 16 bytes after the output data; the entry count is the 4-byte big-endian
        // value at offset 0.
        int pos = index +16;
        
        if(RELATIONSHIP_ENTRY_SIZE != typeFormat) {
            logger.error(" CS >>> 46 VolInit: bad entry type: "+typeFormat,
                         getClass().getName(), "convertRawData", null);
        }
        
        int entryCount = getInt32(extentDataBuffer, index);
        
        if(0 == entryCount) {
            return;
        }

        for(int jj = 0; jj < entryCount; ++jj) {
            
            flags[0] = (byte)(0xFF & extentDataBuffer[pos + 2]);
            flags[1] = (byte)(0xFF & extentDataBuffer[pos + 3]);

            // The check on bit 0x02 of flag byte 2 comes first, so an entry with both bits set is
            // reported as a failure rather than as an FB volume.
            boolean seeVol = (0 != (flags[0] & 0x02));
            
            
            if(seeVol) {
                errorCode = 3872;
                NIQueryVolInitStatusImpl resultElement = new NIQueryVolInitStatusImpl(false, errorCode,  
                                                                                   volumeArray[volId], -1);
                responseVector.add(resultElement);
                return;
                
            }
            
            boolean fbvol = (0 != (flags[1] & 0x20)); //_FB_VOL
            
            // Only the first matching entry is used; the extent value is the 4-byte big-endian
            // field at entry offset 24.
            if(fbvol) {
                int extent = getInt32(extentDataBuffer, pos + 24);
               
                
                NIQueryVolInitStatusImpl resultElement = new NIQueryVolInitStatusImpl(true, 0,  
                                                                                   volumeArray[volId], extent);
                responseVector.add(resultElement);

                return;
            }
            
            // Example: entry 1 starts at index + 16 + 40 = index + 56.
            pos += RELATIONSHIP_ENTRY_SIZE; // move pointer to next entry
        }
    }//end convertRawData
    
    /**
     * @see NIResultsBuilder#getResults()
     */
    public Object getResults() {
        // Builds a new array from all collected results on each call.
        result = new NIQueryVolInitStatus[responseVector.size()];
        result = (NIQueryVolInitStatus[]) responseVector.toArray(result);
        return result;
    }

    /**
     * @see NIResultsBuilder#resultsComplete()
     */
    public boolean resultsComplete() {
        return  (receivedResponses >= expectedResponses);
    }
    
    /**
     * Converts the given four bytes in big-endian format into a 32 bit int.
     * 
     * @param a the byte array to read from
     * @param idx the offset of the first byte
     * 
     * @return the converted 32 bit int.
     */
    private int getInt32(byte[] a, int idx) {
        // Example: bytes 00 00 01 02 give 258; masking with 0xFF stops a negative byte from
        // sign-extending, and a lead byte of 0x80 or higher gives a negative int.
        int b1 = ((a[idx + 0] & 0xFF) << 24);
        int b2 = ((a[idx + 1] & 0xFF) << 16);
        int b3 = ((a[idx + 2] & 0xFF) << 8); 
        int b4 = (a[idx + 3] & 0xFF);
        return b1 + b2 + b3 + b4;
    }//end getInt32
    
}
